/*
 * Shows a centered two-button dialog that reports the pressed button to a NaxViewClickListener as
 * the string "confirm" or "cancel", passing the clicked view along, and then dismisses. onCreate
 * inflates the layout, sizes the window and registers this dialog as the click handler for both
 * buttons.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.common.listener.NaxViewClickListener;

/**
 * Wifi类型确认弹窗
 */
public class WifiTypeConfirmDialog extends Dialog implements View.OnClickListener {


    //上下文
    private Context context;
    private Button btnConfirm;
    private Button btnCancel;
    private NaxViewClickListener listener;

    public WifiTypeConfirmDialog(@NonNull Context context, NaxViewClickListener naxViewClickListener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = naxViewClickListener;
    }


    @Override
    public void onClick(View v) {
        // The two ids are checked separately, so a click reports at most one tag.
        if (v.getId() == R.id.btnConfirm) {
            if (listener != null) {
                listener.onClick(v,"confirm");
            }
        }
        if (v.getId() == R.id.btnCancel) {
            if (listener != null) {
                listener.onClick(v,"cancel");
            }
        }
        // Every click handled here closes the dialog, including when the listener is null.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        //设置界面
        setContentView(R.layout.dialog_wifi_type_comfirm);
        //设置窗口位置和大小
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        w.setAttributes(lp);
        // The width is MATCH_PARENT and the height WRAP_CONTENT, and the gravity above centers the
        // window vertically.
        w.setLayout(-1, -2);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

    }


}
