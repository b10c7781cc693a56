/*
 * Shows a centered confirmation dialog that names a device and a project in one sentence, with the
 * device part in red and the project part in blue. onCreate wires both buttons and finds
 * tvContent. setData then stores both beans and builds the coloured text, so it needs onCreate to
 * have run first. Each button dismisses the dialog and then, if a listener is set, reports the
 * view with the fixed string "cancel" or "confirm".
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrerix.home.R;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.ExchangeItemBean;

public class SelectDeviceTipsDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OnClickDialogListener dialogListener;
    /**
     * Receives the tapped view and either "cancel" or "confirm", so callers can branch on the
     * string instead of the id.
     */
    public interface OnClickDialogListener{
        void onClick(View view,String str);
    }
    public SelectDeviceTipsDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext=context;
    }

    public SelectDeviceTipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext=context;
    }

    /**
     * Unlike the other constructors, this one uses Dialog's cancelable/cancel-listener form,
     * without the ActionSheet style.
     */
    protected SelectDeviceTipsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext=context;
    }

    @Override
    public void onClick(View view) {
        // Dismiss happens before the callback, and the listener is optional.
        if (view.getId() == R.id.btn_cancel) {
            dismiss();
            if (null != dialogListener) {
                dialogListener.onClick(view,"cancel");
            }
        }
        if (view.getId() == R.id.btn_confirm) {
            dismiss();
            if (null != dialogListener) {
                dialogListener.onClick(view,"confirm");
            }
        }

    }

    private ExchangeItemBean exchangeItemBean;
    private DeviceListBean.DeviceDataBean deviceDataBean;
    private TextView tvContent;
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_device_tips);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        tvContent = findViewById(R.id.tv_content);

    }
    /**
     * Builds the sentence from five parts: the lead-in, the device name with its id in full-width
     * parentheses, a middle text, the project name, and "?" followed by a closing text. The span
     * offsets come from running sums of the part lengths.
     */
    public void setData(ExchangeItemBean exchangeItemBean, DeviceListBean.DeviceDataBean item) {
        this.exchangeItemBean =exchangeItemBean;
        this.deviceDataBean = item;
        String strTipl1=mContext.getString(R.string.NAX_text_49);
        // String concatenation turns a null name or id into the text "null".
        String strTipl2=item.getDevicesName()+"（"+item.getId()+"）";
        String strTipl3=mContext.getString(R.string.NAX_text_51);
        String strTipl4=exchangeItemBean.getProjectName();
        String strTipl5="?"+mContext.getString(R.string.NAX_text_79);

        // These wrappers are used only for their lengths, which equal the lengths of the plain
        // strings.
        SpannableString spannableString1 = new SpannableString(strTipl1);
        SpannableString spannableString2 = new SpannableString(strTipl2);
        SpannableString spannableString3 = new SpannableString(strTipl3);
        SpannableString spannableString4 = new SpannableString(strTipl4);
        SpannableString spannableString5 = new SpannableString(strTipl5);

         String strTipl=strTipl1+strTipl2+strTipl3+strTipl4+strTipl5;
        SpannableString spannableString=new SpannableString(strTipl);
        // 设备名称字体颜色为红色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);

        // Red covers the device part. For example, with part lengths 4, 8, 3 and 5, red spans [4,
        // 12).
        spannableString.setSpan(colorSpan,spannableString1.length(), spannableString1.length() + spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 项目名称字体颜色为蓝色
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.BLUE);
        // Blue starts after the first three parts and ends after the fourth, so with the same
        // lengths it spans [15, 20).
        spannableString.setSpan(colorSpan1, spannableString1.length() + spannableString2.length() + spannableString3.length() , spannableString1.length() + spannableString2.length() + spannableString3.length() + spannableString4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(spannableString);
    }
    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setOnClickDialogListener(OnClickDialogListener listener) {
        this.dialogListener=listener;
    }

}
