/*
 * Centered dialog with one text field whose content is passed unchanged to the listener on
 * confirm. No length or emptiness check is applied here, so an empty string can reach onConfirm.
 * The listener is optional; without it, confirm only closes the dialog.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.syrerix.home.R;

public class TipApPassInputDialog extends Dialog implements View.OnClickListener {

    private EditText wifiNameTV;

    private Context mContext;

    private OnConfirmListener onConfirmListener;

    public TipApPassInputDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            if (null != onConfirmListener) {
                // Reads the field at click time; the field is bound in onCreate, which has run by
                // the time the button can be clicked.
                onConfirmListener.onConfirm(wifiNameTV.getText().toString());
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_ap_pass_input);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        wifiNameTV = (EditText) findViewById(R.id.tv_wifi_name);
    }


    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        /**
         * Receives the raw text from the field, which may be empty.
         */
        void onConfirm(String wifiPass);
    }


}
