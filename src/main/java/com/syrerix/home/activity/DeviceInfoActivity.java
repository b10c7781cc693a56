/*
 * Shows one device's name, type and serial number, passed in as the "devices" extra, and lets the
 * user copy the serial, rename the device through a dialog and check for a device update.
 * DevicePresenter sends the rename and update-check requests, SettingPresenter asks for the remote
 * version, and onHttpSuccess reacts to codes 103, 107 and 202. The type field records whether the
 * update check was started by a tap, which decides whether an available update opens the upgrade
 * dialog. A successful rename sets an activity result carrying the edited device, so the caller
 * gets it when this screen closes.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.DeviceVersionBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.SettingPresenter;

import java.util.Objects;

/**
 * 设备信息修改
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout closeWebview;
    private LinearLayout deviceNameLL;//设备名称
    private LinearLayout deviceNoLL;//设备序列号
    private TextView deviceNameTV;
    private TextView deviceTypeTV;
    private TextView deviceNoTV;
    private TextView deviceUpdateTV;
    private LinearLayout llDeviceUpdate;
    private TextView tv_device_version;
    /**
     * Created in initListener; getNewVersion skips its request while this is null, and the rename
     * dialog uses it without a check.
     */
    public DevicePresenter devicePresenter;
    private ImageView iv_device_update;
    /**
     * Last update-check reply, handed on to the upgrade screen.
     */
    private DeviceVersionBean version;
    private SettingPresenter settingPresenter;
    private DeviceListBean.DeviceDataBean devices;
    /**
     * 0 until the device manager taps update, then 1; an available update opens the dialog only
     * when it is 1.
     */
    private int type = 0;
    /**
     * Name typed in the rename dialog, kept until the 103 reply so it is shown and stored only
     * after the server accepts it.
     */
    private String deviceNameInputString;
    private DeviceRemarkBean remark;

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Two extras are read: "device" as a DeviceRemarkBean and "devices" as the device whose
        // details are shown.
        remark = (DeviceRemarkBean) intent.getSerializableExtra("device");
        devices = (DeviceListBean.DeviceDataBean) intent.getSerializableExtra("devices");
        if (devices != null) {
            deviceNameTV.setText(devices.getDevicesName());
            deviceTypeTV.setText(devices.getDevicesType());
            deviceNoTV.setText(devices.getDevicesCode());
        }
        // Silent check with type still 0, so an available update shows no dialog; if
        // devicePresenter does not exist yet, nothing is sent.
        getNewVersion();

        if (settingPresenter == null) {
            settingPresenter = new SettingPresenter(this);
        }
        // The remote version reply is the one that fills tv_device_version.
        settingPresenter.getDevRemoteVersion(Config.getToken(), devices.getDevicesCode());
    }


    @Override
    public void initListener() {
        devicePresenter = new DevicePresenter(this);
    }


    @Override
    public void initView() {
        closeWebview = (LinearLayout) findView(R.id.closeWebview);
        deviceNameLL = (LinearLayout) findViewById(R.id.ll_device_name);
        deviceNameTV = (TextView) findViewById(R.id.tv_device_name);
        deviceTypeTV = (TextView) findViewById(R.id.tv_device_type);
        deviceNoTV = (TextView) findViewById(R.id.tv_device_no);
        deviceNoLL = (LinearLayout) findViewById(R.id.ll_device_no);
        deviceUpdateTV = (TextView) findViewById(R.id.tv_device_update);
        llDeviceUpdate = (LinearLayout) findViewById(R.id.llDeviceUpdate);
        tv_device_version = findView(R.id.tv_device_version);
        iv_device_update = findView(R.id.iv_device_update);

        deviceNameLL.setOnClickListener(this);
        deviceNoLL.setOnClickListener(this);
        deviceUpdateTV.setOnClickListener(this);
        llDeviceUpdate.setOnClickListener(this);
        closeWebview.setOnClickListener(this);
        findViewById(R.id.iv_device_no).setOnClickListener(this);
        setColorBar(R.color.white);
    }

    /**
     * The serial row and its icon both copy the serial, but only the icon shows a toast. The
     * update row starts a tapped check only if the stored "userid" equals the device's manager id;
     * anyone else just sees the up-to-date message.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view, int type) {
        switch (view.getId()) {
            case R.id.closeWebview:
                finish();
                break;
            case R.id.iv_device_no:
            case R.id.ll_device_no:
                copyToClipboard(deviceNoTV.getText().toString());
                if (view.getId() == R.id.iv_device_no) {
                    showToast(getString(R.string.NAX_text_94));
                }
                break;
            case R.id.ll_device_name:
                showCustomDialog(this, deviceNameTV.getText().toString());
                break;
            case R.id.tv_device_update:
            case R.id.llDeviceUpdate:
                String user = SharedPreUtil.getString(this, "userid", "");
                if (devices.getDevicesManageId().equals(user)) {
                    this.type = 1;
                    getNewVersion();
                } else {
                    ToastUtil.show(this, getString(R.string.setTing_newest));
                }
                break;
        }

    }


    @Override
    public void onHttpError(int what, String response, Object e) {
        super.onHttpError(what, response, e);
        // Rename (103) and update-check (107) failures share one toast; other codes get only the
        // base handling.
        if (what == 103 || what == 107) {
            ToastUtil.show(this, getString(R.string.view_video_ap_46));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onHttpSuccess(int what, Message message) {
        super.onHttpSuccess(what, message);
        if (what == 103) {
            CommonBean commonBean = (CommonBean) message.obj;
            if (commonBean != null && commonBean.getCode() == 200) {
                // Label and bean change only after a 200 reply, using the name saved when the
                // dialog was confirmed.
                deviceNameTV.setText(deviceNameInputString);
                devices.setDevicesName(deviceNameInputString);
                Intent data = new Intent();
                //把返回数据存入Intent
                data.putExtra("d", "d");
                // The result is set but the activity keeps running, so the caller receives the
                // renamed device when the user closes it; "d" is a fixed marker extra.
                data.putExtra("devices", devices);
                //设置返回数据
                this.setResult(RESULT_OK, data);
            }

        } else if (what == 107) {
            this.version = (DeviceVersionBean) message.obj;
            if (this.version != null && this.version.getCode() == 200) {
                // With an update available, a check from initData (type 0) returns early without
                // the dialog or the update icon, and a tapped check shows both. With no update,
                // the button text changes and the icon is hidden either way.
                if (this.version.getData().isUpdate()) {
                    if (type == 0) {
                        return;
                    }
                    showBack();
                    iv_device_update.setVisibility(View.VISIBLE);
                } else {
                    deviceUpdateTV.setText(getString(R.string.setTing_newest));
                    iv_device_update.setVisibility(View.GONE);
                }
            }
        } else if (what == 202) {
            CommonBean commonBean = (CommonBean) message.obj;
            if (commonBean != null && commonBean.getData() != null) {
                // Shows the returned data as text, or the literal 000001 when the body or its data
                // is missing.
                tv_device_version.setText("" + commonBean.getData());
            } else {
                tv_device_version.setText("000001");
            }
        }
    }


    /**
     * 显示软件更新弹框
     */
    private void showBack() {
        // The dialog is full width and wrap height, centered on a transparent background, and
        // cannot be dismissed by touching outside; tipHomeCommonDialog and mContext are not
        // declared in this class.
        tipHomeCommonDialog = new TipHomeCommonDialog(this, "15");
        tipHomeCommonDialog.show();
        Window dialogWindow = tipHomeCommonDialog.getWindow();
        Objects.requireNonNull(dialogWindow).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String tag) {
                tipHomeCommonDialog.cancel();
            }

            //点击升级
            @Override
            public void clickRight(String tag) {
                // Confirming opens DeviceUpdateMdfActivity with the version reply under "device"
                // and the device under "devices"; the dialog is not closed here.
                Intent deviceUpdate = new Intent();
                deviceUpdate.putExtra("device", version);
                deviceUpdate.putExtra("devices", devices);
                deviceUpdate.setClass(mContext, DeviceUpdateMdfActivity.class);
                startActivity(deviceUpdate);
            }
        });

    }

    /**
     * Puts the text on the system clipboard as plain text with the label "label".
     */
    public void copyToClipboard(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("label", content);
        clipboardManager.setPrimaryClip(clipData);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_device_info;
    }


    //版本检测更新
    public void getNewVersion() {
        // Does nothing until devicePresenter exists.
        if (devicePresenter != null) {
            devicePresenter.getNewVersion(Config.getToken(), devices.getDevicesCode());
        }

    }

    /**
     * 设备重命名
     */
    public void showCustomDialog(Context context, String deviceNameValue) {
        // 创建一个自定义的布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because it becomes a Dialog's content view.
        View dialogView = inflater.inflate(R.layout.dialog_device_name_update, null);

        // 获取输入框、取消按钮和确认按钮
        EditText deviceNameInputView = dialogView.findViewById(R.id.device_name_input);
        TextView cancelButton = dialogView.findViewById(R.id.cancel_button);
        TextView confirmButton = dialogView.findViewById(R.id.confirm_button);


        // 创建并显示配置好的对话框
        Dialog dialog = new Dialog(context);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        // Pre-fills the current name so the user edits it rather than retyping it.
        deviceNameInputView.setText(deviceNameValue);
        // 设置点击事件
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        confirmButton.setOnClickListener(v -> {
            // The input is saved in deviceNameInputString before the request so the 103 success
            // handler can apply it. The dialog closes at once without waiting for the reply, and
            // the text is sent as typed.
            deviceNameInputString = deviceNameInputView.getText().toString();
            devicePresenter.reNameDevice(Config.getToken(), devices.getDevicesCode(), deviceNameInputString);
            dialog.dismiss();
        });

        // 显示对话框
        dialog.show();
    }

}
