/*
 * Shows a bottom sheet for choosing between two modes, reported as 0 and 1. The mode passed to the
 * constructor is kept in type and applied by upData at the end of onCreate. upData colours the
 * chosen row's text blue and shows its icon, while the other row turns gray and hides its icon.
 * Tapping a row reports its mode to the listener and dismisses the dialog, but only when a
 * listener is set.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;

public class SetSysModeDialog extends Dialog implements View.OnClickListener {
    private OnConfirmListener onConfirmListener;
    private TextView tv_sys_mode_2;
    private TextView tv_sys_mode_1;
    private ImageView iv_sys_mode_1;
    private ImageView iv_sys_mode_2;
    private Context mContext;
    private int type;

    public SetSysModeDialog(@NonNull Context context, int type) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext=context;
        this.type=type;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sys_mode_1:
                //选择模式 0
                if(onConfirmListener!=null){
                    // With no listener set the tap is ignored and the dialog stays open, in this
                    // case and the next.
                    onConfirmListener.onConfirm(0);
                    dismiss();
                }
                break;
            case R.id.rl_sys_mode_2:
                //选择模式 1
                if(onConfirmListener!=null){
                    onConfirmListener.onConfirm(1);
                    dismiss();
                }
                break;

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_sys_mode);
        Window window = getWindow();
        // The layout is applied only when the dialog has a window.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.rl_sys_mode_1).setOnClickListener(this);
        findViewById(R.id.rl_sys_mode_2).setOnClickListener(this);

        tv_sys_mode_1=findViewById(R.id.tv_sys_mode_1);
        tv_sys_mode_2=findViewById(R.id.tv_sys_mode_2);
        iv_sys_mode_1=findViewById(R.id.iv_sys_mode_1);
        iv_sys_mode_2=findViewById(R.id.iv_sys_mode_2);
        // The stored type is applied here because the views it touches exist only after
        // findViewById above.
        upData(type);
    }
    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener=listener;
    }
    /**
     * Any value other than 0, such as 1 or 5, selects the second row. The method needs the views
     * from onCreate, so call it after the dialog is shown.
     */
    public void upData(int type){
        this.type=type;
        if(type==0){
            tv_sys_mode_1.setTextColor(Color.BLUE);
            iv_sys_mode_1.setVisibility(View.VISIBLE);
            tv_sys_mode_2.setTextColor(mContext.getColor(R.color.CharcoalGray));
            // INVISIBLE rather than GONE keeps the icon's space, so the rows do not shift when the
            // selection changes.
            iv_sys_mode_2.setVisibility(View.INVISIBLE);
        }else {
            tv_sys_mode_1.setTextColor(mContext.getColor(R.color.CharcoalGray));
            iv_sys_mode_1.setVisibility(View.INVISIBLE);
            tv_sys_mode_2.setTextColor(Color.BLUE);
            iv_sys_mode_2.setVisibility(View.VISIBLE);
        }
    }
    public interface OnConfirmListener {
        void onConfirm(int type);
    }
}
