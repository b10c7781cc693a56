/*
 * Lets the user switch a camera's infrared fill light on or off and pick one of three light
 * grades, using one of two paths chosen by device type. For the W9, W9C, W10 and W10C types it
 * uses only MQTT command 202: it asks for the state when the screen opens and sets the switch from
 * the IrLed value in the reply. For other types it loads the settings list through
 * DevicePresenter, writes changes back with settingModify and loads the list again after each
 * successful write. In alert mode a change is first pushed to the device over MQTT, and the
 * matching server write waits in paramMap until the device answers or the loading times out.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceSettingBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.HashMap;
import java.util.Map;

public class InfraredLightActivity extends BaseActivity implements View.OnClickListener {

    private MySwitch switch_infrared;
    /**
     * Created in initListener. upData, paramSettingModify and sendMQTT all use it, so it must
     * exist before initData runs.
     */
    public DevicePresenter devicePresenter;
    /**
     * Read from the intent as a Serializable extra. It names the device in MQTT commands and
     * server calls, and each MQTT reply's device code is compared with it.
     */
    private String devicesCode;
    /**
     * Never null after initData, which turns a missing extra into an empty string so that isW9Dev
     * can call equals on it.
     */
    private String deviceType;
    private boolean isAlert;//是否是警报设置

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view, int position) {
        switch (view.getId()) {
            case R.id.closeWebview://关闭
                close();
                break;
            // W9-family devices take IrLed 2 for on and 0 for off, while other devices take 1 for
            // on. Every branch here sends the inverse of the switch's current checked state.
            case R.id.switch_infrared:
                if (isW9Dev()) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("IrLed", switch_infrared.isChecked() ? 0 : 2);
                    sendMQTT(202, param);
                } else {
                    if (isAlert) {
                        Map<String, Object> param = new HashMap<>();
                        param.put("IrLed", switch_infrared.isChecked() ? 0 : 1);
                        // Maps the loaded interval to a grade: 120 gives 2, 60 gives 1, and any
                        // other value gives 0.
                        param.put("lightGrade", settingQuency == 120 ? 2 : (settingQuency == 60 ? 1 : 0));
                        sendMQTT(202, param);
                        // Holds the server write back until the MQTT reply or the timeout event
                        // arrives. Clearing the map first leaves at most one write waiting.
                        paramMap.clear();
                        paramMap.put("param1", !switch_infrared.isChecked());
                        // Keeps 30 or 120 as loaded and sends "60" for any other value, so 120
                        // gives "120" and 60 gives "60".
                        paramMap.put("param2", (settingQuency == 30 || settingQuency == 120) ? settingQuency + "" : "60");
                    } else {
                        // Outside alert mode only the server setting is written, and no MQTT
                        // command goes to the device from this branch.
                        paramSettingModify(!switch_infrared.isChecked(), (settingQuency == 30 || settingQuency == 120) ? settingQuency + "" : "60");
                    }
                }
                break;
            // Unlike the switch, the grade rows keep the switch state as it is and change only the
            // interval. Grade 1 pairs with "60", grade 0 with "30" and grade 2 with "120" in the
            // three cases below.
            case R.id.rl_infrared_lightGrade_1://夜视状态 模式1 60s
                if (isAlert) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("IrLed", switch_infrared.isChecked() ? 1 : 0);
                    param.put("lightGrade", 1);
                    sendMQTT(202, param);
                    paramMap.clear();
                    paramMap.put("param1", switch_infrared.isChecked());
                    paramMap.put("param2", "60");
                } else {
                    paramSettingModify(switch_infrared.isChecked(), "60");
                }
                break;
            case R.id.rl_infrared_lightGrade_2://夜视状态 模式2 30s
                if (isAlert) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("IrLed", switch_infrared.isChecked() ? 1 : 0);
                    param.put("lightGrade", 0);
                    sendMQTT(202, param);
                    paramMap.clear();
                    paramMap.put("param1", switch_infrared.isChecked());
                    paramMap.put("param2", "30");
                } else {
                    paramSettingModify(switch_infrared.isChecked(), "30");
                }
                break;
            case R.id.rl_infrared_lightGrade_3://夜视状态 模式3 120s
                if (isAlert) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("IrLed", switch_infrared.isChecked() ? 1 : 0);
                    param.put("lightGrade", 2);
                    sendMQTT(202, param);
                    paramMap.clear();
                    paramMap.put("param1", switch_infrared.isChecked());
                    paramMap.put("param2", "120");
                } else {
                    paramSettingModify(switch_infrared.isChecked(), "120");
                }
                break;
        }
    }

    /**
     * Hands RESULT_OK with an empty Intent to a caller that used startActivityForResult, then
     * finishes.
     */
    public void close() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_infrared_light;
    }

    @Override
    public void initData() {

        // Needs the views from initView and the presenter from initListener, because upData below
        // hides rows or calls the presenter straight away.
        Intent intent = getIntent();
        devicesCode = (String) intent.getSerializableExtra("devicesCode");
        deviceType = intent.getStringExtra("deviceType");
        isAlert = intent.getBooleanExtra("isAlert", false);
        if (deviceType == null) {
            deviceType = "";
        }

        //获取参数设置
        upData();
    }

    /**
     * Reloads the current state by the path that fits the device. W9-family devices get an MQTT
     * 202 query with no parameters and answer through event_mqttUpdateDevInfo. Other devices get
     * the server settings list, which is handled in onHttpSuccess. The method also runs after each
     * successful write, so the screen shows what was stored.
     */
    private void upData() {
        if (isW9Dev()) {
            // W9-family devices have no grade choice on this screen, so all grade rows stay
            // hidden.
            rl_infrared_lightGrade.setVisibility(View.GONE);
            rl_infrared_lightGrade_1.setVisibility(View.GONE);
            rl_infrared_lightGrade_2.setVisibility(View.GONE);
            rl_infrared_lightGrade_3.setVisibility(View.GONE);
            sendMQTT(202, null);
        } else {
            devicePresenter.getSettingList(Config.getToken(), devicesCode);
        }
    }

    /**
     * An exact, case-sensitive match on four type strings. An empty type, the default when the
     * intent has none, takes the server path.
     */
    private boolean isW9Dev() {
        return (deviceType.equals("W9") || deviceType.equals("W9C") || deviceType.equals("W10") || deviceType.equals("W10C"));
    }

    @Override
    public void initListener() {
        devicePresenter = new DevicePresenter(this);
    }

    private RelativeLayout rl_infrared_lightGrade;
    private RelativeLayout rl_infrared_lightGrade_1;
    private RelativeLayout rl_infrared_lightGrade_2;
    private RelativeLayout rl_infrared_lightGrade_3;
    private ImageView iv_lightGrade_1;
    private ImageView iv_lightGrade_2;
    private ImageView iv_lightGrade_3;

    /**
     * The server write waiting in alert mode: param1 holds the on/off value as a Boolean and
     * param2 the interval as a String. An empty map means nothing is waiting.
     */
    private Map<String, Object> paramMap = new HashMap<>();

    /**
     * 设备设置修改
     */
    private void paramSettingModify(boolean isOpen, String sQuency) {
        showLoading();
        devicePresenter.settingModify(Config.getToken(), infraredId, devicesCode, "1", isOpen, sQuency, null, null);
    }

    /**
     * MQTTTools.sendCommand202 sends paramMap to devicesCode, and upData passes null to ask for
     * the current state. The progress dialog stays up until a matching reply or a loading-timeout
     * event dismisses it.
     */
    private void sendMQTT(int cmd, Map<String, Object> paramMap) {
        showProgressDialog(getString(R.string.view_video_ap_45));
        MQTTTools.sendCommand202(devicePresenter, devicesCode, paramMap);
    }

    @Override
    public void initView() {
        switch_infrared = findView(R.id.switch_infrared);
        rl_infrared_lightGrade = findView(R.id.rl_infrared_lightGrade);
        rl_infrared_lightGrade_1 = findView(R.id.rl_infrared_lightGrade_1);
        rl_infrared_lightGrade_2 = findView(R.id.rl_infrared_lightGrade_2);
        rl_infrared_lightGrade_3 = findView(R.id.rl_infrared_lightGrade_3);
        iv_lightGrade_1 = findView(R.id.iv_lightGrade_1);
        iv_lightGrade_2 = findView(R.id.iv_lightGrade_2);
        iv_lightGrade_3 = findView(R.id.iv_lightGrade_3);
        // The grade rows, the switch and the close button all route to onClick.
        rl_infrared_lightGrade_1.setOnClickListener(this);
        rl_infrared_lightGrade_2.setOnClickListener(this);
        rl_infrared_lightGrade_3.setOnClickListener(this);
        switch_infrared.setOnClickListener(this);
        findViewById(R.id.closeWebview).setOnClickListener(this);
        //设置状态栏的颜色
        setColorBar(R.color.white);
    }

    @Override
    public void EventBus(AnyEventType event) {
        super.EventBus(event);
        // Events with no payload are ignored entirely, timeouts included.
        if (event.getObj() == null) return;
        switch (event.getCmd()) {
            case "event_mqttUpdateDevInfo":
                WebSocketBean mqttRespon = (WebSocketBean) event.getObj();
                // Accepts any reply with code 202 or a non-empty IrLed. The progress dialog closes
                // even when the reply is for another device, but state is applied only when the
                // device code matches devicesCode.
                if (mqttRespon != null && (mqttRespon.getCode() == 202 || !TextUtils.isEmpty(mqttRespon.getIrLed()))) {
                    dismissProgressDialog();
                    if (mqttRespon.getDevicesCode() != null && mqttRespon.getDevicesCode().equals(devicesCode)) {
                        if (isW9Dev()) {
                            // The switch shows on only when IrLed is "2", the value sent for on;
                            // "0" or an empty value shows off.
                            switch_infrared.setChecked(!TextUtils.isEmpty(mqttRespon.getIrLed()) && mqttRespon.getIrLed().equals("2"));
                        } else {
                            // Once the device has answered, the waiting server write goes out, and
                            // the map is cleared so the write runs once.
                            if (!paramMap.isEmpty()) {
                                paramSettingModify((Boolean) paramMap.get("param1"), "" + paramMap.get("param2"));
                                paramMap.clear();
                            }
                        }
                    }
                }
                break;
            case "event_loading_timeout":
                dismissProgressDialog();
                // Only a timeout with msg_id 15000 goes past this point, although the dialog is
                // dismissed for every timeout.
                if (event.msg_id == 15000) {
                    if (isW9Dev()) {
                        ToastUtil.show(InfraredLightActivity.this, getString(R.string.view_video_ap_46));
                    }

                    // A timeout still sends the waiting server write, so the stored setting
                    // changes even when the device did not answer.
                    if (paramMap != null && !paramMap.isEmpty()) {
                        paramSettingModify((Boolean) paramMap.get("param1"), "" + paramMap.get("param2"));
                        paramMap.clear();
                    }
                }
                break;

        }
    }

    /**
     * Id of the matching entry in the settings list, passed to every settingModify call.
     */
    private String infraredId;
    private DeviceSettingBean deviceSettingBean;
    /**
     * The loaded interval value. It stays 0 until the list loads, and the click handlers treat 0
     * like 60.
     */
    private int settingQuency;

    @Override
    public void onHttpSuccess(int request_id, Message msg) {
        super.onHttpSuccess(request_id, msg);
        // Loading is hidden for every reply, before the id is checked.
        hideLoading();
        if (request_id == 109) {
            dismissProgressDialog();
            CommonBean common = (CommonBean) msg.obj;
            // On success the state is reloaded through upData, which refreshes the switch and the
            // grade marks.
            if (common != null && common.getCode() == 200) {
                showToast(getString(isAlert ? R.string.setTing_setSuccess : R.string.NAX_text_749));
                upData();
            } else if (common != null && !TextUtils.isEmpty(common.getMessage())) {
                showToast(common.getMessage());
            }
        } else if (request_id == 108) {
            // This reply carries the settings list, which is kept in deviceSettingBean for
            // upSetData.
            deviceSettingBean = (DeviceSettingBean) msg.obj;
            if (deviceSettingBean != null && deviceSettingBean.getCode() == 200) {
                if (deviceSettingBean.getData() != null) {
                    upSetData();
                }
            }
        }
    }

    /**
     * Scans every entry and applies each one whose settingType equals the string below. If several
     * entries match, the last one decides what the screen shows.
     */
    private void upSetData() {
        if (deviceSettingBean == null || deviceSettingBean.getData() == null) return;
        for (DeviceSettingBean.DeviceDataBean data : deviceSettingBean.getData()) {
            if (data.getSettingType().equals("红外补光")) {
                // An enabled setting shows the grade rows and a disabled one hides them, so a
                // grade can be picked only while the light is on.
                if (data.isAlert()) {//是否打开红外设置
                    switch_infrared.setChecked(true);
                    rl_infrared_lightGrade.setVisibility(View.VISIBLE);
                    rl_infrared_lightGrade_1.setVisibility(View.VISIBLE);
                    rl_infrared_lightGrade_2.setVisibility(View.VISIBLE);
                    rl_infrared_lightGrade_3.setVisibility(View.VISIBLE);
                } else {
                    switch_infrared.setChecked(false);
                    rl_infrared_lightGrade.setVisibility(View.GONE);
                    rl_infrared_lightGrade_1.setVisibility(View.GONE);
                    rl_infrared_lightGrade_2.setVisibility(View.GONE);
                    rl_infrared_lightGrade_3.setVisibility(View.GONE);
                }

                infraredId = data.getId();
                settingQuency = data.getSettingQuency();

                //设置选定状态
                if (settingQuency == 30) {
                    iv_lightGrade_1.setVisibility(View.GONE);
                    iv_lightGrade_2.setVisibility(View.VISIBLE);
                    iv_lightGrade_3.setVisibility(View.GONE);
                } else if (settingQuency == 120) {
                    iv_lightGrade_1.setVisibility(View.GONE);
                    iv_lightGrade_2.setVisibility(View.GONE);
                    iv_lightGrade_3.setVisibility(View.VISIBLE);
                } else {//默认60
                    iv_lightGrade_1.setVisibility(View.VISIBLE);
                    iv_lightGrade_2.setVisibility(View.GONE);
                    iv_lightGrade_3.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onHttpError(int request_id, String error, Object msg) {
        super.onHttpError(request_id, error, msg);
        hideLoading();
        // Only id 109 shows the error text and closes the progress dialog. Other failures only
        // hide the loading view.
        if (request_id == 109) {
            ToastUtil.show(InfraredLightActivity.this, error);
            dismissProgressDialog();
        }
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the result through close() before the default key handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                close();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
