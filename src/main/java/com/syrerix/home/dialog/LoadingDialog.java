/*
 * Shows a small centred loading box whose message starts as the name given to the constructor and
 * can be replaced later with setPrompt. The back key dismisses it; touches outside do not.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrerix.home.R;

public class LoadingDialog extends Dialog {
    TextView tv_message;
    String name;

    public LoadingDialog(Context context, String name) {
        super(context, R.style.loading_dialog);
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER); // 居中显示
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT); // 设置Dialog大小
        tv_message = findViewById(R.id.tv_message);
        tv_message.setText(name);
        setCancelable(true); // 允许返回键隐藏Dialog
        setCanceledOnTouchOutside(false); // 禁止点击外部区域隐藏Dialog
    }

    /**
     * Only takes effect once onCreate has found tv_message; an earlier call changes nothing, and
     * onCreate still shows the constructor's name.
     */
    public void setPrompt(String prompt) {
        if (tv_message != null) {
            tv_message.setText(prompt);
        }
    }
}
