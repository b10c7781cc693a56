/*
 * Shows a centered name-entry dialog that only its buttons can close. onCreate sets the default
 * title and hint, and setContent can then prefill the text or replace the title and hint. Confirm
 * rejects empty input with a toast and leaves the dialog open. Otherwise confirm hands the
 * EditText itself to the listener, so the caller reads the entered text from it. Cancel only
 * dismisses.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.view.Global;

/**
 * @describe:  修改用户名称
 */
public class ModifyUserNickDialog extends Dialog implements View.OnClickListener{

    private Button btnCancel;
    private Button btnConfirm;
    private Context context;
    private NaxViewClickListener listener;
    private EditText etName;
    private TextView tvTitle;

    public ModifyUserNickDialog(@NonNull Context context, NaxViewClickListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnConfirm:
                // Only an empty string is rejected, so input made of spaces passes and reaches the
                // listener.
                if(TextUtils.isEmpty(etName.getText().toString())){
                    Global.showToast(context.getString(R.string.NAX_text_455));
                    return;
                }

               if(listener != null){
                   // The EditText is passed rather than its text, so the listener reads the value
                   // through getText.
                   listener.onClick(etName,etName.getId());
               }
               dismiss();
               break;
            case R.id.btnCancel:
                dismiss();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_user_nick);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The back key and outside touches are disabled, so the dialog closes only through confirm
        // or cancel.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etName = (EditText) findViewById(R.id.etName);
        etName.setHint(R.string.NAX_text_455);
        tvTitle.setText(R.string.NAX_text_456);
    }

    /**
     * Each argument is applied only when it is non-empty, so null or "" keeps the current value.
     * The method uses views found in onCreate, so call it after the dialog is shown.
     */
    public void setContent(String content,String title,String hint){
        if(!TextUtils.isEmpty(content)) etName.setText(content);
        if(!TextUtils.isEmpty(title)) tvTitle.setText(title);
        if(!TextUtils.isEmpty(hint)) etName.setHint(hint);
    }
}
