/*
 * Asks the user to confirm accepting a device that someone else shared by code. The userName,
 * deviceType and shareCode extras supply the sender's name, the device image and the code to
 * redeem. Confirm sends the code through DevicePresenter. On reply 158 the screen posts an
 * "event_device_update" event on the default EventBus and finishes. Back and Cancel both just
 * close the screen.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.util.DeviceImageUtils;
import com.syrerix.home.presenter.DevicePresenter;

import org.greenrobot.eventbus.EventBus;

public class SharingMessageActivity extends BaseActivity {

    private LinearLayout llBack;
    private Button btnConfirm;
    private Button btnCancel;
    private DevicePresenter devicePresenter;
    /**
     * Replaced in initView by the "shareCode" extra, and used only when Confirm is pressed.
     */
    private String shareCode = "";

    @Override
    public int getLayoutRes() {
        return R.layout.activity_sharing_message;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);

        buildDialog();
        Intent intent = getIntent();
        String userName = intent.getStringExtra("userName");
        String deviceType = intent.getStringExtra("deviceType");
        shareCode = intent.getStringExtra("shareCode");
        llBack = findViewById(R.id.ll_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvAccountNumber = findViewById(R.id.tvAccountNumber);
        ImageView ivDevice = findViewById(R.id.ivDevice);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);

        tvTitle.setText(getString(R.string.NAX_text_448));
        tvAccountNumber.setText(userName);
        // deviceType comes straight from the extra and is lower-cased, so the caller must supply
        // it; variant 1 selects this screen's image size.
        ivDevice.setImageResource(DeviceImageUtils.getImgByType(deviceType.toLowerCase(), 1));
    }

    @Override
    public void initData() {
        devicePresenter = new DevicePresenter(this);
    }

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v, int position) {
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Back and Cancel fall through to the same finish.
            case R.id.ll_back:
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnConfirm:
                //确认，通过扫码分享接受到别人设备的数据
                showLoading();
                devicePresenter.shareDevicesByMag("", shareCode);
                break;
        }
    }

    @Override
    public void onHttpSuccess(int messageWhat, Message msg) {
        super.onHttpSuccess(messageWhat, msg);
        // Only reply 158 is handled: a success toast, a broadcast, then finish.
        switch (messageWhat) {
            case 158:
                showToast(getString(R.string.NAX_text_464));
                // The fixed "event_device_update" tag with zero arguments lets EventBus
                // subscribers elsewhere react to the newly accepted device.
                EventBus.getDefault().post(new AnyEventType<>("event_device_update", 0, 0, ""));
                finish();
                break;
        }
    }

    @Override
    public void onHttpError(int messageWhat, String errorCode, Object errorMsg) {
        super.onHttpError(messageWhat, errorCode, errorMsg);
        hideLoading();
        if (!TextUtils.isEmpty(errorCode)) {
            // One exact server error text is replaced with a localized resource string; any other
            // non-empty error text is shown as it is.
            if (errorCode.equals("该分享已失效")) {
                showToast(getString(R.string.NAX_text_478));
            } else {
                showToast(errorCode);
            }
        }
    }
}
