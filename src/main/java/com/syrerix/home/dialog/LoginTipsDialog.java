/*
 * Shows a centered dialog whose tip text is two string resources joined with no separator, with
 * cancel and confirm buttons that both report the tapped view and its id to the listener and then
 * close the dialog.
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

/**
 * @describe:  首次登陆提示框
 */
public class LoginTipsDialog extends Dialog implements View.OnClickListener{

    private final Context context;
    private final NaxViewClickListener listener;

    public LoginTipsDialog(@NonNull Context context, NaxViewClickListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener may be null and the dialog still closes, so callers distinguish the buttons
        // only by the id passed here.
        if(listener != null){
            listener.onClick(v,v.getId());
        }
        dismiss();
    }

    @SuppressLint({"MissingInflatedId", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_tips);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        // Called after setAttributes, this stretches the window to full width while its height
        // wraps the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        TextView tv = findViewById(R.id.tvTips1);
        // The two strings are concatenated directly, so any spacing must come from the resources
        // themselves.
        String str = context.getString(R.string.NAX_text_440) + context.getString(R.string.NAX_text_441);
        tv.setText(str);
    }
}
