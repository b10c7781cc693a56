/*
 * Shows a bottom-anchored sheet for choosing how to pay for a cloud package, and reports the
 * chosen method string to a registered listener. onCreate inflates the layout and wires the
 * payment rows to the dialog's own onClick. It then shows either the WeChat/Alipay rows or the
 * Google Pay and foreign-payment rows, depending on isChina(). A row tap stores the method in
 * payType, notifies the listener and dismisses. A confirm tap reports whatever payType currently
 * holds.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.common.util.SysLanguageHelper;

public class CloudPkgPaymentDialog extends Dialog implements View.OnClickListener {
    /**
     * Default value that the confirm button reports when no row was tapped first; it equals
     * PAY_TYPE_WECHAT.
     */
    private String payType = "wechatPay";
    private LinearLayout ll_paypal;
    private LinearLayout ll_foreign_payment;
    private LinearLayout ll_wechat_pay;
    private LinearLayout ll_ali_pay;
    private LinearLayout ll_google_pay;
    private ImageView ivWechatPayCheckbox;
    private ImageView ivAliPayCheckbox;
    private ImageView ivGooglePayCheckbox;
    private ImageView ivPayPalCheckbox;
    private final String PAY_TYPE_WECHAT = "wechatPay";
    private final String PAY_TYPE_ALI = "aliPay";
    private final String PAY_TYPE_GOOGLE = "googlePay";
    private final String PAY_TYPE_PAYPAL = "paypal";
    private Context mContext;
    private View vLine1,vLine3,vLine2,vLine4;
    private String language;
    private TextView tvPackage;
    private TextView tvDeviceId;

    /**
     * Callback that receives one of the PAY_TYPE_* strings, e.g. "aliPay" after the Alipay row is
     * tapped; a null listener means the choice is dropped and the dialog still closes.
     */
    public interface OnClickListener {
        void onClick(String payType);
    }

    private CloudPkgPaymentDialog.OnClickListener myListener;

    public CloudPkgPaymentDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;
    }

    /**
     * Shared by every row tap. The new value is stored before the listener runs, so payType
     * already matches what the listener receives, and the dialog closes right after.
     */
    private void updatePayType(String newPayType) {
        payType = newPayType;
        if (myListener != null) {
            myListener.onClick(newPayType);
        }
        dismiss();
    }

    private SysLanguageHelper languageHelper;

    /**
     * Creates the helper lazily on first use and reuses it afterwards; onCreate calls this once to
     * decide which group of payment rows is visible.
     */
    public boolean isChina() {
        if (languageHelper == null) languageHelper = new SysLanguageHelper();
        return languageHelper.inChina(mContext);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-if, but a view has one id, so at most one
        // branch runs per click.
        if (v.getId() == R.id.ll_wechat_pay) {
            updatePayType(PAY_TYPE_WECHAT);
        }
        if (v.getId() == R.id.ll_ali_pay) {
            updatePayType(PAY_TYPE_ALI);
        }
        if (v.getId() == R.id.ll_google_pay) {
            updatePayType(PAY_TYPE_GOOGLE);
        }
        if (v.getId() == R.id.ll_paypal) {
            updatePayType(PAY_TYPE_PAYPAL);
        }
        // Confirm does not change payType; it re-sends the stored value, so tapping confirm
        // without choosing a row reports "wechatPay".
        if (v.getId() == R.id.btnConfirm) {
            if (myListener != null) {
                myListener.onClick(payType);
            }
            dismiss();
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_cloud_pkg_payment_method);

        // Anchors the sheet to the bottom edge and stretches it to full screen width, while its
        // height follows the content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ll_wechat_pay = findViewById(R.id.ll_wechat_pay);
        ll_wechat_pay.setOnClickListener(this);

        ll_ali_pay = findViewById(R.id.ll_ali_pay);
        ll_ali_pay.setOnClickListener(this);

        ll_google_pay = findViewById(R.id.ll_google_pay);
        ll_google_pay.setOnClickListener(this);

        ll_foreign_payment = findViewById(R.id.ll_foreign_payment);

        // 国内显示微信/支付宝，海外显示 Google Pay 等境外支付方式
        if (isChina()) {
            ll_ali_pay.setVisibility(View.VISIBLE);
            ll_wechat_pay.setVisibility(View.VISIBLE);
            ll_google_pay.setVisibility(View.GONE);
            ll_foreign_payment.setVisibility(View.GONE);
        } else {
            ll_ali_pay.setVisibility(View.GONE);
            ll_wechat_pay.setVisibility(View.GONE);
            ll_google_pay.setVisibility(View.VISIBLE);
            ll_foreign_payment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each text is set only when its view reference is non-null; when a reference is null, that
     * part of the call leaves the dialog unchanged.
     */
    public void setContent(String package_name, String deviceId) {
        if (tvPackage != null) {
            tvPackage.setText(package_name);
        }
        if (tvDeviceId != null) {
            tvDeviceId.setText(deviceId);
        }
    }

    public void setOnClickListener(CloudPkgPaymentDialog.OnClickListener onClickListener) {
        myListener = onClickListener;
    }
}
