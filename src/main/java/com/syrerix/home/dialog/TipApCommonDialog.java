/*
 * Bottom sheet that shows a device's type, name and code, each after a localized label, with a
 * single confirm button. The device bean is given at construction and read in onCreate. The
 * confirm listener is set separately and may be absent, in which case confirm only closes the
 * dialog.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.bean.DeviceListBean;

public class TipApCommonDialog extends Dialog implements View.OnClickListener {

    private TextView tv_ap_common_name, tv_ap_common_context_1, tv_ap_common_context_2, tv_ap_common_context_3;

    private Context mContext;

    private OnConfirmListener onConfirmListener;

    /**
     * May be null; then the three text views keep whatever text the layout defines.
     */
    private DeviceListBean.DeviceDataBean deviceBean;

    public TipApCommonDialog(@NonNull Context context, DeviceListBean.DeviceDataBean deviceBean) {
        super(context, R.style.ActionSheetDialogStyle);
        this.mContext = context;
        this.deviceBean = deviceBean;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this handler.
        if (v.getId() == R.id.btn_confirm) {
            if (null != onConfirmListener) {
                onConfirmListener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_ap_common);
        Window window = getWindow();
        // getWindow can return null, so the window placement is skipped in that case instead of
        // throwing.
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        tv_ap_common_name = (TextView) findViewById(R.id.tv_ap_common_name);
        tv_ap_common_context_1 = (TextView) findViewById(R.id.tv_ap_common_context_1);
        tv_ap_common_context_2 = (TextView) findViewById(R.id.tv_ap_common_context_2);
        tv_ap_common_context_3 = (TextView) findViewById(R.id.tv_ap_common_context_3);

        if (null != deviceBean) {
            // Each line is the label text followed directly by the value with no separator added.
            tv_ap_common_context_1.setText(String.format("%s%s", mContext.getString(R.string.index_deviceType), deviceBean.getDevicesType()));
            tv_ap_common_context_2.setText(String.format("%s%s", mContext.getString(R.string.NAX_text_45), deviceBean.getDevicesName()));
            tv_ap_common_context_3.setText(String.format("%s%s", mContext.getString(R.string.NAX_text_46), deviceBean.getDevicesCode()));
        }

    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }


}
