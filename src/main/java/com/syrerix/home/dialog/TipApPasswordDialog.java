/*
 * Centered dialog with two text fields that must both be filled, be 8 to 16 characters long and be
 * identical before the first field's text is sent to the listener. Each failed rule shows a toast
 * and leaves the dialog open. Back closes the dialog without any callback.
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
import com.syrerix.home.common.util.ToastUtil;

public class TipApPasswordDialog extends Dialog implements View.OnClickListener {

    private EditText passwordTV, wifiNameTV;

    private Context mContext;

    private OnConfirmListener onConfirmListener;

    public TipApPasswordDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            // Checks run in order and stop at the first failure: empty, shorter than 8, longer
            // than 16, then mismatch. For "abc123" in both fields, the length check fires and
            // shows the same message as the empty check.
            if (passwordTV.getText().toString().isEmpty() || wifiNameTV.getText().toString().isEmpty()) {
                ToastUtil.show(mContext, mContext.getString(R.string.NAX_text_214));
                return;
            }

            if (passwordTV.getText().toString().length() < 8 || wifiNameTV.getText().toString().length() < 8) {
                ToastUtil.show(mContext, mContext.getString(R.string.NAX_text_214));
                return;
            }

            // The limit of 16 is inclusive, so 16 characters pass and 17 show the second message.
            if (passwordTV.getText().toString().length() > 16 || wifiNameTV.getText().toString().length() > 16) {
                ToastUtil.show(mContext, mContext.getString(R.string.NAX_text_215));
                return;
            }

            // The texts are compared only after both length checks pass, so a mismatch message
            // never hides a length problem.
            if (!passwordTV.getText().toString().equals(wifiNameTV.getText().toString())) {
                ToastUtil.show(mContext, mContext.getString(R.string.NAX_text_217));
                return;
            }

            if (null != onConfirmListener) {
                // The two fields are equal at this point, so either field's text gives the same
                // value.
                onConfirmListener.onConfirm(passwordTV.getText().toString());
            }
            dismiss();

        } else if (id == R.id.btn_back) {
            dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_ap_password);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        passwordTV = (EditText) findViewById(R.id.tv_wifi_pwd);
        wifiNameTV = (EditText) findViewById(R.id.tv_wifi_name);
    }


    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm(String pwd);
    }


}
