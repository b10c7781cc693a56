/*
 * Shows a device's current PIR system mode and lets the user change it through a picker. initData
 * reads the device's remark bean and device code from the launching intent and renders the label.
 * A picker choice sends a setting command through the device presenter and shows a progress
 * dialog. The label changes only later, when an MQTT device-update event for the same device code
 * writes the new mode into the remark bean and upData redraws it.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.dialog.CustomPickerDialog;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 设备系统模式设置
 */
public class DeviceModeSettingsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_motion_detection;
    private TextView tv_sys_mode_name;
    /**
     * Device details passed in by the caller; its pirSysMode string drives the label and is
     * overwritten by matching MQTT updates.
     */
    private DeviceRemarkBean remark;
    /**
     * Identifies this device; MQTT updates carrying any other code are ignored.
     */
    private String devicesCode;

    public DevicePresenter devicePresenter;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_sys_mode_settings;
    }

    @Override
    public void EventBus(AnyEventType event) {
        super.EventBus(event);
        if (event.getObj() == null) {
            return;
        }
        switch (event.getCmd()) {
            case "event_mqttUpdateDevInfo":
                dismissProgressDialog();
                WebSocketBean bean = (WebSocketBean) event.getObj();
                // Events for other devices stop here, so the remark bean only takes values meant
                // for this one.
                if (!bean.getDevicesCode().equals(devicesCode)) return;

                // A missing mode in the update leaves the stored one as it is, and the label is
                // redrawn with the old value.
                if (bean.getPirSysMode() != null) {
                    remark.setPirSysMode(bean.getPirSysMode());
                }

                upData();
                break;
            // Only a timeout event whose msg_id is 15000 shows a toast; other timeouts are ignored
            // here.
            case "event_loading_timeout":
                if (event.msg_id == 15000) {
                    ToastUtil.show(this, getString(R.string.view_video_ap_46));
                }
                break;
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        remark = (DeviceRemarkBean) intent.getSerializableExtra("remark");
        devicesCode = (String) intent.getSerializableExtra("devicesCode");
        upData();
    }

    @Override
    public void initListener() {
        devicePresenter = new DevicePresenter(this);
    }


    @Override
    public void initView() {
        tv_sys_mode_name = findView(R.id.tv_sys_mode_name);
        rl_motion_detection = findView(R.id.rl_motion_detection);
        rl_motion_detection.setOnClickListener(this);
        findViewById(R.id.closeWebview).setOnClickListener(this);
        setColorBar(R.color.white);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int position) {
        int id = v.getId();
        if (id == R.id.rl_motion_detection) {
            // Picker keys match the values upData recognises: "0" and "1" get their own labels,
            // and "2" falls to the default branch.
            List<CustomPickerDialog.Item> list = new ArrayList<>();
            list.add(new CustomPickerDialog.Item("0", getString(R.string.deviceInfo_powerSupply)));
            list.add(new CustomPickerDialog.Item("1", getString(R.string.deviceInfo_deepSleep)));
            list.add(new CustomPickerDialog.Item("2", getString(R.string.deviceInfo_lowPowerLongConnect)));

            showPickerDialog(list);
        } else if (id == R.id.closeWebview) {
            finish();
        }
    }

    @Override
    public void onHttpError(int ac, String errCode, Object message) {
        super.onHttpError(ac, errCode, message);
    }


    @Override
    public void onHttpSuccess(int ac, Message message) {
        super.onHttpSuccess(ac, message);
        switch (ac) {
            // A successful 114 reply only logs; the label waits for the MQTT update instead.
            case 114:
                CommonBean baseBean1 = (CommonBean) message.obj;
                if (baseBean1 != null && baseBean1.getCode() == 200) {
                    //更改成功
                    LogUtil.e("-----------------");
                }
                break;
        }
    }

    private void showPickerDialog(List<CustomPickerDialog.Item> data) {

        // The chosen key is parsed back to an int, so choosing key "1" calls setType(212, 1).
        CustomPickerDialog.OnItemSelectedListener listener = (key, value) -> setType(212, Integer.parseInt(key));

        CustomPickerDialog customPickerDialog = new CustomPickerDialog(mContext, data, listener);
        customPickerDialog.show();
    }

    /**
     * Builds the setting payload and sends it. For code 212 the JSON holds both code and
     * pirSysMode, e.g. code 212 with pirSysMode 1, while any other code sends only the code field.
     */
    public void setType(int code, int pirSysMode){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            if (code == 212) {
                jsonObject.put("pirSysMode", pirSysMode);
            }
            devicePresenter.apiMqttSendSetting(Config.getToken(), devicesCode, jsonObject.toString());
            // The progress dialog stays up until an MQTT update event dismisses it; the label is
            // not changed here.
            showProgressDialog(getString(R.string.view_video_ap_45));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps the stored mode string to a label; any value other than "0" or "1", including "2", gets
     * the low-power long-connection text.
     */
    public void upData(){
        if (remark.getPirSysMode().equals("0")) {
            //主电源供电
            tv_sys_mode_name.setText(getString(R.string.deviceInfo_powerSupply));
        } else if (remark.getPirSysMode().equals("1")) {
            tv_sys_mode_name.setText(getString(R.string.deviceInfo_deepSleep));
            //深度睡眠
        } else {
            tv_sys_mode_name.setText(getString(R.string.deviceInfo_lowPowerLongConnect));
            //省电模式常连接（默认）
        }
    }
}
