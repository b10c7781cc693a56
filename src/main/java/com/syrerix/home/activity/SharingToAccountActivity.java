/*
 * Shares one device with another account, whose number the user types in. initView binds the
 * views. initData then reads the "device" extra to fill in the device image and hint text, so it
 * depends on initView having run first. Confirm checks that the input is not empty and sends the
 * device id, the account and the switch state to DevicePresenter. Reply 157 ends the screen on
 * success; on failure a numeric code in errorMsg picks the message shown.
 */
package com.syrerix.home.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.util.DeviceImageUtils;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.presenter.DevicePresenter;

public class SharingToAccountActivity extends BaseActivity {

    private RelativeLayout topBar;
    private LinearLayout llBack;
    private TextView tvTitle;
    private MySwitch mySwitch;
    private ImageView ivDevice;
    private TextView tvSharingHint;
    private EditText etAccountNumber;
    private Button btnConfirm;

    private DevicePresenter devicePresenter;
    private DeviceListBean.DeviceDataBean deviceDataBean;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_sharing_to_account;
    }

    @Override
    public void initView() {
        buildDialog();
        // The top bar gets the same background as the status bar, so the header appears as one
        // colored block.
        setColorBar(R.color.light_gray4);
        topBar = findViewById(R.id.top_bar);
        topBar.setBackgroundResource(R.color.light_gray4);
        llBack = findViewById(R.id.ll_back);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.NAX_text_338);
        mySwitch = findViewById(R.id.mySwitch);
        ivDevice = findViewById(R.id.ivDevice);
        tvSharingHint = findViewById(R.id.tvSharingHint);
        etAccountNumber = findViewById(R.id.etAccountNumber);
        btnConfirm = findViewById(R.id.btnConfirm);
    }

    @Override
    public void initData() {

        deviceDataBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
        if (deviceDataBean != null) {
            // Variant -1 selects this screen's image for the lower-cased device type.
            ivDevice.setImageResource(DeviceImageUtils.getImgByType(deviceDataBean.getDevicesType().toLowerCase(), -1));
            // The device code is used only when the name is null; an empty name is kept as it is.
            String name = deviceDataBean.getDevicesName() != null ? deviceDataBean.getDevicesName() : deviceDataBean.getDevicesCode();
            // For a device named "Lamp" the hint reads NAX_text_326 + "'Lamp'," + NAX_text_477.
            String sharingHint = getString(R.string.NAX_text_326) + "'" + name + "'," + getString(R.string.NAX_text_477);
            tvSharingHint.setText(sharingHint);
        }

        devicePresenter = new DevicePresenter(this);
    }

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        mySwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v, int position) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.mySwitch:
                // The switch is toggled by hand on click; its state is read only when Confirm is
                // pressed.
                mySwitch.toggle();
                break;
            case R.id.btnConfirm:
                sharing();
                break;
        }
    }

    private void sharing() {
        // The text is not trimmed, so input made only of spaces passes the empty check.
        String accountNumber = etAccountNumber.getText().toString();
        if (TextUtils.isEmpty(accountNumber)) {
            showToast(getString(R.string.NAX_text_455));
        } else {
            showLoading();
            // A checked switch sends "1" and an unchecked one sends "0"; the loading indicator is
            // hidden again in either callback.
            devicePresenter.shareDevicesByAccountByMag("", deviceDataBean.getId(), accountNumber, mySwitch.isChecked() ? "1" : "0");
        }
    }

    @Override
    public void onHttpSuccess(int messageWhat, Message msg) {
        super.onHttpSuccess(messageWhat, msg);
        hideLoading();
        switch (messageWhat) {
            case 157:
                showToast(getString(R.string.setTing_operation));
                finish();
                break;
        }
    }

    @Override
    public void onHttpError(int messageWhat, String errorCode, Object errorMsg) {
        super.onHttpError(messageWhat, errorCode, errorMsg);
        hideLoading();
        if (messageWhat == 157) {
            // For 157, errorMsg carries an Integer code. 1000, 1500 and 1600 each have their own
            // message, for example 1600 shows NAX_text_473, and any other code shows NAX_text_474.
            int code = (Integer) errorMsg;
            if (code == 1000) {
                showToast(getString(R.string.NAX_text_471));
            } else if (code == 1500) {
                showToast(getString(R.string.NAX_text_472));
            } else if (code == 1600) {
                showToast(getString(R.string.NAX_text_473));
            } else {
                showToast(getString(R.string.NAX_text_474));
            }
        } else {
            // Other failures show the error text only when it is non-empty.
            if (!TextUtils.isEmpty(errorCode)) {
                showToast(errorCode);
            }
        }
    }
}
