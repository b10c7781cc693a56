/*
 * A centered, full-width notice dialog with a single confirm button. The tap reaches the
 * NaxViewClickListener with its view id before the dialog closes. The text is set through
 * setContext once onCreate has run.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.common.listener.NaxViewClickListener;

public class TipsMqttSyncFailDialog extends Dialog implements View.OnClickListener {
    private TextView tvDialogContent;
    private final NaxViewClickListener listener;
    private Context context;

    public TipsMqttSyncFailDialog(@NonNull Context context, NaxViewClickListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v, v.getId());
        }
        this.dismiss();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips_mqtt_sync_fail);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        // Sized after setContentView so the dialog spans the screen width and wraps its content
        // height.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        tvDialogContent = (TextView) findViewById(R.id.tvDialogContent);
    }

    /**
     * tvDialogContent is still null before onCreate, so this must follow show(). gravity takes
     * Gravity constants.
     */
    public void setContext(String content, int gravity) {
        tvDialogContent.setText(content);
        tvDialogContent.setGravity(gravity);
    }
}
