/*
 * Shows and controls cloud-storage recording for the one device passed in the "device" intent
 * extra, along with that device's cloud service term. The on/off value is held in cloudStorageReco
 * (1 on, 0 off). It comes from the device's remark JSON when that parses, and otherwise from a
 * settings list fetched over HTTP. Toggling the switch sends the new value by MQTT command when
 * only the remark is known, or by an HTTP setting update when a setting record was loaded. The
 * switch flips at once and is flipped back on an error or timeout; confirmed values arrive through
 * EventBus, are written into the remark, and go back to the caller with result code 120.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DevServiceDaysBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.DeviceSettingBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.DeviceImageUtils;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.SettingPresenter;

import org.json.JSONException;
import org.json.JSONObject;

//云存储
public class CloudStorageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Device from the intent; later steps read it without a null check, and its remark is
     * rewritten when a change is confirmed.
     */
    private DeviceListBean.DeviceDataBean deviceBean;
    /**
     * Set only by response 108; when present, toggles go through the HTTP update path instead of
     * MQTT.
     */
    private DeviceSettingBean.DeviceDataBean deviceSettingBean;
    /**
     * Parsed remark; null means the switch value has to come from the settings list instead.
     */
    private DeviceRemarkBean objectRemark;
    private ImageView ivDeviceImg;
    private MySwitch swt;
    private TextView tvDeviceName, tvDeviceId, tvRollingCycleDays, tvRecordingMethod, tvServiceTime;
    private int cloudStorageReco = 0;
    /**
     * Created lazily in onResume and reused afterwards.
     */
    private SettingPresenter presenter;
    public DevicePresenter devicePresenter;

    /**
     * Supplies the ids of the two agreement pages opened from onClick.
     */
    private final SysLanguageHelper sysLanguageHelper = new SysLanguageHelper();

    /**
     * Empty because initViews registers every click listener itself.
     */
    @Override
    public void initListener() {

    }


    /**
     * Reads the switch value from the loaded setting record's settingParam JSON. The value is
     * preset to 1, so an empty param, a missing "cloudStorageReco" key or a parse failure all show
     * recording as on; {"cloudStorageReco":0} gives 0.
     */
    private void formatDeviceSetting() {

        cloudStorageReco = 1;
        try {
            if (!TextUtils.isEmpty(deviceSettingBean.getSettingParam())) {
                JSONObject object = new JSONObject(deviceSettingBean.getSettingParam());

                if (object.has("cloudStorageReco")) {
                    cloudStorageReco = object.getInt("cloudStorageReco");
                }
            }
        } catch (Exception e) {
            Log.e(Config.X_SMART_HOME_TAG, e.getMessage());
        }

        showRecord();

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_cloud_storage;
    }


    /**
     * Binds the views and routes every click to onClick(View, int); the right bar icon is reused
     * as the order-list button.
     */
    private void initViews() {
        findViewById(R.id.btn_to_purchase).setOnClickListener(this);
        ImageView view = findViewById(R.id.iv_bar_right);
        view.setImageResource(R.mipmap.order_black);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);

        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.deviceInfo_cloudStorage);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_view_replay).setOnClickListener(this);
        findViewById(R.id.ll_cloud_agreement_user).setOnClickListener(this);
        findViewById(R.id.ll_cloud_agreement_renew).setOnClickListener(this);
        swt = findViewById(R.id.swt1);
        swt.setOnClickListener(this);

        tvRollingCycleDays = findView(R.id.tv_rolling_cycle_days);
        tvRecordingMethod = findView(R.id.tv_recording_method);
        tvServiceTime = findView(R.id.tv_service_time);
        tvDeviceName = findView(R.id.tv_device_name);
        tvDeviceId = findView(R.id.tv_device_id);

        ivDeviceImg = findViewById(R.id.iv_device_img);
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        initViews();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        deviceBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
        tvDeviceName.setText(getString(R.string.NAX_text_45) + deviceBean.getDevicesName());
        tvDeviceId.setText(getString(R.string.NAX_text_46) + deviceBean.getDevicesCode());
        ivDeviceImg.setImageResource(DeviceImageUtils.getImgByType(deviceBean.getDevicesType(), 0));

        buildDialog();
        devicePresenter = new DevicePresenter(this);

        // If the remark JSON yields a bean, the switch state is shown right away; otherwise the
        // settings list is requested and handled as response 108.
        objectRemark = GsonUtil.get().fromJson(deviceBean.getRemark(), DeviceRemarkBean.class);
        if (objectRemark != null) {

            // Only a remark value of "1" turns the switch on; null or any other number gives 0.
            if (objectRemark.getCloudStorageReco() != null && Integer.parseInt(objectRemark.getCloudStorageReco()) == 1) { //1代表开
                cloudStorageReco = 1;
            } else {
                cloudStorageReco = 0;
            }
            showRecord();
        } else {
            devicePresenter.getSettingList(Config.getToken(), deviceBean.getDevicesCode());
        }
    }


    @Override
    public void onClick(View view, int id) {

        if (view.getId() == R.id.btn_to_purchase) {
            Intent intent = new Intent();
            intent.putExtra("device", deviceBean);
            intent.setClass(mContext, CloudStoragePurchaseActivity.class);
            startActivity(intent);
        }

        if (view.getId() == R.id.iv_bar_right) { //订单列表
            Intent intent = new Intent();
            intent.putExtra("device", deviceBean);
            intent.setClass(mContext, CloudOrderActivity.class);
            startActivity(intent);

        }

        if (view.getId() == R.id.ll_back) {
            // The result is set before finish so the caller receives the device code and the
            // possibly updated remark.
            setResultRec();
            finish();
        }

        if (view.getId() == R.id.ll_view_replay) {
            if (deviceBean == null)
                return;
            // Empty fields get default values before the device is handed to the record screens.
            if (TextUtils.isEmpty(deviceBean.getDevicesName())) {
                deviceBean.setDevicesName("");
            }
            if (TextUtils.isEmpty(deviceBean.getCreateTime())) {
                deviceBean.setCreateTime("99999999");
            }
            if (TextUtils.isEmpty(deviceBean.getDevicesCode())) {
                deviceBean.setDevicesCode("");
            }
            // Pot-type devices open the feeding record screen; all other types open the message
            // list.
            if (ConfigDevice.isPotDevice(deviceBean.getDevicesType())
            ) {
                Intent intent = new Intent();
                intent.setClass(mContext, FeedingRecordActivity.class);
                intent.putExtra("fragmentType", "feedingDetecting");
                intent.putExtra("device", deviceBean);
                startActivity(intent);

            } else {
                MessageActivity.start(mContext, deviceBean);
            }
        }

        if (view.getId() == R.id.ll_cloud_agreement_user) {
            Intent intent = new Intent();
            intent.setClass(mContext, HelpDetailsActivity.class);
            intent.putExtra("id", sysLanguageHelper.getCloudUserAgreement()); //云存储用户协议
            // The 《 and 》 brackets are stripped from the agreement name before it is used as the
            // page title.
            intent.putExtra("title", getString(R.string.NAX_text_132).replace("《", "").replace("》", ""));
            mContext.startActivityForResult(intent, 1);
        }
        if (view.getId() == R.id.ll_cloud_agreement_renew) {
            Intent intent = new Intent();
            intent.setClass(mContext, HelpDetailsActivity.class);
            intent.putExtra("id", sysLanguageHelper.getCloudServiceAgreement()); //云存储服务协议
            intent.putExtra("title", getString(R.string.NAX_text_133).replace("《", "").replace("》", ""));
            mContext.startActivityForResult(intent, 1);
        }

        if (view.getId() == R.id.swt1) {
            //如果当前是关闭,则点击后打开
            //如果当前是打开,则点击后关闭
            cloudStorageReco = !swt.isChecked() ? 1 : 0;
            // The switch is flipped before the request is sent; onHttpError and the timeout event
            // flip it back if the change does not go through.
            swt.setChecked(!swt.isChecked());

            setCloudStorageReco(cloudStorageReco);
        }
    }


    /**
     * The hardware back key sets the same result as the back button before the default key
     * handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultRec();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (presenter == null) {
            presenter = new SettingPresenter(this);
        }

        // The service-term request (answered as 227) is sent on every resume, with an empty code
        // if no device is set.
        presenter.getDevService(Config.getToken(), deviceBean != null ? deviceBean.getDevicesCode() : "");
    }


    /**
     * Syncs the switch to cloudStorageReco and chooses the recording-method label. When recording
     * is on, or the remark has no SD mode, the cloud detection label is used. Otherwise sdMoveMode
     * 0, 1 and 4 each pick their own label, and any other value leaves the text unchanged; for
     * example, reco 0 with sdMoveMode "1" shows the detection label.
     */
    public void showRecord() {
        swt.setChecked(cloudStorageReco == 1);

        if (cloudStorageReco == 1 || objectRemark == null || objectRemark.getSdMoveMode() == null)
            tvRecordingMethod.setText(getString(R.string.tapeSet_cloudStorageDetectionRecording));
        else {
            if (objectRemark.getSdMoveMode() != null) {
                if (Integer.parseInt(objectRemark.getSdMoveMode()) == 0)
                    tvRecordingMethod.setText(getString(R.string.setTing_allDay));
                else if (Integer.parseInt(objectRemark.getSdMoveMode()) == 1)
                    tvRecordingMethod.setText(getString(R.string.setTing_Detect));
                else if (Integer.parseInt(objectRemark.getSdMoveMode()) == 4)
                    tvRecordingMethod.setText(getString(R.string.NAX_text_113));
            }

        }
    }

    /**
     * Returns result code 120 with the device code and, when not empty, the current remark, which
     * setResultRec(String) may have rewritten.
     */
    private void setResultRec() {
        Intent intent = new Intent();
        intent.putExtra("deviceCode", deviceBean.getDevicesCode());
        if (!TextUtils.isEmpty(deviceBean.getRemark())) {
            intent.putExtra("remark", deviceBean.getRemark());
        }
        setResult(120, intent);
    }

    /**
     * do Record Setting
     * cloudStorageReco 1 open 0 close
     */
    private void setCloudStorageReco(int cloudStorageReco) {
        showLoading();

        // Devices known only from the remark get MQTT command 225. Devices with a loaded setting
        // record get an HTTP update that resends the record's other fields unchanged, with a
        // settingParam holding only cloudStorageReco.
        if (objectRemark != null && deviceSettingBean == null) {
            MQTTTools.sendCommand225(devicePresenter, deviceBean.getDevicesCode(), cloudStorageReco);
        } else if (deviceSettingBean != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("cloudStorageReco", cloudStorageReco);
            } catch (JSONException e) {
                Log.e(Config.X_SMART_HOME_TAG, e.getMessage());
            }
            devicePresenter.settingModify(Config.getToken(), deviceSettingBean.getId(), deviceBean.getDevicesCode(), deviceSettingBean.isEnable() + "", deviceSettingBean.isAlert(), deviceSettingBean.getSettingQuency() + "", deviceSettingBean.getSettingUnit(), object.toString());

        } else {
            // With neither source, loading is dismissed and nothing is sent.
            hideLoading();
            showToast("The parameter is empty, unable to set");
        }
    }

    @Override
    public void onHttpError(int what, String errMsg, Object obj) {
        super.onHttpError(what, errMsg, obj);
        // Errors arriving after the screen is finishing are ignored so no views are touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        hideLoading();
        if (!TextUtils.isEmpty(errMsg)) {
            showToast(errMsg);
        }

        // 114 and 109 are the codes that onHttpSuccess handles as the switch command and the
        // setting update; on failure the flip made in onClick is undone.
        if (114 == what || 109 == what) {
            swt.setChecked(!swt.isChecked());
            showToast(getString(R.string.saveErr));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onHttpSuccess(int requestCode, Message msg) {
        super.onHttpSuccess(requestCode, msg);
        hideLoading();
        switch (requestCode) {
            // The first entry whose settingType equals "云储开关" becomes deviceSettingBean, which
            // also routes later toggles through the HTTP path.
            case 108:
                DeviceSettingBean deviceSettingBeans = (DeviceSettingBean) msg.obj;
                if (deviceSettingBeans != null && !deviceSettingBeans.getData().isEmpty()) {
                    for (DeviceSettingBean.DeviceDataBean dataBean : deviceSettingBeans.getData()) {
                        if (!TextUtils.isEmpty(dataBean.getSettingType()) && dataBean.getSettingType().equals("云储开关")) {
                            deviceSettingBean = dataBean;
                            formatDeviceSetting();
                            break;
                        }
                    }
                }
                break;
            case 109:
                //app 设置
                showToast(getString(R.string.setTing_setSuccess));
                break;
            case 114:
                //监听指令是否发送成功，成功返回值
                showProgressDialog(getString(R.string.view_video_ap_45));
                break;
            case 227:

                DevServiceDaysBean body = (DevServiceDaysBean) msg.obj;

                // Term info is shown only when spaceTotal is present; an endTime of 0 or less
                // shows a fallback text instead of a date.
                if (body.getCloudStorage().getSpaceTotal() != null) { //该用户存在支持云存储的设备
                    tvRollingCycleDays.setText(body.getData() + getString(R.string.day));

                    if (body.getCloudStorage().getEndTime() > 0) {
                        tvServiceTime.setText(Utils.transformTimestampToDate(body.getCloudStorage().getEndTime(), 1));
                    } else {
                        tvServiceTime.setText(getString(R.string.NAX_text_247));
                    }
                }
                break;
        }
    }

    /**
     * @param eventType 事件类型
     *                  cmd, 回调接口识别码,
     *                  obj,接口传输过来的值,
     *                  msg_id 方法标记
     */
    public void EventBus(AnyEventType eventType) {

        super.EventBus(eventType);
        // Events without a payload are ignored for every command.
        if (eventType.getObj() == null) {
            return;
        }
        switch (eventType.getCmd()) {
            case "event_mqttUpdateDevInfo": {

                // The dialog is dismissed before the device-code check, so an update for another
                // device also closes it.
                dismissProgressDialog();
                WebSocketBean webSocketBean = (WebSocketBean) eventType.getObj();
                if (!webSocketBean.getDevicesCode().equals(deviceBean.getDevicesCode())) {
                    return;
                }
                // Acts only when the payload carries a value and a remark bean exists. The value
                // is written to the remark bean first, then to the device's remark JSON, then
                // shown on the switch.
                if (webSocketBean.getCloudStorageReco() != null && objectRemark != null) {
                    Log.i(Config.X_SMART_HOME_TAG + "_reco", webSocketBean.getCloudStorageReco());
                    //修改备注信息
                    objectRemark.setCloudStorageReco(webSocketBean.getCloudStorageReco());
                    setResultRec(webSocketBean.getCloudStorageReco());

                    cloudStorageReco = Integer.parseInt(webSocketBean.getCloudStorageReco());
                    showRecord();
                }


                break;
            }
            case "event_loading_timeout": {

                dismissProgressDialog();
                // Only msg_id 15000 is treated as the command timeout; it reverts the switch
                // flipped in onClick.
                if (eventType.msg_id == 15000) {
                    showToast(getString(R.string.view_video_ap_46));
                    swt.setChecked(!swt.isChecked());
                }
                break;
            }
        }

    }

    /**
     * Writes the confirmed value, as a string, into the device's remark JSON so the result
     * returned on back carries it. Remark text that is not valid JSON is logged and left as it is.
     */
    private void setResultRec(String Reco) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {

            JSONObject object = new JSONObject(deviceBean.getRemark());
            object.put("cloudStorageReco", Reco);
            String remark = object.toString();
            deviceBean.setRemark(remark);
        } catch (JSONException e) {
            Log.e(Config.X_SMART_HOME_TAG, "remark json error", e);
        }
    }
}
