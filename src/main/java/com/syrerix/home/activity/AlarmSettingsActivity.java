/*
 * Shows and edits two alarm settings for the device whose code arrives in the intent: a
 * sensitivity level, and a move switch with an interval of 30 to 120 seconds. initData reads the
 * extras and asks the presenter for the setting list, and the type-108 response is stored in
 * deviceSettingBean, which upSetData copies into fields and views. Ordinary devices get each
 * change straight over HTTP through settingModify. Alert-mode or desk-lamp devices first get an
 * MQTT command while the HTTP parameters wait in paramMap. They are sent when an MQTT update for
 * this device or the 15000 timeout arrives, and a successful type-109 response reloads the list.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceSettingBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.dialog.CustomPickerDialog;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_infrared;

    /**
     * Id and level of the sensitivity setting, filled by upSetData; a pirQ of 1 is shown as high
     * and any other value as low.
     */
    private String pirId;
    private int pirQ;
    /**
     * Id and interval in seconds of the move setting; moveQ is clamped in upSetData, resent by the
     * switch and used to preselect the picker row.
     */
    private String moveId;
    private int moveQ;

    private MySwitch switch_lighting;

    private LinearLayout ll_alarm_settings;
    private String deviceType;
    private String devicesCode;
    public DevicePresenter devicePresenter;

    /**
     * HTTP parameters held while an MQTT command is pending: key1 is the setting id, key2 a
     * Boolean flag and key3 the value as a String; psmModifyParameters sends and clears them.
     */
    private Map<String, Object> paramMap = new HashMap<>();
    /**
     * From the intent extra, default false; together with the desk-lamp check it selects the
     * MQTT-first path.
     */
    private boolean isAlert;
    private RelativeLayout rl_lighting;
    private TextView tv_motion_detection;
    private RelativeLayout rl_motion_detection;
    private RelativeLayout rl_infrared;

    @Override
    public void EventBus(AnyEventType eventType) {
        super.EventBus(eventType);
        // Events without an object are dropped, so a timeout must also carry a non-null object to
        // flush paramMap.
        if (eventType.getObj() == null) {
            return;
        }
        switch (eventType.getCmd()) {
            case "event_loading_timeout"://超时
                // Only the timeout with msg_id 15000 flushes the held parameters, and it sends the
                // HTTP request even though no MQTT update came.
                if (eventType.msg_id == 15000) {
                    dismissProgressDialog();
                    psmModifyParameters();
                }
                break;
            case "event_mqttUpdateDevInfo":
                WebSocketBean webSocketBean = (WebSocketBean) eventType.getObj();
                if (webSocketBean != null) {
                    // Updates for other devices are ignored; a match closes the progress dialog
                    // and sends the held HTTP parameters.
                    if (webSocketBean.getDevicesCode() != null && webSocketBean.getDevicesCode().equals(devicesCode)) {
                        dismissProgressDialog();
                        psmModifyParameters();
                    }

                }
                break;
        }
    }

    public void close() {
        // Reports RESULT_OK with an empty intent, both from the close button and from the back
        // key.
        setResult(RESULT_OK, new Intent());
        finish();
    }


    @Override
    public void initData() {
        Intent mIntent = getIntent();
        devicesCode = (String) mIntent.getSerializableExtra("devicesCode");
        deviceType = (String) mIntent.getSerializableExtra("deviceType");
        isAlert = mIntent.getBooleanExtra("isAlert", false);
        upData();

    }

    /**
     * p1 is a setting id, p2 the enabled flag and p3 the value as text, as the callers pass them;
     * the fixed "1" and the two trailing nulls are the same for every call.
     */
    private void paramSettingModify(String p1, boolean p2, String p3) {
        showLoading();
        devicePresenter.settingModify(Config.getToken(), p1, devicesCode, "1", p2, p3, null, null);
    }

    private void psmModifyParameters() {
        // Nothing is held on the second trigger (for example an update after the timeout), so no
        // duplicate request is sent; clearing after the call makes the parameters one-shot.
        if (paramMap != null && !paramMap.isEmpty()) {
            paramSettingModify((String) paramMap.get("key1"), (Boolean) paramMap.get("key2"), (String) paramMap.get("key3"));
            paramMap.clear();
        }
    }

    // 通过 MQTT 发送一条 202 设置命令
    private void sendMQTT(String type, int q) {
        // For example sendMQTT("pirGrade", 1) sends code 202 with pirGrade 1; the progress dialog
        // stays until EventBus or a 109 response dismisses it.
        Map<String, Object> map = new HashMap<>();
        map.put("code", 202);
        map.put(type, q);
        showProgressDialog(getString(R.string.view_video_ap_45));
        MQTTTools.sendCommand202(devicePresenter, devicesCode, map);
    }

    private void showPickerDialog(List<CustomPickerDialog.Item> items, int selectedIndex) {
        CustomPickerDialog.OnItemSelectedListener onItemSelectedListener = new CustomPickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String index, String obj) {
                // Keys 0 to 2 come from the interval list and 3 to 4 from the sensitivity list, so
                // one listener serves both dialogs; any other key does nothing.
                if (index.equals("1") || index.equals("2") || index.equals("0")) {
                    int time;
                    // Key 0 gives 30 s, 1 gives 60 s and 2 gives 120 s; the move setting is sent
                    // enabled with that interval over HTTP, even on the alert or desk-lamp path.
                    if (index.equals("1")) {
                        time = 60;
                    } else if (index.equals("2")) {
                        time = 120;
                    } else {
                        time = 30;
                    }
                    paramSettingModify(moveId, true, time + "");
                } else if (index.equals("3") || index.equals("4")) {
                    // Key 3 becomes level 0 and key 4 level 1, matching how upSetData shows pirQ
                    // as low or high.
                    int i = 0;
                    if (index.equals("4")) {
                        i = 1;
                    }
                    if (!isAlert && !ConfigDevice.isDeskLamp(deviceType)) {
                        paramSettingModify(pirId, true, i + "");
                    } else {
                        // Alert-mode or desk-lamp devices get pirGrade over MQTT first, and the
                        // HTTP change is held until the device reports back; clearing first keeps
                        // only the latest edit.
                        sendMQTT("pirGrade", i);
                        paramMap.clear();
                        paramMap.put("key1", pirId);
                        paramMap.put("key2", true);
                        paramMap.put("key3", i + "");
                    }
                }

            }
        };
        CustomPickerDialog customPickerDialog = new CustomPickerDialog(mContext, items, onItemSelectedListener);
        customPickerDialog.show();
        // The row index chosen by the caller is applied after the dialog is shown: 0 to 2 for
        // intervals, 0 to 1 for sensitivity.
        customPickerDialog.setWheelPickerCurrentItem(selectedIndex);
    }


    private void upData() {
        // Requests the setting list for this device; it is called on start and again after each
        // successful type-109 response.
        devicePresenter.getSettingList(Config.getToken(), devicesCode);
    }

    @Override
    public void initListener() {
        // The presenter is used by initData and by every send method, so it must be created before
        // they run.
        devicePresenter = new DevicePresenter(this);

    }

    @Override
    public void initView() {
        ll_alarm_settings = findViewById(R.id.ll_alarm_settings);
        switch_lighting = findViewById(R.id.switch_lighting);
        tv_motion_detection = findViewById(R.id.tv_motion_detection);
        tv_infrared = findViewById(R.id.tv_infrared);
        rl_motion_detection = findViewById(R.id.rl_motion_detection);
        rl_infrared = findViewById(R.id.rl_infrared);
        rl_lighting = findView(R.id.rl_lighting);

        switch_lighting.setOnClickListener(this);
        rl_infrared.setOnClickListener(this);
        rl_motion_detection.setOnClickListener(this);
        findViewById(R.id.closeWebview).setOnClickListener(this);
        setColorBar(R.color.white);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v, int type) {
        switch (v.getId()) {
            case R.id.closeWebview:
                close();
                break;
            case R.id.switch_lighting:
                if (!isAlert && !ConfigDevice.isDeskLamp(deviceType)) {
                    // Asks for the inverse of the switch's current checked state and resends moveQ
                    // unchanged; the view is set again from the server by upSetData after the
                    // reload.
                    paramSettingModify(moveId, !switch_lighting.isChecked(), moveQ + "");
                } else {
                    // The MQTT value is 1 when the switch is unchecked and 0 otherwise; key2 holds
                    // the same choice as a Boolean so the later HTTP request matches it.
                    int i = 0;
                    if (!switch_lighting.isChecked()) {
                        i = 1;
                    }
                    sendMQTT("pirAlert", i);
                    paramMap.clear();
                    paramMap.put("key1", moveId);
                    paramMap.put("key2", i != 0);
                    paramMap.put("key3", moveQ + "");
                }
                break;

            case R.id.rl_motion_detection:
                List<CustomPickerDialog.Item> items = new ArrayList<>();
                items.add(new CustomPickerDialog.Item("0", "30s"));
                items.add(new CustomPickerDialog.Item("1", "60s"));
                items.add(new CustomPickerDialog.Item("2", "120s"));
                // Preselection follows moveQ: 60 selects row 1, 120 selects row 2, and any other
                // clamped value, such as 30 or 90, selects row 0.
                int selected = 0;
                if (moveQ == 60) {
                    selected = 1;
                } else if (moveQ == 120) {
                    selected = 2;
                }
                showPickerDialog(items, selected);
                break;
            case R.id.rl_infrared:
                List<CustomPickerDialog.Item> items2 = new ArrayList<>();
                items2.add(new CustomPickerDialog.Item("3", getString(R.string.setTing_Low)));
                items2.add(new CustomPickerDialog.Item("4", getString(R.string.setTing_high)));
                // A level of 1 preselects high (row 1), and any other level preselects low.
                showPickerDialog(items2, pirQ == 1 ? 1 : 0);
                break;
        }
    }

    @Override
    public void onHttpError(int type, String info, Object obj) {
        super.onHttpError(type, info, obj);
        // Every failed request hides the loading view and shows the server text if there is any.
        hideLoading();
        if (!TextUtils.isEmpty(info)) {
            showToast(info);
        }
    }

    @Override
    public void onHttpSuccess(int type, Message message) {
        super.onHttpSuccess(type, message);
        hideLoading();
        CommonBean commonBean;
        if (type == 114) {
            commonBean = (CommonBean) message.obj;
            if (commonBean == null || commonBean.getCode() != 200) {

            }
        } else if (type == 109) {
            commonBean = (CommonBean) message.obj;
            dismissProgressDialog();
            if (commonBean != null && commonBean.getCode() == 200) {
                // Desk lamps and alert-mode devices get one success text and others get another;
                // in both cases the list is reloaded so the views show the stored values.
                if (!TextUtils.isEmpty(deviceType) && (ConfigDevice.isDeskLamp(deviceType))) {
                    showToast(getString(R.string.setTing_setSuccess));
                } else {
                    showToast(isAlert ? getString(R.string.setTing_setSuccess) : getString(R.string.NAX_text_749));
                }
                upData();
            } else {
                // On failure the server message is shown as a toast only when it is non-empty.
                if (commonBean != null && !TextUtils.isEmpty(commonBean.getMessage())) {
                    showToast(commonBean.getMessage());
                }
            }
        } else if (type == 108) {
            // The bean is stored in a field for upSetData, and the views are refreshed only when
            // the code is 200 and data is present.
            deviceSettingBean = (DeviceSettingBean) message.obj;
            if (deviceSettingBean != null && deviceSettingBean.getCode() == 200) {
                if (deviceSettingBean.getData() != null) {
                    upSetData();
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also calls close(), which finishes with RESULT_OK before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 手动开关报警状态
     */
    public void setType(int type, int q) {
        // Builds a JSON body with the code and, for 206, 215, 205 or 213, one value under the
        // matching key; other types send only the code. For example setType(213, 1) sends code 213
        // with pirAlert 1. The progress dialog is skipped for type 202, and a JSONException is
        // rethrown unchecked.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", type);
            if (type == 206) {
                jsonObject.put("moveGrade", q);
            } else if (type == 215) {
                jsonObject.put("pirGrade", q);
            } else if (type == 205) {
                jsonObject.put("moveAlert", q);
            } else if (type == 213) {
                jsonObject.put("pirAlert", q);
            }
            if (type != 202) {
                showProgressDialog(getString(R.string.view_video_ap_45));
            }
            devicePresenter.apiMqttSendSetting(Config.getToken(), devicesCode, jsonObject.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Last setting list from the type-108 response; it is null until that response arrives.
     */
    private DeviceSettingBean deviceSettingBean;

    @SuppressLint("SetTextI18n")
    public void upSetData() {
        // Does nothing until a setting list has loaded.
        if (deviceSettingBean == null || deviceSettingBean.getData() == null) {
            return;
        }
        for (DeviceSettingBean.DeviceDataBean dsb : deviceSettingBean.getData()) {
            // Entries are matched by their setting type text and other types are skipped; if a
            // type appears twice, the later entry wins.
            if (dsb.getSettingType().equals("防盗锁")) {
                //防盗锁
                pirId = dsb.getId();
                pirQ = dsb.getSettingQuency();
                tv_infrared.setText(getString(pirQ == 1 ? R.string.setTing_high : R.string.setTing_Low));
            } else if (dsb.getSettingType().equals("移动预测")) {
                //移动预测
                switch_lighting.setChecked(dsb.isAlert());
                // The interval rows are shown only when the move setting is on and the device is
                // not a desk lamp.
                if (dsb.isAlert() && !ConfigDevice.isDeskLamp(deviceType)) {
                    ll_alarm_settings.setVisibility(View.VISIBLE);
                } else {
                    ll_alarm_settings.setVisibility(View.GONE);
                }
                moveId = dsb.getId();
                moveQ = dsb.getSettingQuency();
                // The interval is clamped to 30 to 120 s: 10 becomes 30, 200 becomes 120 and 90
                // stays 90, which then preselects row 0 in the picker.
                moveQ = moveQ < 30 ? 30 : moveQ;
                moveQ = moveQ > 120 ? 120 : moveQ;
                tv_motion_detection.setText(moveQ + "s");
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_alarm_settings;
    }
}
