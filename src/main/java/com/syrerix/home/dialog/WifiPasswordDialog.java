/*
 * Shows a centered dialog with a network name and password text fixed at construction. The confirm
 * button runs the optional OnConfirmListener and then dismisses, while the back button only
 * dismisses. The listener is read at click time, so it can be set any time before the user taps
 * confirm.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;

public class WifiPasswordDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OnConfirmListener onConfirmListener;

    private TextView wifiNameTV;
    private TextView passwordTV;
    private String wifiName;
    private String wifiPassword;


    /**
     * Both strings are shown as given once onCreate runs. There are no setters, so they cannot
     * change afterwards.
     */
    public WifiPasswordDialog(@NonNull Context context, String wifiName, String wifiPassword) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
        this.wifiName = wifiName;
        this.wifiPassword = wifiPassword;
    }

    @Override
    public void onClick(View v) {
        //点击事件的监听传到外部去执行，在dialog中只是一个入口
        switch (v.getId()) {
            // The listener runs before dismiss, and a missing listener still closes the dialog.
            case R.id.btn_confirm:
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
                dismiss();
                break;
            case R.id.btn_back:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置界面
        setContentView(R.layout.dialog_wifi_password);
        //设置窗口位置和大小
        Window dialogWindow = this.getWindow();
        // The null check skips positioning instead of crashing when no window is available.
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setLayout(-1, -2);
        }

        //设置按钮点击事件
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        passwordTV = findViewById(R.id.tv_wifi_pwd);
        wifiNameTV = findViewById(R.id.tv_wifi_name);
        // The text is set only in onCreate, when the views first exist.
        wifiNameTV.setText(wifiName);
        passwordTV.setText(wifiPassword);
    }

    public interface OnConfirmListener{
        void onConfirm();
    }

    /**
     * A later call replaces the earlier listener, and passing null makes confirm just dismiss.
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }


}
