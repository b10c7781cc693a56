/*
 * Drives the per-device settings screen: it shows which rows apply to the device type, loads the
 * device's setting list and status, and sends changes back to the device and the server. Data
 * comes in two ways: presenter HTTP replies arrive in onHttpSuccess/onHttpError keyed by request
 * code, and device state reports arrive as bus events in EventBus, each updating the matching row.
 * Changes go out as device commands through setType, and as setting updates through
 * paramSettingModify, which get followed by a settings reload via upData. initData must run before
 * onResume, because getDeviceConfig builds the presenters and reads the device passed in the
 * intent. Rows that open other screens go through one shared result launcher, whose callback
 * reloads the settings when a child screen reports success.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CloudStorageBean;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.DeviceSettingBean;
import com.syrerix.home.bean.DeviceSettingDataBean;
import com.syrerix.home.bean.DeviceSettingTypeEnum;
import com.syrerix.home.bean.FeedingRecordDayBean;
import com.syrerix.home.bean.VideoFileSearchBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.util.DeviceImageUtils;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.dialog.SetSysModeDialog;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.dialog.TipsDialog;
import com.syrerix.home.dialog.UnWechatOfficeDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.SettingPresenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 页面描述：设置页面
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable rows of the settings list; their click listeners are attached in hasManager, and
     * several are hidden or shown by device type in initData, getDeviceConfig and upSetData.
     */
    private RelativeLayout rlDeviceManage, rl_cloud_storage, rlRecordingSettings,rl_sys_mode,rl_push_wx,
            rl_police_settings, rl_infrared_fill_light,rl_lighting,rl_lighting_net, rlShareDevice,rl_feed_settings,rl_feed_video_settings;

    private RelativeLayout rl_device_t1_open, rl_device_t1_3;
    private Button btnUnregisterDevice;
    private TextView tv_cloud_storage_status, tv_cloud_storage_time;
    private TextView tvPushSet;
    private TextView tv_device_manage, tv_common_tittle, tv_device_w1, tv_device_t1_1, tv_device_t1_2, tv_police_settings, tv_infrared_fill, tv_feed_video_settings,tv_feed_settings;
    private TextView tv_device_t1_3, tv_device_t1_4, tv_device_t1_5, tv_device_t1_6, tv_device_t1_7, tv_device_t1_8, tv_device_t1_9, tv_device_t1_10,tv_sys_mode_status ;
    private TextView tv_device_t1_switch;
    private ImageView iv_device_manage, iv_device_t1;
    private MySwitch switch_push_wx, switch_push_setting,switch_lighting,switch_lighting_net;
    private ScrollView scrollView;
    private LinearLayout llPushSet, ll_device_setting, ll_device_t1, ll_device_w1;
    private SeekBar seek_bar_t1;
    private Button btnRestartDevice;

    /**
     * Device passed in the intent extra "deviceBean"; initData overwrites its name with the
     * localized name, and it is forwarded to most child screens as an extra.
     */
    private DeviceListBean.DeviceDataBean deviceBean;
    /**
     * Parsed from the JSON text in deviceBean's remark field; it is passed as the "device" extra
     * to the recording settings and device info screens, and stays null when the device has no
     * remark.
     */
    private DeviceRemarkBean remark;
    /**
     * Current user id, compared against the device's manager id and each setting's app user id to
     * decide which settings rows belong to this user.
     */
    private String userId = "";
    /**
     * Created lazily in getDeviceConfig or upData, so anything that needs it before the first
     * onResume gets null (getRecordYYYYMMdd returns early in that case).
     */
    public DevicePresenter devicePresenter;
    /**
     * Last setting list reply, request code 108; upSetData walks its entries, and it is forwarded
     * unchanged to the notification settings screen.
     */
    private DeviceSettingBean deviceSettingBean;
    /**
     * Local copy of the device's name, code, state, image and battery; its device id is the target
     * of every device command sent from setType.
     */
    private DeviceBean myDeviceBean = new DeviceBean();
    /**
     * Last desk lamp state report (event code 258); setType reads its enable, level and mode so
     * that a lamp command changing one field resends the other two unchanged.
     */
    private WebSocketBean mWebSocketBean;

    /**
     * Created on first need in settingModifyTips and reused after that; onDestroy dismisses it and
     * clears it.
     */
    private UnWechatOfficeDialog unWechatOfficeDialog = null;
    private SetSysModeDialog sysModeDialog;
    /**
     * Shared launcher for every child screen; its callback in initListener reloads the settings on
     * RESULT_OK and applies remark edits on result code 120.
     */
    private ActivityResultLauncher launcher;
    /**
     * Cloud storage remaining-days text built in the 203 reply, passed to the alarm settings
     * screen; it is null until that reply arrives.
     */
    private String date;

    private SettingPresenter settingPresenter;
    /**
     * Server ids of the setting entries found by upSetData; paramSettingModify sends one of them
     * to say which setting to change, and each stays null if the list has no matching entry.
     */
    private String pushId,wxPushId,sysId,alarmId,lowId;
    /**
     * Holds a "code" marker of 202 while a security command is pending, so that the next 114 reply
     * clears it instead of opening the progress dialog.
     */
    private final Map<String, Object> paramMap = new HashMap<>();
    /**
     * The two tip flags are set in paramSettingModify when the id being changed is the system mode
     * or alarm entry, so that the next upSetData pass confirms the change once; isRealTimeViewing
     * mirrors the real-time viewing entry and is forwarded to child screens.
     */
    private boolean isTipsSysAlert,isTipsSysAlarm,isRealTimeViewing;

    /**重启设备*/
    private Timer restartDeviceTimer;
    /**
     * Seconds counter for the restart wait; startRestartDeviceTimer resets it to 1, and each tick
     * of the timer increments it.
     */
    private int restartDeviceCount = 0;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_device_setting;
    }

    /**
     * Handles device events from the bus; any message with a null payload is dropped before the
     * switch, including restart confirmations.
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void EventBus(AnyEventType message) {
        super.EventBus(message);
        if (message.getObj() == null) return;
        switch (message.getCmd()) {
            // A timeout whose msg_id is 3000 shows a toast, and one whose msg_id is 15000 shows
            // the sync-failed dialog; any other id only dismisses the progress dialog.
            case "event_loading_timeout"://数据请求超时
                dismissProgressDialog();
                if (message.msg_id == 3000) showToast(getString(R.string.view_video_ap_46));
                if (message.msg_id == 15000) showTipsMqttSyncFailDialog("");//mqtt设置同步失败
                break;
            case "event_mqttUpdateDevInfo":
                WebSocketBean webSocketBean = (WebSocketBean) message.getObj();
                // Reports for other devices are ignored, so only events whose device code matches
                // this screen's device change the UI.
                if (!webSocketBean.getDevicesCode().equals(deviceBean.getDevicesCode())) return;
                dismissProgressDialog();
                // Feed plan report: the label starts as the off text and switches to the on text
                // if any planned or one-off entry has sta equal to 1, so an empty or null plan
                // leaves it off.
                if (webSocketBean.getCode() == 255) {
                    //喂食计划
                    tv_feed_settings.setText(getResources().getString(R.string.NAX_text_416));
                    if (webSocketBean.getPlanFeed() != null) {
                        if(webSocketBean.getPlanFeed().getPlantable() != null){
                            for (WebSocketBean.PlanFeedBean.PlantableBean b : webSocketBean.getPlanFeed().getPlantable()) {
                                if (b.getSta() == 1) {
                                    tv_feed_settings.setText(getResources().getString(R.string.NAX_text_415));
                                }
                            }
                        }
                        if(webSocketBean.getPlanFeed().getOnce() != null){
                            for (WebSocketBean.PlanFeedBean.OnceBean b : webSocketBean.getPlanFeed().getOnce()) {
                                if (b.getSta() == 1) {
                                    tv_feed_settings.setText(getResources().getString(R.string.NAX_text_415));
                                }
                            }
                        }
                    }
                } else if (webSocketBean.getCode() == 256) {
                    // A null or "0" enable means off; any other value counts as on.
                    if (webSocketBean.getEnable() == null || webSocketBean.getEnable().equals("0")) {
                        tv_feed_video_settings.setText(getResources().getString(R.string.NAX_text_416));
                    } else {
                        tv_feed_video_settings.setText(getResources().getString(R.string.NAX_text_415));
                    }
                } else if (webSocketBean.getCode() == 258) {//台灯
                    // Kept so that later brightness and mode commands can resend the current
                    // enable, level and mode.
                    mWebSocketBean = webSocketBean;
                    if (webSocketBean.getEnable() == null || webSocketBean.getEnable().equals("0")) {
                        iv_device_t1.setSelected(false);
                        tv_device_t1_switch.setText(getString(R.string.open));
                    } else {
                        iv_device_t1.setSelected(true);
                        tv_device_t1_switch.setText(getString(R.string.close));
                    }
                    // Mode 2 and mode 3 each select their own indicator and track drawable, and
                    // every other mode falls back to the orange one; this matches the three mode
                    // buttons in onClick (mode 2, 1 and 3).
                    if (webSocketBean.getMode() == 2) {
                        tv_device_t1_2.setVisibility(View.VISIBLE);
                        tv_device_t1_3.setVisibility(View.INVISIBLE);
                        tv_device_t1_4.setVisibility(View.INVISIBLE);
                        seek_bar_t1.setProgressDrawable(getDrawable(R.drawable.nax_seek_bar_t1));
                    } else if (webSocketBean.getMode() == 3) {
                        tv_device_t1_2.setVisibility(View.INVISIBLE);
                        tv_device_t1_3.setVisibility(View.INVISIBLE);
                        tv_device_t1_4.setVisibility(View.VISIBLE);
                        seek_bar_t1.setProgressDrawable(getDrawable(R.drawable.nax_seek_bar_t1_cyan));
                    } else {
                        tv_device_t1_2.setVisibility(View.INVISIBLE);
                        tv_device_t1_3.setVisibility(View.VISIBLE);
                        tv_device_t1_4.setVisibility(View.INVISIBLE);
                        seek_bar_t1.setProgressDrawable(getDrawable(R.drawable.nax_seek_bar_t1_orange));
                    }
                    // When Config.getT1level maps the reported level to 7, the bar is set to full;
                    // otherwise the level is spread over tenths.
                    if (Config.getT1level(webSocketBean.getLevel()) == 7) {
                        seek_bar_t1.setProgress(100);
                    } else {
                        // Example: level 4 gives p = 50 and an alpha of (int)(50 * 2.55) = 127;
                        // setProgress also fires onProgressChanged, which updates the percentage
                        // label.
                        int p = 10 * (webSocketBean.getLevel() + 1);
                        seek_bar_t1.setProgress(p);
                        Drawable thumb = seek_bar_t1.getProgressDrawable();
                        if (thumb != null) thumb.setAlpha((int) (p * 2.55));
                    }
                    // Reloads today's lamp usage records so that the usage counters refresh with
                    // the new state.
                    getRecordYYYYMMdd();
                    //红外补光
                } else if(webSocketBean.getCode() == 202){
                    // Only an irLed value of "2" shows the automatic label; empty or any other
                    // value shows the off label.
                    if( !TextUtils.isEmpty(webSocketBean.getIrLed()) && webSocketBean.getIrLed().equals("2")){
                        tv_infrared_fill.setText(getResources().getString(R.string.automatic));
                    }else {
                        tv_infrared_fill.setText(getResources().getString(R.string.close));
                    }
                }
                break;
            // Restart confirmed by the device: stops the timeout timer so that the failure toast
            // from startRestartDeviceTimer does not follow the success toast.
            case "EVENT_mqttUpdateRestartDevice":
                dismissProgressDialog();
                showToast(getString(R.string.NAX_text_740));
                stopRestartDeviceTimer();
                break;
            default:
                break;
        }
    }


    //有管理权限
    public void hasManager(int isModifiable) {
        // Makes the settings block fully opaque and attaches this activity as the click listener
        // for the managed rows, switches and lamp controls; rows only react to taps after this
        // runs, first from initData and again after a 120 reply.
        ll_device_setting.setAlpha(1.0f);
        rlDeviceManage.setOnClickListener(this);
        rl_cloud_storage.setOnClickListener(this);
        rlRecordingSettings.setOnClickListener(this);
        rl_police_settings.setOnClickListener(this);
        rl_infrared_fill_light.setOnClickListener(this);
        switch_push_setting.setOnClickListener(this);
        rlShareDevice.setOnClickListener(this);
        switch_lighting_net.setOnClickListener(this);
        rl_sys_mode.setOnClickListener(this);
        switch_lighting.setOnClickListener(this);
        switch_push_wx.setOnClickListener(this);
        tv_device_t1_5.setOnClickListener(this);
        tv_device_t1_6.setOnClickListener(this);
        tv_device_t1_7.setOnClickListener(this);
        rl_device_t1_open.setOnClickListener(this);
        rl_feed_settings.setOnClickListener(this);
        rl_feed_video_settings.setOnClickListener(this);

    }

    /**
     * Reads the device from the intent, copies it into myDeviceBean, localizes its name and icon,
     * hides rows the device type does not support, and then enables the click handlers.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void initData() {
        buildDialog();
        // The extra is dereferenced on the next lines, so the screen requires a "deviceBean"
        // extra.
        deviceBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("deviceBean");
        myDeviceBean.setDeviceName(deviceBean.getDevicesName());
        myDeviceBean.setDeviceId(deviceBean.getDevicesCode());
        myDeviceBean.setStatus(deviceBean.getDevicesState());
        myDeviceBean.setBackgroundImage(deviceBean.getDevicesImg());
        myDeviceBean.setBatteryLevel(deviceBean.getBattery());
        userId = Config.getUserid();

        // Remark is JSON text; it is parsed only when present, otherwise the field stays null.
        if (deviceBean != null && deviceBean.getRemark() != null)
            remark = GsonUtil.get().fromJson(deviceBean.getRemark(), DeviceRemarkBean.class);
        //对设备名国际化定制
        String devTypeUp = deviceBean.getDevicesType().toUpperCase();
        // The localized name replaces the name in deviceBean itself, so child screens that receive
        // deviceBean get the localized name.
        String t = ConfigDevice.internationalXSmartName(deviceBean.getDevicesName(), deviceBean.getDevicesType(), this);
        deviceBean.setDevicesName(t);
        tv_device_manage.setText(t);

        iv_device_manage.setImageResource(DeviceImageUtils.getImgByType(deviceBean.getDevicesType().toLowerCase(), 0));

        //定制4
        if (ConfigDevice.isLowDevice(deviceBean.getDevicesCode()) && ConfigDevice.isLowDeviceShow(devTypeUp)) {
            // The system mode row is shown only when the device code and the upper-cased type both
            // pass their checks; upSetData can still show it later for the real-time viewing
            // entry.
            rl_sys_mode.setVisibility(View.VISIBLE);
        } else rl_sys_mode.setVisibility(View.GONE);
        // 是否为红外补光项
        if( !ConfigDevice.isDeviceTypeSettingItem(DeviceSettingTypeEnum.SettingType_infrared_fill_light, deviceBean.getDevicesType())){
            // These two rows are only hidden here; upSetData shows the infrared row again when a
            // matching entry arrives.
            rl_infrared_fill_light.setVisibility(View.GONE);
        }
        //是否为移动侦测
        if( !ConfigDevice.isDeviceTypeSettingItem(DeviceSettingTypeEnum.SettingType_motion_detection, deviceBean.getDevicesType())){
            rl_police_settings.setVisibility(View.GONE);
        }
        //定制2
        if (!ConfigDevice.isCaiDeviceShow(devTypeUp)) rl_lighting.setVisibility(View.GONE);
        // Attaching listeners right away means the rows react before any permission reply comes
        // in.
        hasManager(0);

    }

    /**
     * Binds all views, attaches the listeners that do not depend on permissions, and sets
     * placeholder labels that get replaced by later replies and events.
     */
    @Override
    public void initView() {
        rlDeviceManage = (RelativeLayout) findView(R.id.rl_device_manage);
        rl_cloud_storage = (RelativeLayout) findView(R.id.rl_cloud_storage);
        rlRecordingSettings = (RelativeLayout) findView(R.id.rl_recording_settings);
        rl_police_settings = (RelativeLayout) findView(R.id.rl_police_settings);
        rl_infrared_fill_light = (RelativeLayout) findView(R.id.rl_infrared_fill_light);
        rlShareDevice = (RelativeLayout) findView(R.id.rl_share_device);
        btnUnregisterDevice = (Button) findView(R.id.btn_unregister_device);
        btnUnregisterDevice.setOnClickListener(this);
        btnRestartDevice = (Button) findView(R.id.btnRestartDevice);
        btnRestartDevice.setOnClickListener(this);
        switch_push_setting = (MySwitch) findView(R.id.switch_push_setting);
        switch_lighting = findView(R.id.switch_lighting);
        rl_lighting=findView(R.id.rl_lighting);
        tv_common_tittle = findView(R.id.tv_common_tittle);
        tv_cloud_storage_status = findView(R.id.tv_cloud_storage_status);
        tv_cloud_storage_time = findView(R.id.tv_cloud_storage_time);
        switch_lighting_net = findView(R.id.switch_lighting_net);
        rl_lighting_net = findView(R.id.rl_lighting_net);
        rl_sys_mode = findView(R.id.rl_sys_mode);
        tv_sys_mode_status = findView(R.id.tv_sys_mode_status);

        ll_device_setting = (LinearLayout) findView(R.id.ll_device_setting);
        rl_feed_settings = findView(R.id.rl_feed_settings);
        rl_push_wx = findView(R.id.rl_push_wx);
        rl_feed_video_settings = findView(R.id.rl_feed_video_settings);
        tv_device_manage = findView(R.id.tv_device_manage);
        tv_police_settings = (TextView) findView(R.id.tv_police_settings);
        tv_infrared_fill = findView(R.id.tv_infrared_fill);
        tv_feed_video_settings = findView(R.id.tv_feed_video_settings);
        tv_feed_settings = findView(R.id.tv_feed_settings);

        switch_push_wx = findView(R.id.switch_push_wx);

        iv_device_manage = (ImageView) findView(R.id.iv_device_manage);

        ll_device_t1 = (LinearLayout) findView(R.id.ll_device_t1);
        ll_device_w1 = (LinearLayout) findView(R.id.ll_device_w1);
        seek_bar_t1 = (SeekBar) findView(R.id.seek_bar_t1);
        rl_device_t1_open = (RelativeLayout) findView(R.id.rl_device_t1_open);
        tv_device_t1_1 = (TextView) findView(R.id.tv_device_t1_1);
        tv_device_t1_2 = (TextView) findView(R.id.tv_device_t1_2);
        tv_device_t1_3 = (TextView) findView(R.id.tv_device_t1_3);
        tv_device_t1_4 = (TextView) findView(R.id.tv_device_t1_4);
        tv_device_t1_5 = (TextView) findView(R.id.tv_device_t1_5);
        tv_device_t1_6 = (TextView) findView(R.id.tv_device_t1_6);
        tv_device_t1_7 = (TextView) findView(R.id.tv_device_t1_7);
        tv_device_t1_8 = (TextView) findView(R.id.tv_device_t1_8);
        tv_device_t1_9 = (TextView) findView(R.id.tv_device_t1_9);
        tv_device_t1_10 = (TextView) findView(R.id.tv_device_t1_10);
        rl_device_t1_3 = (RelativeLayout) findView(R.id.rl_device_t1_3);
        rl_device_t1_3.setOnClickListener(this);
        iv_device_t1 = (ImageView) findView(R.id.iv_device_t1);
        tv_device_t1_switch = (TextView) findView(R.id.tv_device_t1_switch);
        tv_device_w1 = (TextView) findView(R.id.tv_device_w1);
        scrollView = (ScrollView) findView(R.id.scrollView);

        findViewById(R.id.closeWebview).setOnClickListener(this);

        setColorBar(R.color.white);
        // Default labels shown until the setting list or device reports arrive; feed video starts
        // as on while the other rows start as off.
        tv_infrared_fill.setText(getResources().getString(R.string.NAX_text_416));
        tv_police_settings.setText(getResources().getString(R.string.NAX_text_416));
        tv_feed_settings.setText(getResources().getString(R.string.NAX_text_416));
        tv_feed_video_settings.setText(getResources().getString(R.string.NAX_text_415));
        tv_device_t1_switch.setText(getString(R.string.open));
        tvPushSet = (TextView) findViewById(R.id.tvPushSet);
        llPushSet = (LinearLayout) findViewById(R.id.llPushSet);
        llPushSet.setOnClickListener(this);
        // The WeChat push row appears only when the string resource current_package_type equals
        // "china"; every other build hides it.
        String packageType = getString(R.string.current_package_type);
       if(!TextUtils.isEmpty(packageType) && TextUtils.equals(packageType, "china")){
           rl_push_wx.setVisibility(View.VISIBLE);
       }else {
           rl_push_wx.setVisibility(View.GONE);
       }
    }


    //判断设置项是否属于当前用户
    private boolean isManageSettingItem(String appUserId){
        // Starts from whether the current user manages the device; when the setting carries an app
        // user id, the result is instead whether that id is the current user. Any exception thrown
        // while comparing, such as a null manager id, gives false.
        try {
            boolean flag = userId.trim().equals(deviceBean.getDevicesManageId().trim());
            if(appUserId != null){
                /// 有值得情况下，只做处理app_user_id等于当前用户的
                flag = userId.equals(appUserId);
            }
            return flag;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void initListener() {




        // Registered in initListener, before the activity is started, as the activity result API
        // requires.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Success from a child screen reloads the setting list; the renamed
                        // device, if returned under "devices", updates the title, and any failure
                        // to read it is ignored.
                        if (result.getResultCode() == RESULT_OK) {
                            upData();
                            try {
                                DeviceListBean.DeviceDataBean deviceDataBean = (DeviceListBean.DeviceDataBean) Objects.requireNonNull(result.getData()).getSerializableExtra("devices");
                                tv_device_manage.setText(deviceDataBean.getDevicesName());
                            } catch (Exception e) {

                            }
                        } else if (result.getResultCode() == 120) {
                            String deviceCode = result.getData().getStringExtra("deviceCode");
                            String remark = result.getData().getStringExtra("remark");
                            //修改备注名称
                            if (!TextUtils.isEmpty(deviceCode) && !TextUtils.isEmpty(remark)) {
                                // The remark is replaced only for the same device, and only when
                                // it already had a non-empty remark.
                                if (deviceBean != null && deviceBean.getDevicesCode() != null && !TextUtils.isEmpty(deviceBean.getRemark()) && deviceBean.getDevicesCode().equals(deviceCode)) {
                                    deviceBean.setRemark(remark);
                                }
                            }
                        }
                    }
                });

        seek_bar_t1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic setProgress calls, snapping the value
                // to a multiple of 10.
                updateSeekBarProgress(progress, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The brightness command goes out only when the lamp is shown as on; that state is
                // only set by a 258 report, which also fills mWebSocketBean, and setType's
                // brightness branch reads it.
                if (iv_device_t1.isSelected())
                    setType(261, Config.getT1level(seekBar.getProgress()));
            }
        });
    }


    /**
     * Dispatches taps by view id: navigation rows open child screens through the shared launcher,
     * switches send setting updates, and lamp controls send device commands.
     */
    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})
    @Override
    public void onClick(View v, int tag) {
        switch (v.getId()) {
            case R.id.closeWebview:
                finish();
                break;
            case R.id.rl_share_device:
                // canStartLauncher gates each navigation, so a row that fails the check does
                // nothing.
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent = new Intent(SettingsActivity.this, SharingManageActivity.class);
                    DeviceListBean.DeviceDataBean data = new DeviceListBean.DeviceDataBean();
                    data.setDevicesCode(deviceBean.getDevicesCode());
                    data.setId(deviceBean.getId());
                    data.setDevicesType(deviceBean.getDevicesType());
                    data.setDevicesManageId(deviceBean.getDevicesManageId());
                    // A trimmed copy is sent instead of deviceBean; with an empty name, the device
                    // code is used as the name.
                    data.setDevicesName(TextUtils.isEmpty(deviceBean.getDevicesName()) ? deviceBean.getDevicesCode() : deviceBean.getDevicesName());
                    intent.putExtra("device", data);
                    launcher.launch(intent);
                }
                break;
            case R.id.llPushSet:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
                    intent.putExtra("deviceSettingBean", deviceSettingBean);
                    intent.putExtra("devicesCode", deviceBean.getDevicesCode());
                    launcher.launch(intent);
                }
                break;
            case R.id.rl_recording_settings:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent1 = new Intent(SettingsActivity.this, RecordingSettingsActivity.class);
                    intent1.putExtra("devicesCode", myDeviceBean.getDeviceId());
                    intent1.putExtra("device", remark);
                    launcher.launch(intent1);
                }
                break;
            case R.id.rl_cloud_storage:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent = new Intent();
                    // The target screen depends on the status label set by the 203 reply: the
                    // opened label leads to the storage screen, and anything else, including the
                    // initial label, leads to the purchase screen.
                    if (tv_cloud_storage_status.getText().equals(getResources().getString(R.string.deviceInfo_haveOpened))) {
                        intent.putExtra("device", deviceBean);
                        intent.setClass(this.mContext, CloudStorageActivity.class);
                    } else {
                        intent.putExtra("device", deviceBean);
                        intent.setClass(this.mContext, CloudStoragePurchaseActivity.class);
                    }
                    launcher.launch(intent);
                }
                break;
            case R.id.btn_unregister_device:
                // Both confirm dialogs use a string code that comes back as the url argument in
                // clickRight: "141" unbinds the device and "14" restarts it.
                showTipDialog("141");
                break;
            case R.id.rl_device_manage:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent123 = new Intent(SettingsActivity.this, DeviceInfoActivity.class);
                    intent123.putExtra("device", remark);
                    intent123.putExtra("devices", deviceBean);
                    launcher.launch(intent123);
                }
                break;
            case R.id.switch_push_setting:
                // Sends the inverse of the switch's current checked state; the switch is set again
                // from the server when the following reload arrives.
                paramSettingModify(pushId, !switch_push_setting.isChecked(), null);
                break;
            case R.id.switch_push_wx:
                paramSettingModify(wxPushId, !switch_push_wx.isChecked(), null);
                break;
            case R.id.btnRestartDevice:
                showTipDialog("14");
                break;
            case R.id.rl_police_settings:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent = new Intent(SettingsActivity.this, AlarmSettingsActivity.class);
                    intent.putExtra("devicesCode", myDeviceBean.getDeviceId());
                    intent.putExtra("deviceType", deviceBean.getDevicesType());
                    intent.putExtra("date", date);
                    intent.putExtra("isAlert", isRealTimeViewing);
                    launcher.launch(intent);
                }
                break;
            case R.id.rl_infrared_fill_light:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent = new Intent(SettingsActivity.this, InfraredLightActivity.class);
                    intent.putExtra("devicesCode", myDeviceBean.getDeviceId());
                    intent.putExtra("deviceType", deviceBean.getDevicesType());
                    intent.putExtra("deviceCode", deviceBean.getDevicesCode());
                    intent.putExtra("isAlert", isRealTimeViewing);
                    launcher.launch(intent);
                }
                break;

            //定制3
            case R.id.switch_lighting:
                // The switch state picks 4 when unchecked and 3 when checked, which setType turns
                // into antiDisaAlarm 1 or 0.
                showLoading();
                setType(202, !switch_lighting.isChecked() ? 4 : 3);
                // Marks the pending 202 command so that its 114 reply does not open the progress
                // dialog.
                paramMap.put("code", 202);
                // The setting update is sent one second after the device command, on the Timer's
                // background thread; the array lets the task clear its own timer reference.
                Timer[] timerAlarmLights = {new Timer()};
                timerAlarmLights[0].schedule(new TimerTask() {
                    @Override
                    public void run() {
                        paramSettingModify(alarmId, !switch_lighting.isChecked(), null);
                        timerAlarmLights[0].cancel();
                        timerAlarmLights[0] = null;
                    }
                }, 1000);

                break;
            case R.id.switch_lighting_net:
                paramSettingModify(lowId, !switch_lighting_net.isChecked(), null);
                break;
            case R.id.rl_sys_mode:
                showSysDialog();
                break;
            case R.id.rl_device_t1_3:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent = new Intent(SettingsActivity.this, TableLampUsageRecordActivity.class);
                    intent.putExtra("device", deviceBean);
                    launcher.launch(intent);
                }
                break;
            case R.id.rl_device_t1_open:
                // Sends the opposite of the lamp's shown on/off state; the icon only changes when
                // the device reports back through event 258.
                setType(260, !iv_device_t1.isSelected() ? 1 : 0);
                break;
            case R.id.tv_device_t1_5:
                // Each mode button first updates the indicator and track locally, then sends the
                // mode only if the lamp is on: 2 here, 1 for the second button, 3 for the third.
                if (tv_device_t1_2.getVisibility() == View.INVISIBLE) {
                    tv_device_t1_2.setVisibility(View.VISIBLE);
                    tv_device_t1_3.setVisibility(View.INVISIBLE);
                    tv_device_t1_4.setVisibility(View.INVISIBLE);
                    seek_bar_t1.setProgressDrawable(getDrawable(R.drawable.nax_seek_bar_t1));
                }
                if (iv_device_t1.isSelected()) setType(262, 2);
                break;
            case R.id.tv_device_t1_6:
                if (tv_device_t1_3.getVisibility() == View.INVISIBLE) {
                    tv_device_t1_2.setVisibility(View.INVISIBLE);
                    tv_device_t1_3.setVisibility(View.VISIBLE);
                    tv_device_t1_4.setVisibility(View.INVISIBLE);
                    seek_bar_t1.setProgressDrawable(getDrawable(R.drawable.nax_seek_bar_t1_orange));
                }
                if (iv_device_t1.isSelected()) setType(262, 1);
                break;
            case R.id.tv_device_t1_7:
                if (tv_device_t1_4.getVisibility() == View.INVISIBLE) {
                    tv_device_t1_2.setVisibility(View.INVISIBLE);
                    tv_device_t1_3.setVisibility(View.INVISIBLE);
                    tv_device_t1_4.setVisibility(View.VISIBLE);
                    seek_bar_t1.setProgressDrawable(getDrawable(R.drawable.nax_seek_bar_t1_cyan));
                }
                if (iv_device_t1.isSelected()) setType(262, 3);
                break;
            case R.id.rl_feed_settings:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent = new Intent(SettingsActivity.this, FeedingPlanActivity.class);
                    intent.putExtra("device", deviceBean);
                    launcher.launch(intent);
                }
                break;
            case R.id.rl_feed_video_settings:
                if (canStartLauncher("SettingsActivity")) {
                    Intent intent = new Intent(SettingsActivity.this, CallVoiceActivity.class);
                    intent.putExtra("device", deviceBean);
                    launcher.launch(intent);
                }
                break;
        }
    }




    /**
     * Builds a full-width, centered confirmation dialog that cannot be closed by an outside tap;
     * the button code passed in decides what the right button does.
     */
    private void showTipDialog(String button) {
        tipHomeCommonDialog = new TipHomeCommonDialog(this, button);
        tipHomeCommonDialog.show();
        Objects.requireNonNull(tipHomeCommonDialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String url) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String url) {
                // Unbinding shows loading and waits for the 102 reply; for the device's manager it
                // first sends command 244 to the device, then unbinds one second later from a
                // Timer thread, while other users unbind at once.
                if (url.equals("141")) {
                    showLoading();
                    if (deviceBean.getDevicesManageId().equals(Config.getUserid())) {
                        MQTTTools.sendCommand244(devicePresenter, deviceBean.getDevicesCode());
                        Timer[] timer = {new Timer()};
                        timer[0].schedule(new TimerTask() {
                            @Override
                            public void run() {
                                devicePresenter.unbindDevices(Config.getToken(), deviceBean.getId());
                                timer[0].cancel();
                                timer[0] = null;
                            }
                        }, 1000);

                    } else {
                        devicePresenter.unbindDevices(Config.getToken(), deviceBean.getId());
                    }

                } else if(url.equals("14")){
                    //重启设备并启动超时计时
                    setType(299, 0);
                }
            }
        });

    }



    /**
     * The restart timer is stopped here so that it cannot post a failure toast after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unWechatOfficeDialog != null) {
            if (unWechatOfficeDialog.isShowing()) {
                unWechatOfficeDialog.dismiss();
            }
            unWechatOfficeDialog = null;
        }
        stopRestartDeviceTimer();
    }

    /**
     * Every error hides loading first; 111 shows a permission toast, 109 goes through the same
     * message mapping as a failed update, and 176 turns the WeChat switch off when the account
     * does not follow the official account.
     */
    @Override
    public void onHttpError(int requestCode, String message, Object errorData) {
        super.onHttpError(requestCode, message, errorData);
        hideLoading();
        if (requestCode == 111) {
            ToastUtil.show(this, getString(R.string.index_doPermission));
        } else if (requestCode == 109) {
            settingModifyTips(message);
        } else if (requestCode == 176) {
            if (!TextUtils.isEmpty(message) && message.equals("未关注公众号"))
                switch_push_wx.setChecked(false);
        }
    }


    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    @Override
    public void onHttpSuccess(int requestCode, Message message) {
        super.onHttpSuccess(requestCode, message);
        hideLoading();
        // 108 is the setting list: a null body, a non-200 code or null data shows the offline
        // toast and keeps the list hidden; otherwise the list is shown and applied.
        if (requestCode == 108) {
            deviceSettingBean = (DeviceSettingBean) message.obj;
            if (deviceSettingBean == null || deviceSettingBean.getCode() != 200 || deviceSettingBean.getData() == null) {
                ToastUtil.show(this, getString(R.string.devOffline));
            } else {
                scrollView.setVisibility(View.VISIBLE);
                upSetData();
            }
        } else if (requestCode == 102) {
            // 102 is the unbind reply: success returns RESULT_OK to the caller and closes the
            // screen.
            CommonBean commonBean = (CommonBean) message.obj;
            if (commonBean != null && commonBean.getCode() == 200) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else ToastUtil.show(this, getString(R.string.NAX_text_150));
        } else if (requestCode == 111) {
            // A successful 111 or 109 reply reloads the setting list so that the switches show the
            // server's state; a failure passes the server message, or null, to settingModifyTips.
            CommonBean commonBean = (CommonBean) message.obj;
            if (commonBean != null && commonBean.getCode() == 200) {
                upData();
            } else {
                settingModifyTips(commonBean != null ? commonBean.getMessage() : null);
            }
        } else if (requestCode == 203) {
            // 203 is cloud storage: isOpen 1 shows the end date and the opened label, and any
            // other value shows not opened and hides the date.
            CloudStorageBean cloudStorageBean = (CloudStorageBean) message.obj;
            if (cloudStorageBean != null && cloudStorageBean.getCode() == 200) {
                CloudStorageBean.CloudBean cloudBean = cloudStorageBean.getData();
                if (cloudBean.getIsOpen() == 1) {
                    String time = Utils.transformTimestampToDate(cloudBean.getEndTime(), 1);
                    tv_cloud_storage_status.setText(getResources().getString(R.string.deviceInfo_haveOpened));
                    tv_cloud_storage_time.setText(time);
                    tv_cloud_storage_time.setVisibility(View.VISIBLE);
                } else {
                    tv_cloud_storage_status.setText(getResources().getString(R.string.deviceInfo_notOpened));
                    tv_cloud_storage_time.setVisibility(View.GONE);
                }
                // Built on every 200 reply, opened or not, from the day difference between now and
                // the end time.
                date = String.format(getResources().getString(R.string.view_video_ap_24), Utils.DayDff(System.currentTimeMillis(), cloudBean.getEndTime()));
            } else ToastUtil.show(this, getString(R.string.NAX_text_155));
        } else if (requestCode == 120) {
            // 120 decides management: a settingParam of "1" or "true" calls hasManager(0), and
            // every other case, including a failed reply, calls hasManager(1).
            DeviceSettingDataBean deviceSettingDataBean = (DeviceSettingDataBean) message.obj;
            if (deviceSettingDataBean == null || deviceSettingDataBean.getCode() != 200 || deviceSettingDataBean.getData() == null)
                hasManager(1);
            else {
                String settingParam = deviceSettingDataBean.getData().getSettingParam();
                if (settingParam != null && (settingParam.equals("1") || settingParam.equals("true")))
                    hasManager(0);
                else hasManager(1);
            }
        } else if (requestCode == 239) {//t1计算点灯时间
            // 239 is today's lamp records: it sums the power flags and the usage of records whose
            // useTime is at most 3630, and leaves both labels unchanged when the total is 0.
            FeedingRecordDayBean feedingRecordDayBean = (FeedingRecordDayBean) message.obj;
            if (feedingRecordDayBean != null && feedingRecordDayBean.getCode() == 200 && feedingRecordDayBean.getData() != null && feedingRecordDayBean.getData().getTotal() > 0) {
                int temp = 0;
                double temp1 = 0;
                for (FeedingRecordDayBean.DataBean.ListBean t : feedingRecordDayBean.getData().getList()) {
                    // Each record's devicesCode field is overwritten with its formatted creation
                    // time.
                    t.setDevicesCode(Utils.transformTimestampToDate(t.getCreateTime(), 0));
                    if (t.getUseTime() <= 3600 + 30) {
                        temp += t.getPowerFlag();
                        // Each record's usage is capped by periodsOfTime before it is summed.
                        int time = periodsOfTime(t);
                        temp1 += time;
                    }
                }
                tv_device_t1_9.setText(temp + "");
                // Summed usage divided by 60 and rounded half up to one decimal, for example 5430
                // → 90.5.
                BigDecimal bd = new BigDecimal(temp1 / 60);
                float temp3 = bd.setScale(1, RoundingMode.HALF_UP).floatValue();
                tv_device_t1_8.setText(temp3 + "");
            }
        } else if (requestCode == 114) {
            // 114 acknowledges a device command; when the progress dialog is not already up and a
            // 202 marker is pending, the marker is cleared and no dialog is shown, otherwise the
            // progress dialog opens.
            if (!isProgressDialogShowing()) {
                if (!paramMap.isEmpty() && paramMap.containsKey("code")) {
                    int code = (int) paramMap.get("code");
                    if (code == 202) {//图片
                        paramMap.clear();
                        return;
                    }
                }
                showProgressDialog(getString(R.string.view_video_ap_45));
            }
            Log.i("TYPE_ApiMqttSendSetting", "TYPE_ApiMqttSendSetting");
        } else if (requestCode == 109) {
            CommonBean commonBean = (CommonBean) message.obj;
            if (commonBean != null && commonBean.getCode() == 200) {
                upData();
            } else {
                settingModifyTips(commonBean != null ? commonBean.getMessage() : null);
            }
        }
    }

    /**
     * Sends device command type to this device; open carries the enable, level, mode or security
     * value depending on the type, and any exception is logged and hides loading.
     */
    public void setType(int type, int open) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Types 255, 256 and 258 without a map are plain queries whose answers arrive as
            // mqttUpdateDevInfo events.
            if (type == 255) MQTTTools.sendCommand255(devicePresenter, myDeviceBean.getDeviceId());
            else if (type == 256)//投喂视频设置
                MQTTTools.sendCommand256(devicePresenter, myDeviceBean.getDeviceId(), null);
            else if (type == 258)//查询台灯状态
                MQTTTools.sendCommand258(devicePresenter, myDeviceBean.getDeviceId(), null);
            else if (type == 260) {//台灯开关
                // Lamp on/off: without a previous report, level defaults to 1; mode defaults to 1
                // when it is missing or outside 1 to 3.
                showLoading();
                map.put("code", 258);
                map.put("enable", open);
                map.put("level", mWebSocketBean == null ? 1 : mWebSocketBean.getLevel());
                map.put("mode", mWebSocketBean == null ||  mWebSocketBean.getMode() <= 0  || mWebSocketBean.getMode() > 3 ? 1 : mWebSocketBean.getMode());
                MQTTTools.sendCommand258(devicePresenter, myDeviceBean.getDeviceId(), map);
            }else if (type == 261) {//台灯亮度
                // Brightness and mode reuse the last report's other fields; both are reached only
                // while the lamp is shown as on, which means a report has set mWebSocketBean.
                showLoading();
                map.put("code", 258);
                map.put("level", open);
                map.put("enable", TextUtils.isEmpty(mWebSocketBean.getEnable()) || mWebSocketBean.getEnable().equals("0") ? 0 : 1);
                map.put("mode", mWebSocketBean.getMode());
                MQTTTools.sendCommand258(devicePresenter, myDeviceBean.getDeviceId(), map);
            }else if (type == 262) {//台灯模式
                showLoading();
                map.put("code", 258);
                map.put("mode", open);
                map.put("enable", TextUtils.isEmpty(mWebSocketBean.getEnable()) || mWebSocketBean.getEnable().equals("0") ? 0 : 1);
                map.put("level", mWebSocketBean.getLevel());
                MQTTTools.sendCommand258(devicePresenter, myDeviceBean.getDeviceId(), map);
            }else if (type == 202) {//安防功能设置
                // Open values 0 and 1 become realTimePicture; 3 and 4 become antiDisaAlarm, with 3
                // → 0 and 4 → 1; any other value sends only the code.
                map.put("code", type);
                if(open == 0 || open == 1)  map.put("realTimePicture", open);
                if(open == 3 || open == 4)  map.put("antiDisaAlarm", open == 3 ? 0 : 1);
                MQTTTools.sendCommand202(devicePresenter, myDeviceBean.getDeviceId(), map);
            }
            // Restart starts its timeout before sending, so a fast confirmation event still finds
            // the timer to stop.
            if (type == 299 ) {
                startRestartDeviceTimer();
                MQTTTools.sendCommand299(devicePresenter, myDeviceBean.getDeviceId());
            }

        } catch (Exception e) {
            // Loading is hidden so that a failed send does not leave the spinner up.
            Log.i(Config.X_SMART_HOME_TAG, e.getMessage());
            hideLoading();
        }
    }

    /**
     * The device configuration is reloaded on every resume, so returning from a child screen
     * refreshes the rows and the setting list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDeviceConfig();
    }

    private void getDeviceConfig() {
        // Creates the presenters if needed, shows the rows for the device type, sends the state
        // queries for that type, and ends with a setting list reload.
        if (deviceBean == null) return;
        if (devicePresenter == null) devicePresenter = new DevicePresenter(this);
        if (settingPresenter == null) settingPresenter = new SettingPresenter(this);
        String devTypeUp = deviceBean.getDevicesType().toUpperCase();

        // For desk lamps, the lamp state is queried and today's usage records are loaded; both the
        // lamp block and the common block are shown.
        if (ConfigDevice.isDeskLamp(devTypeUp)) {
            setType(258, 0);
            getRecordYYYYMMdd();
            ll_device_w1.setVisibility(View.VISIBLE);
            ll_device_t1.setVisibility(View.VISIBLE);
            tv_device_w1.setVisibility(View.VISIBLE);

        } else {
            ll_device_w1.setVisibility(View.VISIBLE);
            tv_device_w1.setVisibility(View.VISIBLE);
            ll_device_t1.setVisibility(View.GONE);
        }
        //判读是否为云存储设备
        if (ConfigDevice.isCloudStorageDevice(devTypeUp)) {
            rl_cloud_storage.setVisibility(View.VISIBLE);
            // Requests cloud storage status; the reply arrives as request code 203.
            settingPresenter.getDevCloudStorage("home.vendor.example", myDeviceBean.getDeviceId());
        } else rl_cloud_storage.setVisibility(View.GONE);
        //是否是投食设备
        if (ConfigDevice.isPotDevice(devTypeUp)) {
            // Feeder devices query their feed plan (255) and feed video (256), and the W9 family
            // also sends 202 with realTimePicture 0; only feeders show the restart button.
            rl_feed_settings.setVisibility(View.VISIBLE);
            rl_feed_video_settings.setVisibility(View.VISIBLE);
            setType(255, 0);
            setType(256, 0);
            if(isW9Dev()){
                setType(202, 0);
            }
            btnRestartDevice.setVisibility(View.VISIBLE);
        } else {
            rl_feed_settings.setVisibility(View.GONE);
            rl_feed_video_settings.setVisibility(View.GONE);
            btnRestartDevice.setVisibility(View.GONE);
        }
        // The setting list reply (108) fills the switches through upSetData.
        upData();
    }

    /**
     * Requests this device's records from local midnight today up to now, on one page of up to
     * 1000 entries; the reply arrives as request code 239.
     */
    private void getRecordYYYYMMdd() {
        if (devicePresenter == null) return;
        String current = Utils.getCurrentDate(false);
        // The current date string plus " 00:00:00" becomes the start of today as a timestamp.
        long startDate = Utils.formatDatesToTimestamp(current + " 00:00:00");
        VideoFileSearchBean searchBean = new VideoFileSearchBean();
        searchBean.setPageNum(1);
        searchBean.setPageSize(1000);
        searchBean.setStartDate(startDate);
        searchBean.setEndDate(System.currentTimeMillis());
        searchBean.setCondition(new VideoFileSearchBean.ConditionBean());
        searchBean.getCondition().setDevicesCode(deviceBean.getDevicesCode());
        searchBean.getCondition().setDevCode(deviceBean.getDevicesCode());

        devicePresenter.getRecordYYYYMMdd(Config.getToken(), searchBean);
    }

    /**
     * Requests the device's setting list; without a token, the literal "android" is sent in its
     * place, and the reply arrives as request code 108.
     */
    public void upData() {
        if (devicePresenter == null) devicePresenter = new DevicePresenter(this);
        devicePresenter.getSettingList(TextUtils.isEmpty(Config.getToken()) ? "android" : Config.getToken(), deviceBean.getDevicesCode());
    }


    /**
     * Applies each entry of the setting list to its row, matching on the setting type label;
     * within one entry only the first matching branch applies.
     */
    public void upSetData() {

        // Set when a WeChat push entry for this user exists, so that the follow status is queried
        // only then.
        boolean isGettingWxStatus = false;
        if (deviceSettingBean != null && deviceSettingBean.getData() != null) {
            for (DeviceSettingBean.DeviceDataBean deviceDataBean : deviceSettingBean.getData()) {
                // Push entries count only when they belong to the current user, as decided by
                // isManageSettingItem.
                boolean isManageSetItem = isManageSettingItem(deviceDataBean.getAppUserId());
                if (deviceDataBean.getSettingType().equals("app推送") && isManageSetItem) {
                    switch_push_setting.setChecked(deviceDataBean.isAlert());
                    pushId = deviceDataBean.getId();

                } else if (deviceDataBean.getSettingType().equals("微信推送") && isManageSetItem) {
                    wxPushId = deviceDataBean.getId();
                    switch_push_wx.setChecked(deviceDataBean.isAlert());
                    isGettingWxStatus = true;
                }
                else if (deviceDataBean.getSettingType().equals("低电提醒") &&   !ConfigDevice.isDeskLamp(deviceBean.getDevicesType())) {
                    // Low battery reminder: shown for every device type except desk lamps,
                    // regardless of owner.
                    rl_lighting_net.setVisibility(View.VISIBLE);
                    lowId=deviceDataBean.getId();
                    switch_lighting_net.setChecked(deviceDataBean.isAlert());

                }else if (deviceDataBean.getSettingType().equals("实时查看")
                        && (deviceDataBean.getAppUserId() == null && ConfigDevice.isDeviceTypeSettingItem(DeviceSettingTypeEnum.SettingType_real_time_display, deviceBean.getDevicesType()))) {
                    // Real-time viewing is taken only from the entry with no app user id, and only
                    // for types that support it; it sets the system mode label and sysId.
                    rl_sys_mode.setVisibility(View.VISIBLE);
                    isRealTimeViewing = deviceDataBean.isAlert();
                    if (deviceDataBean.isAlert()) {
                        tv_sys_mode_status.setText(getResources().getString( R.string.NAX_text_479));
                        // The tip flag comes from paramSettingModify; when it is set, turning
                        // real-time viewing on shows a tips dialog once and clears the flag.
                        if (isTipsSysAlert) {
                            isTipsSysAlert = false;
                            TipsDialog tipsDialog = new TipsDialog(this, null);
                            tipsDialog.show();
                            tipsDialog.setContext(getString( R.string.NAX_text_749), Gravity.CENTER);
                        }
                    } else {
                        tv_sys_mode_status.setText(getResources().getString( R.string.setTing_powerSavingMode));
                        // Turning it off shows a success toast but leaves the flag as it is.
                        if (isTipsSysAlert) showToast(getString( R.string.setTing_setSuccess));
                    }
                    sysId = deviceDataBean.getId();
                }  else if (deviceDataBean.getSettingType().equals("红外补光")
                        && (ConfigDevice.isDeviceTypeSettingItem(DeviceSettingTypeEnum.SettingType_infrared_fill_light, deviceBean.getDevicesType()))) {
                    // For the W9 family the label is left alone, because the 202 device report
                    // sets it from irLed instead.
                    rl_infrared_fill_light.setVisibility(View.VISIBLE);
                    if(!isW9Dev()){
                        if (deviceDataBean.isAlert()) {
                            tv_infrared_fill.setText(getResources().getString( R.string.NAX_text_415));
                        } else tv_infrared_fill.setText(getResources().getString( R.string.NAX_text_416));
                    }
                } else if (deviceDataBean.getSettingType().equals("移动预测")
                        && (ConfigDevice.isDeviceTypeSettingItem(DeviceSettingTypeEnum.SettingType_motion_detection, deviceBean.getDevicesType()))) {
                    if (deviceDataBean.isAlert()) {
                        tv_police_settings.setText(getResources().getString( R.string.NAX_text_415));
                    } else tv_police_settings.setText(getResources().getString( R.string.NAX_text_416));
                }else if (deviceDataBean.getSettingType().equals("脱落通知")
                        &&  (ConfigDevice.isDeviceTypeSettingItem(DeviceSettingTypeEnum.SettingType_forced_demolition_alarm,deviceBean.getDevicesType()))) {
                    // Tamper alarm entry: shows the row, sets the switch and records alarmId; the
                    // success toast shows once after a user change.
                    rl_lighting.setVisibility(View.VISIBLE);
                    switch_lighting.setChecked(deviceDataBean.isAlert());
                    alarmId=deviceDataBean.getId();
                    if(isTipsSysAlarm){
                        isTipsSysAlarm=false;
                        showToast(getString(R.string.setTing_setSuccess));
                    }
                }
            }
        }

        //有微信推送项时查询公众号关注状态
        if (isGettingWxStatus) {
            // Follow status is checked after the loop so that at most one request is sent per
            // reload.
            settingPresenter.checkSubCgi(Config.getToken());
        }
    }


    /**
     * Sends one setting update for paramSetId with the new value; the reply is request code 109.
     */
    private void paramSettingModify(String paramSetId, boolean param, String timeSetParam) {
        // The tip flags are recomputed on each call whenever both ids are known, so a later update
        // to another setting clears them.
        if (sysId != null && paramSetId != null) isTipsSysAlert = paramSetId.equals(sysId);
        if (alarmId != null && paramSetId != null) isTipsSysAlarm = paramSetId.equals(alarmId);
        // Posted to the UI thread because this is also called from Timer threads after a delayed
        // device command.
        runOnUiThread(this::showLoading);
        devicePresenter.settingModify(Config.getToken(), paramSetId,deviceBean.getDevicesCode(),
                "1", param, timeSetParam, null, null);
    }

    /**
     * Maps known server messages: not following the official account opens the follow dialog,
     * missing WeChat authorization shows a fixed toast, and any other non-empty text is shown as
     * is; null or empty shows nothing.
     */
    private void settingModifyTips(String msg) {
        if (msg == null) msg = "";
        if (msg.equals("未关注公众号")) {
            if (unWechatOfficeDialog == null) unWechatOfficeDialog = new UnWechatOfficeDialog(this, null);
            unWechatOfficeDialog.show();
        } else if (msg.equals("请先绑定微信授权登录")) {
            showToast(getString(R.string.NAX_text_728));
        } else if (!TextUtils.isEmpty(msg)) showToast(msg);
    }

    /**
     * Opens the system mode dialog preset to the current mode, read from the status label: 1 when
     * it shows the real-time text, otherwise 0.
     */
    private void showSysDialog() {
        int params = tv_sys_mode_status.getText().toString().equals(getString(R.string.NAX_text_479)) ? 1 : 0;
        sysModeDialog = new SetSysModeDialog(this, params);
        sysModeDialog.setOnConfirmListener(new SetSysModeDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int type) {
                showLoading();
                // On confirm, 202 with realTimePicture 1 or 0 goes to the device first, and the
                // matching sysId update follows one second later on a Timer thread.
                boolean p = type == 1;
                setType(202, type == 1 ? 1 : 0);
                // Marks the pending 202 command so that its 114 reply skips the progress dialog.
                paramMap.put("code", 202);
                Timer[] timerSysLights = {new Timer()};
                timerSysLights[0].schedule(new TimerTask() {
                    @Override
                    public void run() {
                        paramSettingModify(sysId, p, null);
                        timerSysLights[0].cancel();
                        timerSysLights[0] = null;
                    }
                }, 1000);
            }
        });
        sysModeDialog.show();
    }

    /**
     * Returns the usage seconds of one record, capped when its formatted creation time falls in
     * hour 0.
     */
    private int periodsOfTime(FeedingRecordDayBean.DataBean.ListBean time) {
        //转换此条记录的创建时间
        try {
            // Format mode 2 is expected to give three colon-separated numbers; any other shape, or
            // a parse failure, falls back to the full useTime.
            String currentTime = Utils.transformTimestampToDate(time.getCreateTime(), 2);
            String [] temporaryTime = currentTime.split(":");
            if(temporaryTime.length == 3){
                int hours = Integer.parseInt(temporaryTime[0]);
                int minutes = Integer.parseInt(temporaryTime[1]);
                int seconds = Integer.parseInt(temporaryTime[2]);
                if(hours < 1 ){
                    // Example: "00:12:30" gives 750 seconds, so a useTime of 900 returns 750,
                    // while a useTime of 600 returns 600.
                    int allSeconds = (minutes *60 )+ seconds;
                    if(time.getUseTime() > allSeconds )//且此条记录时间大于时，分，秒
                        return allSeconds;
                }
            }
        }catch (Exception ex){
        }
        //正常情况下记录的时间
        return time.getUseTime();
    }
    /**
     * Called from the Timer thread, so dismissing the dialog and showing the toast are posted to
     * the UI thread.
     */
    private void showRestartDeviceFailed(){
        runOnUiThread(()->{
            dismissProgressDialog();
            showToast(getString(R.string.NAX_text_741));
        });
    }

    /**
     * Starts a one-second timeout ticker for the restart command; an earlier timer is stopped
     * first, so only one runs at a time.
     */
    private void startRestartDeviceTimer(){
        if (restartDeviceTimer != null) stopRestartDeviceTimer();
        restartDeviceCount = 1;
        restartDeviceTimer = new Timer();
        restartDeviceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                restartDeviceCount++;
                // The counter starts at 1 and the first tick comes after one second, so it reaches
                // 10 on the ninth tick, about nine seconds after the start, unless a confirmation
                // event stops it first.
                if(restartDeviceCount >= 10){
                    showRestartDeviceFailed();
                    stopRestartDeviceTimer();
                }
            }
        }, 1000, 1000);
    }
    /**
     * Cancels and clears the restart timer; calling it when no timer exists does nothing.
     */
    private void stopRestartDeviceTimer(){
        if(restartDeviceTimer != null){
            restartDeviceTimer.cancel();
            restartDeviceTimer = null;
        }
    }
    /**
     * Matches the W9, W9C, W10 and W10C types, compared in upper case.
     */
    private boolean isW9Dev(){
        String devTypeUp = deviceBean.getDevicesType().toUpperCase();
       return devTypeUp.equals("W9") || devTypeUp.equals("W9C") || devTypeUp.equals("W10") || devTypeUp.equals("W10C") ;
    }
    /**
     * Rounds the bar value up to the next multiple of 10 with a minimum of 10: 0 → 10, 37 → 40, 40
     * → 40, 95 → 100.
     */
    private void updateSeekBarProgress(int progress, SeekBar seekBar) {
        int p = 10;
        if (progress > 10) {
            p = 20;
            if (progress > 20) {
                p = 30;
                if (progress > 30) {
                    p = 40;
                    if (progress > 40) {
                        p = 50;
                        if (progress > 50) {
                            p = 60;
                            if (progress > 60) {
                                p = 70;
                                if (progress > 70) {
                                    p = 80;
                                    if (progress > 80) {
                                        p = 90;
                                        if (progress > 90) p = 100;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The percentage label is formatted with the snapped value.
        tv_device_t1_1.setText(String.format(getString(R.string.NAX_text_492), p));
        // The snapped value maps to itself, so the listener call this triggers settles without
        // changing it again.
        seekBar.setProgress(p);
        Drawable thumb = seek_bar_t1.getProgressDrawable();
        // The track's alpha follows the value, for example 40 → (int)(40 * 2.55) = 102, and 100 →
        // 255.
        if (thumb != null) thumb.setAlpha((int) (p * 2.55));
    }

}
