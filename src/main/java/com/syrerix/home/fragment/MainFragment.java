/*
 * Home screen for the current smart device. It loads the user's device list, picks one device to
 * show, and switches the action tiles, battery, unread badge and online indicator to match that
 * device's type. Requests go out through the presenters from upData and initDevice, and results
 * come back by numeric "what" code to onHttpSuccess and onHttpError. EventBus events on the main
 * thread push live status, playback, Bluetooth and ad changes, and screens started through
 * launcher report back by result code. A BLE scan raises a bottom dialog for nearby devices with
 * known name prefixes, and a per-second Timer shows the device offline if no status arrives in
 * time.
 */
package com.syrerix.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrerix.home.R;
import com.syrerix.home.activity.BaseActivity;
import com.syrerix.home.activity.CloudStorageActivity;
import com.syrerix.home.activity.CloudStoragePurchaseActivity;
import com.syrerix.home.activity.DeviceAllActivity;
import com.syrerix.home.activity.DeviceTypeSelectionActivity;
import com.syrerix.home.activity.FeedingPlanActivity;
import com.syrerix.home.activity.FeedingRecordActivity;
import com.syrerix.home.activity.MessageActivity;
import com.syrerix.home.activity.MessageCenterActivity;
import com.syrerix.home.activity.NetworkSelectionActivity;
import com.syrerix.home.activity.ScanActivity;
import com.syrerix.home.activity.SettingsActivity;
import com.syrerix.home.activity.SharingMessageActivity;
import com.syrerix.home.activity.UdpDeviceActivity;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CloudStorageBean;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DevServiceDaysBean;
import com.syrerix.home.bean.MessageContentBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.DeviceSettingDataBean;
import com.syrerix.home.bean.DeviceUnShowAdBean;
import com.syrerix.home.bean.DeviceVersionBean;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.bean.VideoFileSearchBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.listener.NaxIncentiveAdListener;
import com.syrerix.home.common.listener.OnFragmentVisibilityChangeListener;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.util.AdpAdMainUtil;
import com.syrerix.home.common.util.AdpFeedUtil;
import com.syrerix.home.common.util.DeviceImageUtils;
import com.syrerix.home.common.util.DeviceShowUtil;
import com.syrerix.home.common.util.ExecutorManager;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.PermissionsUtil;
import com.syrerix.home.common.util.ScreeUtils;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.dialog.FeedingNumberDialog;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.dialog.TipHomeDeviceDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.PointsPresenter;
import com.syrerix.home.presenter.SettingPresenter;
import com.syrerix.spinkit.SpinKitView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView binds the views and initListener creates the presenters and the launcher; upData does
 * nothing while presenter is still null, so a reload only takes effect once initListener has run.
 */
public class MainFragment extends BaseFragment
        implements View.OnClickListener, OnFragmentVisibilityChangeListener, NaxIncentiveAdListener {

    private DevicePresenter presenter;
    private SettingPresenter settingPresenter;
    private PointsPresenter pointsPresenter;
    private SyrerixSdkUtil syrerixSdkUtil;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    private String token;
    /**
     * Set by the nax_isVisible, nax_closeBluetooth and nax_initBluetooth1 events. While it is
     * false, most navigation taps are ignored, initNativeExpressAD passes show=false, and the BLE
     * device dialog is not raised.
     */
    public boolean isVisible = true;
    /**
     * Tab index taken from the nax_setResume event; ads are shown and the BLE dialog is raised
     * only while it is 0.
     */
    public int positionIndex = 0;
    private DeviceShowUtil deviceShowUtil;
    /**
     * mDeviceBean is the device on screen and is read by almost every click handler.
     * playDeviceBean is the last device passed to play, reused when record-audio permission comes
     * back granted under request 12.
     */
    private DeviceListBean.DeviceDataBean mDeviceBean, playDeviceBean;
    /**
     * Code of the chosen device, also persisted under "deviceCode" so a later load can pick the
     * same device again.
     */
    private String deviceCode;
    /**
     * List from the previous load, kept so initBanner can spot newly added devices; null after an
     * empty load.
     */
    private List<DeviceListBean.DeviceDataBean> deviceList;
    private TipHomeDeviceDialog tipHomeDeviceDialog;
    /**
     * Package-private because BluetoothPermissionListener cancels it directly.
     */
    TipHomeCommonDialog tipHomeCommonDialog;
    private FeedingNumberDialog feedingNumberDialog;
    private AdpFeedUtil adpFeedUtil;

    private boolean isAdView = false;

    private RelativeLayout noDeviceRL;
    private LinearLayout deviceListRL;
    private TextView tv_device_name, batteryPercent, lan_device_online_text;
    private ImageView battery, iv_device_img, lan_device_online, iv_device_setting, iv_main_press, iv_main_press_arrow;
    private SpinKitView skv_loading;
    private TextView tv_msg_num, tv_msg_num_5, tv_msg_num_8, tv_line_1, tv_line_2, tv_line_4, tv_line_5, tv_line_6,
            tv_line_cloud_storage, tv_main_press, tv_ad_gone;

    private ImageView menu_notification;

    /**
     * onlineStatusTimer is the running countdown, and onlineStatusTimerNumber is its remaining
     * ticks, decremented on the Timer thread.
     */
    private Timer onlineStatusTimer;
    private int onlineStatusTimerNumber = 0;
    private LinearLayout ll_item1, ll_item3, ll_item4, ll_item6, ll_item7, ll_cloud_storage;
    private RelativeLayout ll_item2, ll_item5, ll_item8, rl_main_press;

    /**
     * One launcher starts nearly every screen opened here, so their results all arrive in the
     * callback set up in initListener.
     */
    ActivityResultLauncher launcher;

    private FrameLayout adContent;

    private TextView tv_all_device;

    /**
     * Newest unread share message from response 220; its JSON content supplies the extras when the
     * share banner is tapped.
     */
    private MessageRecordBean.RecordBean.RecordItemBean recordItemBean;
    private DeviceRemarkBean remarkBean;
    /**
     * Banner type now shown, 1 to 3 as in the constants below; 0 until a banner has been queued.
     */
    private int MAIN_PRESS_TYPE = 0;
    private final int MAIN_PRESS_TYPE_notice = 1;
    private final int MAIN_PRESS_TYPE_share_msg = 2;
    private final int MAIN_PRESS_TYPE_device_offline = 3;
    /**
     * Active banner types, used as a set: each key maps to itself, so queuing a type twice keeps a
     * single entry.
     */
    private final Map mainPressTypeMap = new HashMap();

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_new_main;
    }

    @Override
    public void onVisible() {
        setColorBar(R.color.main_top_blue, this);
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void initData() {
        noDeviceRL = findView(R.id.no_device);
        deviceListRL = findView(R.id.device_list);
        swipeRefreshLayout = findView(R.id.swipeRefreshLayout);
        nestedScrollView = findView(R.id.scrollView);

        adContent = findView(R.id.adContent);

        initNativeExpressAD();

        findView(R.id.menu_option).setOnClickListener(this);
        findView(R.id.insert_device).setOnClickListener(this);
        // Token read from preferences under "tocket" and used for the device-list, share and alert
        // searches; other requests read Config.getToken() instead.
        token = SharedPreUtil.getString("tocket", "");

        setColorBar(R.color.main_top_blue);

        swipeRefreshLayout.setOnRefreshListener(this::upData);

        // Pull-to-refresh may start only when the nested scroll view is at its top; otherwise a
        // downward drag inside the content would trigger a reload.
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> nestedScrollView.canScrollVertically(-1));

        // The spinner starts at once; onHttpSuccess and onHttpError stop it on every response,
        // whatever its code.
        swipeRefreshLayout.setRefreshing(true);
        // pointsPresenter comes from initListener; if it does not exist yet, the ad-source and
        // refresh-date requests are skipped.
        if (pointsPresenter != null) {
            pointsPresenter.getUnShowAdBatch(Config.getToken());
            pointsPresenter.getRefreshDate(Config.getToken());
        }
        upData();
    }

    @SuppressLint("SetTextI18n")
    private void initBanner(List<DeviceListBean.DeviceDataBean> deviceList) {

        SharedPreUtil.saveString(mActivity, "adpUnShowState", "1");
        DeviceListBean.DeviceDataBean device = null;

        // An empty or null list also clears the remembered list, so the next non-empty load has no
        // baseline to compare against.
        if (deviceList == null || deviceList.isEmpty()) {
            noDeviceRL.setVisibility(View.VISIBLE);
            deviceListRL.setVisibility(View.GONE);
            this.deviceList = null;
        } else {
            noDeviceRL.setVisibility(View.GONE);
            deviceListRL.setVisibility(View.VISIBLE);

            // Sorts the passed list in place, newest createTime first, so index 0 is the fallback
            // choice below.
            deviceList.sort((device1, device2) -> device2.getCreateTime().compareTo(device1.getCreateTime()));

            deviceCode = SharedPreUtil.getString("deviceCode", "");
            Log.e(Config.X_SMART_HOME_TAG, "this dc :" + deviceCode);
            // The saved code is bypassed while a QR scan result is pending, so a newly shared
            // device can be picked instead.
            if (!deviceCode.isEmpty() && !Config.isScanQRCodeRes()) {
                for (DeviceListBean.DeviceDataBean deviceData : deviceList) {
                    if (deviceData.getDevicesCode().equals(deviceCode)) {
                        device = deviceData;
                        break;
                    }
                }
            } else {
                // Pick the first device that was not in the previously loaded list
                if (this.deviceList != null && !this.deviceList.isEmpty()) {
                    for (DeviceListBean.DeviceDataBean deviceData : deviceList) {
                        // Example: previous codes A and B, new list C, A, B; C is the first code
                        // absent from the old list, so C is chosen.
                        if (getDisplayDevice(deviceData)) {
                            device = deviceData;
                            break;
                        }
                    }
                }
                // The scan flag is cleared here, so later loads go back to choosing by the saved
                // code.
                if (Config.isScanQRCodeRes()) {
                    Config.setIsScanQRCodeRes(false);
                }
            }

            // Assigned only after the search above, because getDisplayDevice must still see the
            // old list.
            this.deviceList = deviceList;

            if (!deviceList.isEmpty()) {

                // Becomes true if the batch of any device in the list is marked as not showing
                // ads.
                boolean unShowAd = false;
                for (DeviceListBean.DeviceDataBean d : deviceList) {
                    if (Config.getUnShowAdpState(mActivity, d.getDevicesBatch())) {
                        unShowAd = true;
                    }
                }

                // Ads stay closed when the global state is "0" or any device opted out. Otherwise
                // an ad is requested, unless the BLE device dialog is open: then the method
                // returns early, and initDevice and getUserServiceDays are skipped on this load.
                if (Config.getUnShowAdpState(mActivity).equals("0") || unShowAd) {
                    if (tv_ad_gone != null) {
                        tv_ad_gone.setVisibility(View.GONE);
                    }
                    AdpAdMainUtil.Build().closeAd();
                } else {
                    if (tipHomeDeviceDialog != null && tipHomeDeviceDialog.isShowing()) {
                        return;
                    }
                    initNativeExpressAD();
                }
            }

            // Covers a saved code that no longer matches any device and a pass with no new device
            // found.
            if (device == null && !deviceList.isEmpty()) {
                device = deviceList.get(0);
            }

            initDevice(device);

            // Reads mDeviceBean, which initDevice has just set.
            getUserServiceDays();
        }

    }

    // A device counts as new when it is not in the previously loaded list
    private boolean getDisplayDevice(DeviceListBean.DeviceDataBean deviceBean) {
        // Only called while this.deviceList is non-null and still holds the previous load.
        for (DeviceListBean.DeviceDataBean deviceData : deviceList) {
            if (deviceData.getDevicesCode().equals(deviceBean.getDevicesCode())) {
                return false;
            }
        }
        return true;
    }

    private void initNativeExpressAD() {
        // Shows only when the fragment is visible, on tab 0 and the BLE device dialog is not open;
        // the call is made either way, with this flag.
        boolean show = isVisible && positionIndex == 0
                && (tipHomeDeviceDialog == null || !tipHomeDeviceDialog.isShowing());
        AdpAdMainUtil.Build().showCacheOrRequest(mActivity, "1", adContent, this, show, true);
    }

    @Override
    public void initView() {
        // Guarded because EventBus rejects a second registration of the same subscriber when the
        // view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tv_all_device = findView(R.id.tv_all_device);
        tv_device_name = findView(R.id.tv_device_name);
        lan_device_online_text = findView(R.id.lan_device_online_text);
        batteryPercent = findView(R.id.batteryPercent);
        tv_msg_num = findView(R.id.tv_msg_num);
        tv_msg_num_5 = findView(R.id.tv_msg_num_5);
        tv_msg_num_8 = findView(R.id.tv_msg_num_8);
        ll_item1 = findView(R.id.ll_item1);
        ll_item2 = findView(R.id.ll_item2);
        ll_item3 = findView(R.id.ll_item3);
        ll_item4 = findView(R.id.ll_item4);
        ll_item5 = findView(R.id.ll_item5);
        ll_item6 = findView(R.id.ll_item6);
        ll_item7 = findView(R.id.ll_item7);
        ll_item8 = findView(R.id.ll_item8);
        ll_cloud_storage = findView(R.id.ll_cloud_storage);
        tv_line_1 = findView(R.id.tv_line_1);
        tv_line_2 = findView(R.id.tv_line_2);
        tv_line_4 = findView(R.id.tv_line_4);
        tv_line_5 = findView(R.id.tv_line_5);
        tv_line_6 = findView(R.id.tv_line_6);
        tv_line_cloud_storage = findView(R.id.tv_line_cloud_storage);
        iv_device_img = findView(R.id.iv_device_img);
        iv_device_setting = findView(R.id.iv_device_setting);
        lan_device_online = findView(R.id.lan_device_online);
        battery = findView(R.id.battery);
        menu_notification = findView(R.id.menu_notification);
        skv_loading = findView(R.id.skv_loading);
        tv_main_press = findView(R.id.tv_main_press);

        iv_main_press = findView(R.id.iv_main_press);
        rl_main_press = findView(R.id.rl_main_press);
        iv_main_press_arrow = findView(R.id.iv_main_press_arrow);
        tv_ad_gone = findView(R.id.tv_ad_gone);

    }

    @Override
    public void initListener() {

        PermissionsUtil.showPostNotificationPermission(mActivity);

        // Every later launcher.launch call depends on this registration, so it must happen before
        // the first click or play.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),

                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.i(Config.X_SMART_HOME_TAG + "_reco_xx", result.getResultCode() + "");

                        // RESULT_OK from any launched screen reloads everything through upData.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            upData();
                        } else if (result.getResultCode() == 115) {
                            // Result 115 returns a device as JSON, and it is shown directly
                            // without a reload.
                            String str = result.getData().getStringExtra("deviceBean");

                            initDevice(GsonUtil.get().fromJson(str, DeviceListBean.DeviceDataBean.class));
                        } else if (result.getResultCode() == 116) {
                            goToMessageC();
                        } else if (result.getResultCode() == 117) {
                            openAddDevice();
                        } else if (result.getResultCode() == 120) {
                            // Result 120 updates the remark of the current device in memory, only
                            // when the codes match and the device already has a non-empty remark;
                            // the name on screen is left as is.
                            String code = result.getData().getStringExtra("deviceCode");
                            String remark = result.getData().getStringExtra("remark");
                            if (TextUtils.isEmpty(code)) return;
                            if (TextUtils.isEmpty(remark)) return;

                            if (mDeviceBean != null && mDeviceBean.getDevicesCode() != null && !TextUtils.isEmpty(mDeviceBean.getRemark())) {
                                if (mDeviceBean.getDevicesCode().equals(code)) {
                                    mDeviceBean.setRemark(remark);
                                }
                            }
                        }
                    }
                });
        presenter = new DevicePresenter(this);
        settingPresenter = new SettingPresenter(this);
        pointsPresenter = new PointsPresenter(this);
        if (syrerixSdkUtil == null) {
            syrerixSdkUtil = new SyrerixSdkUtil();
        }
        if (deviceShowUtil == null) {
            deviceShowUtil = new DeviceShowUtil();
            deviceShowUtil.DeviceShow(30L);
        }
        tv_all_device.setOnClickListener(this);
        iv_device_setting.setOnClickListener(this);
        ll_item1.setOnClickListener(this);
        ll_item2.setOnClickListener(this);
        ll_item3.setOnClickListener(this);
        ll_item4.setOnClickListener(this);
        ll_item5.setOnClickListener(this);
        ll_item6.setOnClickListener(this);
        ll_item7.setOnClickListener(this);
        ll_item8.setOnClickListener(this);
        ll_cloud_storage.setOnClickListener(this);
        menu_notification.setOnClickListener(this);

        tv_main_press.setOnClickListener(this);
        rl_main_press.setOnClickListener(this);
        iv_main_press.setOnClickListener(this);
        findView(R.id.rlMainPressIvWrap).setOnClickListener(this);
        tv_ad_gone.setOnClickListener(this);

        tv_ad_gone.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.getInt("result_type") == 1) {
                    String scanResult = bundle.getString("result_data");
                    scanWriteOff(scanResult);
                } else {
                    ToastUtil.show(mActivity, getString(R.string.scan) + ": " + getString(R.string.messageLog_CountlessData));
                }
            }
        }
    }

    private void scanWriteOff(String shareCode) {
        // The response arrives as what 154: success reloads with the saved code cleared, and
        // errors map known messages to toasts.
        presenter.shareDevices(token, shareCode);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    public void initDevice(DeviceListBean.DeviceDataBean deviceBean) {
        mDeviceBean = deviceBean;
        SharedPreUtil.saveString(mActivity, "deviceCode", deviceBean.getDevicesCode());
        String name = ConfigDevice.internationalXSmartName(deviceBean.getDevicesName(), deviceBean.getDevicesType(), mActivity);
        deviceBean.setDevicesName(name);
        tv_device_name.setText(name);
        setDeviceBattery(deviceBean.getBattery());

        // All badges are hidden first, so a device without unread alerts does not keep the
        // previous device's count.
        tv_msg_num.setVisibility(View.GONE);
        tv_msg_num_5.setVisibility(View.GONE);
        tv_msg_num_8.setVisibility(View.GONE);
        if (deviceBean.getUnReadNum() != null) {
            if (deviceBean.getUnReadNum().getAlert() > 0) {
                tv_msg_num.setVisibility(View.VISIBLE);
                tv_msg_num_5.setVisibility(View.VISIBLE);
                tv_msg_num_8.setVisibility(View.VISIBLE);
                // Example: 150 alerts show "99+" and 7 show "7"; 0 or a null count leaves the
                // badges hidden.
                if (deviceBean.getUnReadNum().getAlert() > 99) {
                    tv_msg_num.setText("99+");
                    tv_msg_num_5.setText("99+");
                    tv_msg_num_8.setText("99+");
                } else {
                    tv_msg_num.setText("" + deviceBean.getUnReadNum().getAlert());
                    tv_msg_num_5.setText("" + deviceBean.getUnReadNum().getAlert());
                    tv_msg_num_8.setText("" + deviceBean.getUnReadNum().getAlert());
                }
            }
        }

        // Three layouts: pot devices, type T1, and all other types; the checks run in that order.
        if (ConfigDevice.isPotDevice(deviceBean.getDevicesType().toUpperCase())) {
            ll_item1.setVisibility(View.GONE);
            ll_item2.setVisibility(View.GONE);
            ll_item3.setVisibility(View.GONE);
            ll_item4.setVisibility(View.VISIBLE);
            ll_item5.setVisibility(View.VISIBLE);
            ll_item6.setVisibility(View.VISIBLE);
            ll_item7.setVisibility(View.VISIBLE);
            ll_item8.setVisibility(View.GONE);
            iv_device_setting.setVisibility(View.VISIBLE);
            tv_line_1.setVisibility(View.GONE);
            tv_line_2.setVisibility(View.GONE);
            tv_line_4.setVisibility(View.VISIBLE);
            tv_line_5.setVisibility(View.VISIBLE);
            tv_line_6.setVisibility(View.VISIBLE);
        } else if (deviceBean.getDevicesType().equals("T1")) {
            ll_item1.setVisibility(View.VISIBLE);
            ll_item2.setVisibility(View.GONE);
            ll_item3.setVisibility(View.VISIBLE);
            ll_item4.setVisibility(View.GONE);
            ll_item5.setVisibility(View.GONE);
            ll_item6.setVisibility(View.GONE);
            ll_item7.setVisibility(View.GONE);
            ll_item8.setVisibility(View.VISIBLE);
            iv_device_setting.setVisibility(View.GONE);
            tv_line_1.setVisibility(View.VISIBLE);
            tv_line_2.setVisibility(View.VISIBLE);
            tv_line_4.setVisibility(View.GONE);
            tv_line_5.setVisibility(View.GONE);
            tv_line_6.setVisibility(View.GONE);

        } else {
            ll_item1.setVisibility(View.VISIBLE);
            ll_item2.setVisibility(View.VISIBLE);
            ll_item3.setVisibility(View.VISIBLE);
            ll_item4.setVisibility(View.GONE);
            ll_item5.setVisibility(View.GONE);
            ll_item6.setVisibility(View.GONE);
            ll_item7.setVisibility(View.GONE);
            ll_item8.setVisibility(View.GONE);
            iv_device_setting.setVisibility(View.GONE);
            tv_line_1.setVisibility(View.VISIBLE);
            tv_line_2.setVisibility(View.VISIBLE);
            tv_line_4.setVisibility(View.GONE);
            tv_line_5.setVisibility(View.GONE);
            tv_line_6.setVisibility(View.GONE);

        }

        // The cloud-storage tile is decided separately from the layout above.
        if (ConfigDevice.isCloudStorageDevice(deviceBean.getDevicesType())) {
            ll_cloud_storage.setVisibility(View.VISIBLE);
            tv_line_cloud_storage.setVisibility(View.VISIBLE);
        } else {
            ll_cloud_storage.setVisibility(View.GONE);
            tv_line_cloud_storage.setVisibility(View.GONE);
        }

        iv_device_img.setImageDrawable(mActivity.getDrawable(DeviceImageUtils.getImgByType(deviceBean.getDevicesType().toLowerCase(), 1)));

        // The settings response (what 120) may later show tile 1 or 4 again, or hide them.
        if (ConfigDevice.isLowDevice(deviceBean.getDevicesCode())) {
            getDeviceOnlineStatus(deviceBean);
            getSetting(deviceBean);
        } else {
            lan_device_online.setVisibility(View.GONE);
            lan_device_online_text.setText(getString(R.string.NAX_text_716) + ": ");
            ll_item1.setVisibility(View.GONE);
            ll_item4.setVisibility(View.GONE);
            skv_loading.setVisibility(View.GONE);
        }

    }

    private void getDeviceOnlineStatus(DeviceListBean.DeviceDataBean deviceBean) {
        // The countdown starts before the command goes out, so a late or missing reply always
        // meets a running timer; upDeviceOnline stops it.
        startOnlineStatusTimer();
        if (presenter != null) {
            MQTTTools.sendCommand249(presenter, deviceBean.getDevicesCode());
        }
    }

    @SuppressLint("SetTextI18n")
    private void setDeviceBattery(int power) {
        if (mDeviceBean.getDevicesType().equals("T1")) {
            batteryPercent.setVisibility(View.GONE);
            battery.setVisibility(View.GONE);
        } else {
            if (power > 100) {
                power = 100;
            }
            batteryPercent.setText(power + "%");
            batteryPercent.setVisibility(View.VISIBLE);
            battery.setVisibility(View.VISIBLE);
            if (power == 100) {
                battery.setImageResource(R.mipmap.battery_100);
            } else if (power >= 80) {
                battery.setImageResource(R.mipmap.battery_80);
            } else if (power >= 60) {
                battery.setImageResource(R.mipmap.battery_60);
            } else if (power >= 30) {
                battery.setImageResource(R.mipmap.battery_40);
            } else if (power >= 10) {
                battery.setImageResource(R.mipmap.battery_20);
            } else if (power > 0) {
                battery.setImageResource(R.mipmap.battery_0);
            } else {
                battery.setVisibility(View.GONE);
                batteryPercent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v, int position) {
        switch (v.getId()) {
            case R.id.menu_option:
                showPopupWindow(findView(R.id.menu_option));
                break;
            case R.id.insert_device:
                openAddDevice();
                break;
            case R.id.menu_notification:
                if (!isVisible) {
                    return;
                }
                goToMessageC();
                break;
            case R.id.rl_main_press:
            case R.id.tv_main_press:

                // MAIN_PRESS_TYPE 1 opens notification settings and 2 opens the sharing screen;
                // each first drops its type so the next queued banner shows. Type 3, offline, has
                // no tap action.
                if (MAIN_PRESS_TYPE == MAIN_PRESS_TYPE_notice) {
                    removeMainPressType(MAIN_PRESS_TYPE_notice);
                    Config.openNotificationSettings(mActivity);
                }
                if (MAIN_PRESS_TYPE == MAIN_PRESS_TYPE_share_msg) {
                    removeMainPressType(MAIN_PRESS_TYPE_share_msg);
                    Intent intent = new Intent(mActivity, SharingMessageActivity.class);
                    try {
                        // The share content is JSON with userName, shareCode and devicesType; if
                        // parsing fails, empty extras are sent and the screen still opens.
                        JSONObject jsonObject = new JSONObject(recordItemBean.getContent());
                        intent.putExtra("userName", jsonObject.getString("userName"));
                        intent.putExtra("shareCode", jsonObject.getString("shareCode"));
                        intent.putExtra("deviceType", jsonObject.getString("devicesType"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        intent.putExtra("userName", "");
                        intent.putExtra("shareCode", "");
                        intent.putExtra("deviceType", "");
                    }
                    launcher.launch(intent);
                }

                break;
            case R.id.iv_main_press:
            case R.id.rlMainPressIvWrap:
                // Dismisses the banner type now shown; removeMainPressType brings up the next
                // queued type, if any.
                removeMainPressType(MAIN_PRESS_TYPE);
                break;
            case R.id.tv_ad_gone:
                if (tv_ad_gone.getVisibility() == View.VISIBLE) {
                    tv_ad_gone.setVisibility(View.GONE);
                    closeAd();
                }
                break;
            case R.id.iv_device_setting:
                if (Config.notDoubleChick()) {
                    if (!isVisible) {
                        return;
                    }
                    Intent intent = new Intent(mActivity, SettingsActivity.class);
                    intent.putExtra("deviceBean", mDeviceBean);
                    launcher.launch(intent);
                }
                break;
            case R.id.ll_item1:
            case R.id.ll_item4:
                // Live view needs record-audio permission and an online device. The selected state
                // of lan_device_online is the online flag, set in upDeviceOnline.
                if (!Config.checkRecord(mActivity)) {
                    showAudioPermissionDialogTip();
                    return;
                }
                if (!lan_device_online.isSelected()) {
                    ToastUtil.show(mActivity, getResources().getString(R.string.native_devOffline));
                    return;
                }
                if (Config.notDoubleChick()) {
                    play(mDeviceBean, 2);
                }
                break;
            case R.id.tv_all_device:
                Intent intent = new Intent(mActivity, DeviceAllActivity.class);
                // Passes the current device as JSON, and whether unread alerts exist, which
                // response 228 marks on menu_notification.
                intent.putExtra("data", GsonUtil.get().toJson(mDeviceBean));
                intent.putExtra("isAlert", menu_notification.isSelected());
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(mActivity, R.anim.fade_in,
                        R.anim.fade_out);
                launcher.launch(intent, options);
                break;
            case R.id.ll_item2:
            case R.id.ll_item5:
            case R.id.ll_item8:
                if (!isVisible) {
                    return;
                }
                // Pot devices open feeding records; all others open the message list.
                if (ConfigDevice.isPotDevice(mDeviceBean.getDevicesType().toUpperCase())) {
                    Intent intent1 = new Intent(mActivity, FeedingRecordActivity.class);
                    intent1.putExtra("device", mDeviceBean);
                    launcher.launch(intent1);
                } else {
                    MessageActivity.start(mActivity, mDeviceBean);
                }
                break;
            case R.id.ll_item3:
                if (Config.notDoubleChick()) {
                    if (!isVisible) {
                        return;
                    }
                    Intent settingIntent = new Intent(mActivity, SettingsActivity.class);
                    settingIntent.putExtra("deviceBean", mDeviceBean);
                    launcher.launch(settingIntent);
                }
                break;
            case R.id.ll_item6:
                showPickerDialog(0);
                break;
            case R.id.ll_item7:
                if (!isVisible) {
                    return;
                }
                Intent intentFeedingPlan = new Intent(mActivity, FeedingPlanActivity.class);
                intentFeedingPlan.putExtra("device", mDeviceBean);
                launcher.launch(intentFeedingPlan);
                break;
            case R.id.ll_cloud_storage:
                if (settingPresenter == null) {
                    settingPresenter = new SettingPresenter(this);
                }
                showLoading();
                // Response 203 opens either the cloud-storage screen or the purchase screen,
                // depending on isOpen.
                settingPresenter.getDevCloudStorage("app.vendor.example", mDeviceBean.getId());
                break;
        }
    }

    private void showPickerDialog(int type) {
        // Built once and cached, so the device type it was created with stays fixed, while the
        // code sent is read from mDeviceBean when an item is picked. The value is parsed as an int
        // for MQTT command 251, and a non-numeric value throws.
        if (feedingNumberDialog == null) {
            feedingNumberDialog = new FeedingNumberDialog(mActivity, new FeedingNumberDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String text, String value) {
                    MQTTTools.sendCommand251(presenter, mDeviceBean.getDevicesCode(), Integer.parseInt(value));
                }
            }, mDeviceBean.getDevicesType());
        }
        feedingNumberDialog.show();
    }

    private void getUserServiceDays() {
        // Response 227 stores the day count in Config.userServiceDays, at least 1, then calls
        // setAlertRecordAllRead.
        if (presenter != null) {
            presenter.getDevServiceDays(Config.getToken(), mDeviceBean.getDevicesCode());
        }
    }

    private void setAlertRecordAllRead() {
        if (presenter != null) {
            VideoFileSearchBean searchBean = new VideoFileSearchBean();
            long currentTimestamp = Utils.getCurrentTimestamp();
            searchBean.setPageNum(1);
            searchBean.setPageSize(1);
            searchBean.setCondition(new VideoFileSearchBean.ConditionBean());
            searchBean.getCondition().setDevicesCode(mDeviceBean.getDevicesCode());
            searchBean.getCondition().setAlertType("\u95e8\u94c3\u901a\u77e5");
            searchBean.getCondition().setRecordType("alert");
            // End date is now minus the service days in ms; for 7 days, 7 × 86,400,000 =
            // 604,800,000 ms before now. The long literal keeps the product from overflowing int.
            searchBean.setEndDate(currentTimestamp - Config.userServiceDays * 86400000L);
            presenter.alertRecordAllRead(Config.getToken(), searchBean);
        }
    }

    private void queryAlertRecordAllRead() {
        // Looks for one unread record of a fixed alert type up to now; response 220 stores it and
        // queues banner type 2. Needs settingPresenter from initListener.
        VideoFileSearchBean searchBean = new VideoFileSearchBean();
        searchBean.setCondition(new VideoFileSearchBean.ConditionBean());
        VideoFileSearchBean.ConditionBean conditionBean = searchBean.getCondition();
        long currentTimestamp = Utils.getCurrentTimestamp();
        conditionBean.setIsRead("0");
        conditionBean.setAlertType("\u5206\u4eab\u6d88\u606f");
        searchBean.setPageNum(1);
        searchBean.setPageSize(1);
        searchBean.setEndDate(currentTimestamp);
        searchBean.setCondition(conditionBean);
        settingPresenter.alertRecordSearch(token, searchBean);
    }

    public void goToScanQRCode() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, ScanActivity.class);
        intent.putExtra("com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME", "R.style.XQRCodeTheme_Custom");
        // Request code 1 is the one onActivityResult checks for the scan result.
        startActivityForResult(intent, 1);
    }

    public void goToMessageC() {
        Intent intent = new Intent(mActivity, MessageCenterActivity.class);
        intent.putExtra("messageType", "alarmMessage");
        // Result 116 from other screens also comes back through here via the launcher callback.
        launcher.launch(intent);
    }

    private void showPopupWindow(View view) {
        // Inflated with a null parent, so the popup's own WRAP_CONTENT size applies.
        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.menu_popwindow, null);

        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view, ScreeUtils.dpToPx(10), ScreeUtils.dpToPx(5));

        // Consumes touches on the popup background so they do not fall through; the two rows still
        // get their clicks.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        popupView.findViewById(R.id.rl_add_device).setOnClickListener(view1 -> {
            openAddDevice();
            popupWindow.dismiss();
        });

        popupView.findViewById(R.id.rl_scan_qr_code).setOnClickListener(view12 -> {
            popupWindow.dismiss();
            // Without camera permission, openPermission(20) shows a tip whose right button goes
            // straight to the scanner.
            if (Config.checkCamera(mActivity)) {
                goToScanQRCode();

            } else {
                openPermission(20);
            }
        });

    }

    private void openAddDevice() {
        if (mActivity == null) return;
        // addType 1 opens the device type selection screen in searchDevice.
        searchDevice(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("MissingPermission")
    public void EventBus(@NonNull AnyEventType event) {
        if (event.getObj() == null) return;
        String eventId = event.getCmd();
        switch (eventId) {
            case "nax_initLocation":

                initLocation(1);
                break;
            case "event_mqttUpdateDevStatus":
                WebSocketBean webSocketBean = (WebSocketBean) event.getObj();
                // MQTT status counts only for the current device: status 0 queues the offline
                // banner, and any other value clears it.
                if (webSocketBean.getDevice() != null && mDeviceBean != null) {
                    if (mDeviceBean.getDevicesCode() != null && webSocketBean.getDevice().equals(mDeviceBean.getDevicesCode())) {
                        upDeviceOnline(webSocketBean.getStatus());
                        if (webSocketBean.getStatus() == 0) {
                            upMainPress(MAIN_PRESS_TYPE_device_offline);
                        } else {
                            removeMainPressType(MAIN_PRESS_TYPE_device_offline);
                        }
                    }

                }
                break;
            case "event_mqttUpdateDevInfo":
                WebSocketBean webSocketBean1 = (WebSocketBean) event.getObj();
                // Any info message for the current device counts as online; battery is refreshed
                // only for types W1, W9 and W9C.
                if (webSocketBean1.getDevicesCode() != null && mDeviceBean != null) {
                    if (mDeviceBean.getDevicesCode() != null
                            && webSocketBean1.getDevicesCode().equals(mDeviceBean.getDevicesCode())) {
                        upDeviceOnline(1);
                        if (mDeviceBean.getDevicesType().equalsIgnoreCase("W1")
                                || mDeviceBean.getDevicesType().equalsIgnoreCase("W9")
                                || mDeviceBean.getDevicesType().equalsIgnoreCase("W9C")) {
                            setDeviceBattery(webSocketBean1.getDevPower());
                        }
                    }

                }
                break;
            case "up_message":
                setResume();
                break;
            case "nax_play":
                play((DeviceListBean.DeviceDataBean) event.getObj(), 5);
                break;
            case "event_adp_bluetooth_update":
                int type = event.msg_id;

                // msg_id 0 requests the ad again; msg_id 1 closes the device dialog when the
                // stored Bluetooth state is not "1".
                if (type == 0) {
                    initNativeExpressAD();
                } else if (type == 1) {
                    if (!Config.getBluetoothState().equals("1")) {
                        if (tipHomeDeviceDialog != null && tipHomeDeviceDialog.isShowing()) {
                            tipHomeDeviceDialog.dismiss();
                        }
                    }
                }

                break;
            case "nax_closeBluetooth":
                // Hiding also stops the BLE scan, so no device dialog is raised while hidden.
                isVisible = false;
                closeBluetooth();
                break;
            case "nax_initBluetooth1":
                isVisible = true;
                initBluetooth();
                setResume();
                break;
            case "nax_setResume":
                // Payload is parsed as the tab index; a non-numeric value throws
                // NumberFormatException.
                positionIndex = Integer.parseInt(event.getObj().toString());
                upAd();
                setResume();
                break;
            case "nax_isVisible":
                isVisible = (boolean) event.getObj();
                break;
            case "nax_initBluetooth":
                initBluetooth();
                break;
            case "permissionsResult":
                checkPermissionsResult(event.msg_id, (int[]) event.obj);
                break;
            case "event_device_update":
                // The new code is persisted first, so the reload in initBanner selects it.
                deviceCode = (String) event.getObj();
                SharedPreUtil.saveString(mActivity, "deviceCode", deviceCode);
                upData();
                break;
            case "event_adp_update":
                if (tipHomeDeviceDialog != null && tipHomeDeviceDialog.isShowing()) {
                    return;
                }
                // Skipped while no activity is counted as started.
                if (BaseActivity.activityCount < 1) {
                    return;
                }
                initNativeExpressAD();
                break;
            case "event_delDevTime":
                Log.i(Config.X_SMART_HOME_TAG, "DEVID-->" + event.getObj().toString());
                // Only flags the deletion. setResume later calls getDevTime, and both its success
                // and its error (what 233) lead to delDevTime.
                Config.cancelDeviceTime = true;
                Config.cancelDeviceId = event.getObj().toString();
                break;
        }
    }

    public void getDevTime() {
        // The presenter is recreated if initListener has not run, because this can be reached from
        // setResume.
        if (presenter == null) {
            presenter = new DevicePresenter(this);
        }
        presenter.getDevTime(Config.getToken(), Config.cancelDeviceId.toLowerCase());
    }

    public void delDevTime() {
        if (presenter == null) {
            presenter = new DevicePresenter(this);
        }
        presenter.delDevTime(Config.getToken(), Config.cancelDeviceId.toLowerCase());

    }

    /**
     * Shared by onRequestPermissionsResult and the permissionsResult event, and reads only the
     * first grant result. Code 118: -1 is PERMISSION_DENIED, so either result leads to a fresh
     * camera check. Code 12 replays play with playDeviceBean, and code 13 opens the add-device
     * flow.
     */
    private void checkPermissionsResult(int msgId, @NonNull int[] permissions) {
        if (msgId == 118) {
            if (permissions[0] == PackageManager.PERMISSION_GRANTED || permissions[0] == -1) {
                if (Config.checkCamera(mActivity)) {
                    goToScanQRCode();
                } else {
                    openPermission(20);
                }
            }
        } else if (msgId == 12) {
            if (permissions[0] == PackageManager.PERMISSION_GRANTED) {
                play(playDeviceBean, 2);
            } else {
                showToast(getString(R.string.NAX_text_718));
            }
        } else if (msgId == 13) {
            if (permissions[0] == PackageManager.PERMISSION_GRANTED) {
                openAddDevice();
            } else {
                showToast(getString(R.string.NAX_text_718));
            }
        }
    }

    public void setActivity(Activity activity) {
        // Fills mActivity only when it is missing; an existing activity is never replaced.
        if (mActivity == null) {
            Log.i("MainFragment", "mActivity is null reset activity -- " + activity);
            mActivity = (BaseActivity) activity;
        }
    }

    public void checkNotificationPermission() {
        // Queues notice banner type 1 on each resume while notifications are not allowed.
        if (!PermissionsUtil.checkNotificationPermission(mActivity)) {
            upMainPress(MAIN_PRESS_TYPE_notice);
        }
    }

    public void closeAd() {
        AdpAdMainUtil.Build().closeAd();
    }

    public void upAd() {
        // Unlike initNativeExpressAD, this uses the started-activity count instead of isVisible,
        // and passes false as the last flag.
        boolean show = BaseActivity.activityCount <= 1 && positionIndex == 0
                && (tipHomeDeviceDialog == null || !tipHomeDeviceDialog.isShowing());
        AdpAdMainUtil.Build().showCacheOrRequest(mActivity, "1", adContent, this, show, false);
    }

    public void setResume() {
        Log.i("MainFragment", "onResume");
        if (mActivity != null) {
            // Skips the reload while a scan result is pending; onHttpSuccess or onHttpError for
            // the share request clears that flag.
            if (!Config.isScanQRCodeRes()) {
                upData();
            }
            Log.i(Config.X_SMART_HOME_TAG, "cancelDeviceTime:" + Config.cancelDeviceTime);
            if (Config.cancelDeviceTime) {
                Config.cancelDeviceTime = false;
                getDevTime();
            }
        }
    }

    public void upData() {
        // Does nothing until initListener has created presenter. It resets the online indicator to
        // "connecting", clears the offline banner, then requests the device list, unread doorbell
        // alerts, and the share-message check; results arrive in onHttpSuccess.
        if (presenter != null) {
            skv_loading.setVisibility(View.VISIBLE);
            lan_device_online.setVisibility(View.GONE);
            lan_device_online_text.setVisibility(View.VISIBLE);
            lan_device_online_text.setText(getString(R.string.index_connecting));

            lan_device_online.setSelected(false);

            presenter.getDevicesListByType(token, "");
            VideoFileSearchBean searchBeean = new VideoFileSearchBean();
            searchBeean.setPageSize(3);
            searchBeean.setPageNum(1);
            // The window starts three days before today's midnight: 3 × 24 × 3600 × 1000 =
            // 259,200,000 ms, which still fits in int.
            searchBeean.setStartDate(
                    Utils.formatDatesToTimestamp(Utils.getCurrentDate(false) + " 00:00:00") - 3 * 24 * 3600 * 1000);
            searchBeean.setEndDate(System.currentTimeMillis());

            VideoFileSearchBean.ConditionBean conditionBean1 = new VideoFileSearchBean.ConditionBean();
            conditionBean1.setIsRead("0");
            conditionBean1.setRecordType("alert");
            conditionBean1.setAlertType("\u95e8\u94c3\u901a\u77e5");
            searchBeean.setCondition(conditionBean1);
            removeMainPressType(MAIN_PRESS_TYPE_device_offline);
            presenter.alertRecordSearchUnRead(token, searchBeean);

            queryAlertRecordAllRead();
        }
    }

    public void upDeviceOnline(int status) {
        // Guarded by isAdded because EventBus and the Timer path can call this after the fragment
        // is detached.
        if (isAdded()) {
            stopOnlineStatusTimer();
            // Devices that already show the fixed label set in initDevice keep it; only the
            // spinner is hidden.
            if (!lan_device_online_text.getText().toString().contains(getString(R.string.NAX_text_716))) {
                lan_device_online.setVisibility(View.VISIBLE);
                lan_device_online_text.setVisibility(View.VISIBLE);
                lan_device_online_text.setText(getString(status == 1 ? R.string.index_InternetOnline
                        : R.string.index_devOffline));
                lan_device_online.setSelected(status == 1);
            }
            skv_loading.setVisibility(View.GONE);
        }
    }

    // Counts down 15 seconds; without an online report in that time the device is shown offline
    private void startOnlineStatusTimer() {
        // Any earlier countdown is cancelled first, so only one timer runs at a time.
        stopOnlineStatusTimer();
        onlineStatusTimerNumber = 15;
        final Timer timer = new Timer();
        onlineStatusTimer = timer;
        // First run at 0 ms, then every 1 s: ticks count 15 down to 0, and the sixteenth tick,
        // about 15 s in, cancels and reports offline.
        onlineStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (onlineStatusTimerNumber > 0) {
                    onlineStatusTimerNumber--;
                } else {
                    timer.cancel();
                    updateDeviceOffline(timer);
                }
            }
        }, 0L, 1000L);
    }

    private void stopOnlineStatusTimer() {
        if (onlineStatusTimer != null) {
            onlineStatusTimer.cancel();
            onlineStatusTimer = null;
        }
    }

    private void updateDeviceOffline(Timer timer) {
        if (mActivity != null) {
            // Timer callbacks run off the UI thread, so the view update is posted to it; if the
            // field was replaced or cleared meanwhile, the identity check drops this stale timer.
            mActivity.runOnUiThread(() -> {
                // Only the countdown that is still current reports offline.
                if (onlineStatusTimer == timer) {
                    upDeviceOnline(0);
                }
            });
        }
    }

    private void upMainPress(int type) {
        mainPressTypeMap.put(type, type);
        upMainPress();
    }

    /**
     * Priority is share (2), then notice (1), then offline (3); for example {1, 3} shows the
     * notice. An empty map changes nothing, so MAIN_PRESS_TYPE keeps its last value.
     */
    private void upMainPress() {
        if (mainPressTypeMap.containsKey(2)) {
            rl_main_press.setVisibility(View.VISIBLE);
            MAIN_PRESS_TYPE = 2;
            tv_main_press.setText(R.string.NAX_text_603);
            iv_main_press_arrow.setVisibility(View.VISIBLE);
        } else if (mainPressTypeMap.containsKey(1)) {
            rl_main_press.setVisibility(View.VISIBLE);
            MAIN_PRESS_TYPE = 1;
            tv_main_press.setText(R.string.NAX_text_602);
            iv_main_press_arrow.setVisibility(View.VISIBLE);
        } else if (mainPressTypeMap.containsKey(3)) {
            rl_main_press.setVisibility(View.VISIBLE);
            tv_main_press.setText(R.string.NAX_text_604);
            iv_main_press_arrow.setVisibility(View.GONE);
            MAIN_PRESS_TYPE = 3;
        }
    }

    private void removeMainPressType(int type) {
        // The banner is hidden before recomputing, so it comes back only if another type is still
        // queued.
        mainPressTypeMap.remove(type);
        rl_main_press.setVisibility(View.GONE);
        upMainPress();
    }

    private void getSetting(DeviceListBean.DeviceDataBean deviceBean) {
        // Asks for one setting by a fixed name; the reply is response 120.
        presenter.getSettingByUser(Config.getToken(), deviceBean.getDevicesCode(), "\u5b9e\u65f6\u67e5\u770b");

    }

    public void initLocation(int iniType) {
        // Requests the ad only with location permission and initType 1.
        if (Config.checkLocation(mActivity)) {
            if (iniType == 1) {
                initNativeExpressAD();
            }
        }
    }

    /**
     * Acts only while the app is in the foreground and Config.isGoToNewActivity() returns true.
     * Type 2 is a user-opened live view that first needs record-audio permission. Type 5 is opened
     * from an alert with udpType 1 and, when the device carries a message id, reports that alert
     * as answered.
     */
    public void play(DeviceListBean.DeviceDataBean deviceDataBean, int playType) {
        this.playDeviceBean = deviceDataBean;
        if (MyApp.isForeground() && Config.isGoToNewActivity()) {
            if (playType == 2) {
                if (!Config.checkRecord(mActivity)) {
                    showAudioPermissionDialogTip();
                    return;
                }
                Intent intent = new Intent(mActivity, UdpDeviceActivity.class);
                intent.putExtra("data", GsonUtil.get().toJson(playDeviceBean));
                launcher.launch(intent);

            } else if (playType == 5) {
                Intent intent = new Intent(mActivity, UdpDeviceActivity.class);
                intent.putExtra("data", GsonUtil.get().toJson(playDeviceBean));
                intent.putExtra("udpType", 1);
                launcher.launch(intent);
                if (playDeviceBean.getMsgId() != null) {
                    presenter.alertRecordAnswerRecord(token, playDeviceBean.getMsgId());
                }
            }

        }
    }

    @Override
    public void onHttpError(int what, String errorMsg, Object obj) {
        super.onHttpError(what, errorMsg, obj);
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        // 154 comes from sharing by code: the pending scan flag is cleared and fixed server
        // messages are mapped to localized toasts.
        if (what == 154) {
            Config.setIsScanQRCodeRes(false);
            if (!TextUtils.isEmpty(errorMsg)) {
                if (errorMsg.equals("\u8be5\u5206\u4eab\u5df2\u5931\u6548")) {
                    showToast(getString(R.string.NAX_text_478));
                } else if (errorMsg.equals("\u8bbe\u5907\u5df2\u5b58\u5728")) {
                    showToast(getString(R.string.NAX_text_750));
                } else if (errorMsg.equals("\u8bbe\u5907\u6ca1\u6709\u7ba1\u7406\u5458")) {
                    showToast(getString(R.string.NAX_text_751));
                } else {
                    showToast(errorMsg);
                }
            }
        } else if (what == 101) {
            // A failed device list hides the whole online indicator along with the spinner.
            Config.setIsScanQRCodeRes(false);
            lan_device_online.setVisibility(View.GONE);
            skv_loading.setVisibility(View.GONE);
            lan_device_online_text.setVisibility(View.GONE);
        } else if (what == 233) {
            // An error from the device-time lookup still goes on to the deletion.
            delDevTime();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onHttpSuccess(int what, Message msg) {
        super.onHttpSuccess(what, msg);
        // Loading and pull-to-refresh are cleared for every success, before the code is checked.
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        if (what == 101) {

            DeviceListBean deviceListBean = (DeviceListBean) msg.obj;
            if (deviceListBean != null && deviceListBean.getCode() == 200) {
                initBanner(deviceListBean.getData());
            } else {
                ToastUtil.show(mActivity, getString(R.string.NAX_text_155));
            }
        } else if (what == 102) {
            CommonBean bean = (CommonBean) msg.obj;
            if (bean != null && bean.getCode() == 200) {
                // The saved code is cleared, so the next load falls back to new-device or newest
                // selection.
                SharedPreUtil.saveString(mActivity, "deviceCode", "");
                upData();
            } else {
                ToastUtil.show(mActivity, getString(R.string.NAX_text_150));
            }
        } else if (what == 154) {
            showToast(getString(R.string.ADD_successfully));
            SharedPreUtil.saveString(mActivity, "deviceCode", "");
            upData();
        } else if (what == 227) {
            // Example: a reply of 0 becomes 1, so the read-marking window is at least one day.
            Config.userServiceDays = Math.max(((DevServiceDaysBean) msg.obj).getData(), 1);
            setAlertRecordAllRead();
        } else if (what == 114) {
            CommonBean commonBean = (CommonBean) msg.obj;

        } else if (what == 120) {
            DeviceSettingDataBean settingDataBean = (DeviceSettingDataBean) msg.obj;
            if (settingDataBean != null && settingDataBean.getCode() == 200 && settingDataBean.getData() != null) {
                // With alerting on for this type, the live-view tile of its layout returns (4 for
                // pot devices, 1 for others). Otherwise, with a valid body, the indicator gets the
                // fixed label; every path that does not return hides tiles 1 and 4.
                if (ConfigDevice.isAlertDevice(settingDataBean.getData().getIsAlert(),
                        mDeviceBean.getDevicesType().toUpperCase())) {
                    if (ConfigDevice.isPotDevice(mDeviceBean.getDevicesType().toUpperCase())) {
                        ll_item4.setVisibility(View.VISIBLE);
                    } else {
                        ll_item1.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                lan_device_online.setVisibility(View.GONE);
                skv_loading.setVisibility(View.GONE);
                lan_device_online_text.setText(getString(R.string.NAX_text_716) + ": ");
            }
            ll_item1.setVisibility(View.GONE);
            ll_item4.setVisibility(View.GONE);
        } else if (what == 250) {
            DeviceVersionBean bean = (DeviceVersionBean) msg.obj;
            if (bean != null && bean.getCode() == 200 && bean.getData() != null) {
                if (adpFeedUtil == null) {
                    adpFeedUtil = new AdpFeedUtil();
                }
                adpFeedUtil.adpCancel();
                // Restarts the feed-ad refresh with the parsed interval; a non-numeric value
                // throws.
                adpFeedUtil.runAdp(Integer.parseInt(bean.getData().getRefreshDate()));
            }
        } else if (what == 228) {
            MessageRecordBean messageRecordBean = (MessageRecordBean) msg.obj;
            // Marks the bell when any unread alert exists. A doorbell-type record with one of the
            // fixed titles and under 30 s old, corrected by Config.diffTimestamp, opens the call
            // screen for a device built from the record.
            if (messageRecordBean != null && messageRecordBean.getCode() == 200
                    && messageRecordBean.getData() != null && !messageRecordBean.getData().getList().isEmpty()) {
                menu_notification.setSelected(true);
                // The stored image is read before the new one is saved, so the comparison below
                // sees the previous value. Example: stored a.jpg, new b.jpg: the call opens and
                // b.jpg is stored, so the same record arriving again is skipped.
                String devicesImg = SharedPreUtil.getString("DevicesImg", "");

                MessageRecordBean.RecordBean.RecordItemBean recordItemBean = messageRecordBean.getData().getList()
                        .get(0);
                if (recordItemBean.getAlertType().equals("\u95e8\u94c3\u901a\u77e5")) {
                    if (recordItemBean.getTitle().equals("\u6709\u4eba\u5728\u95e8\u524d\u6309\u94c3")
                            || recordItemBean.getTitle().equals("\u6709\u4eba\u5728\u95e8\u524d\u9017\u7559")
                            || recordItemBean.getTitle().equals("\u6709\u4eba\u547c\u53eb")
                            || recordItemBean.getTitle().contains("\u6709\u52a8\u9759")) {
                        long differTime = System.currentTimeMillis() - recordItemBean.getCreateTime()
                                + Config.diffTimestamp;
                        if (differTime < 30 * 1000) {
                            DeviceListBean.DeviceDataBean device = new DeviceListBean.DeviceDataBean();
                            device.setDevicesCode(recordItemBean.getDevicesCode());
                            device.setDevicesName(recordItemBean.getDevicesName());
                            device.setDevicesType(recordItemBean.getDevicesType());
                            device.setDeleteFlag(recordItemBean.getTitle());
                            device.setCreateTime("" + recordItemBean.getCreateTime());
                            if (recordItemBean.getContent() != null) {
                                MessageContentBean deviceImgBean = GsonUtil.get().fromJson(recordItemBean.getContent(),
                                        MessageContentBean.class);
                                if (deviceImgBean.getImg().length > 0) {
                                    device.setDevicesImg(deviceImgBean.getImg()[0]);
                                    SharedPreUtil.saveString(mActivity, "DevicesImg", deviceImgBean.getImg()[0]);
                                }

                            }
                            if (!devicesImg.equals(device.getDevicesImg())) {
                                device.setMsgId(recordItemBean.getId());
                                play(device, 5);

                            }
                        }

                    }
                }
            } else {
                menu_notification.setSelected(false);
            }
        } else if (what == 220) {
            MessageRecordBean messageRecordBean = (MessageRecordBean) msg.obj;
            // An empty list leaves any existing share banner as it is.
            if (messageRecordBean.getData() != null) {
                if (messageRecordBean.getData().getList() == null || messageRecordBean.getData().getList().isEmpty())
                    return;
                recordItemBean = messageRecordBean.getData().getList().get(0);
                upMainPress(MAIN_PRESS_TYPE_share_msg);
            }
        } else if (what == 233) {
            delDevTime();
        } else if (what == 203) {
            CloudStorageBean bean = (CloudStorageBean) msg.obj;
            if (bean != null && bean.getCode() == 200) {
                CloudStorageBean.CloudBean bean1 = bean.getData();
                Intent intent = new Intent();
                if (bean1.getIsOpen() == 1) {
                    intent.putExtra("device", mDeviceBean);
                    intent.setClass(mActivity, CloudStorageActivity.class);
                } else {
                    intent.putExtra("device", mDeviceBean);
                    intent.setClass(mActivity, CloudStoragePurchaseActivity.class);
                }
                launcher.launch(intent);
            } else {
                showToast(getString(R.string.NAX_text_155));
            }
        } else if (what == 264) {
            DeviceUnShowAdBean deviceUnShowAdBean = (DeviceUnShowAdBean) msg.obj;
            // Ignored unless the body is valid and lists at least one source.
            if (deviceUnShowAdBean == null || deviceUnShowAdBean.getCode() != 200
                    || deviceUnShowAdBean.getData() == null || deviceUnShowAdBean.getData().isEmpty()) return;
            SharedPreUtil.saveUnShowAdSource(mActivity, deviceUnShowAdBean);
        }
    }

    @Override
    public void onIncentiveAdResult(Object result) {
        // Result 6 reveals the close-ad text; any non-null result must be an Integer.
        if (result == null) {
            return;
        }
        if ((Integer) result == 6) {
            if (tv_ad_gone != null) {
                tv_ad_gone.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Fragment-level permission results go through the same handler as the permissionsResult
        // event.
        checkPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the cached or new ad only with at most one started activity, on tab 0, and while
        // the device dialog is not open.
        if (BaseActivity.activityCount <= 1 && positionIndex == 0) {
            if (tipHomeDeviceDialog == null || !tipHomeDeviceDialog.isShowing()) {
                AdpAdMainUtil.Build().showCacheOrRequest(mActivity, "1", adContent, this, true, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNotificationPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so no offline update reaches views that no longer exist.
        stopOnlineStatusTimer();
        Log.i(Config.X_SMART_HOME_TAG, "MainFragment \u9500\u6bc1view");
        AdpAdMainUtil.Build().Destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (tipHomeCommonDialog != null) {
            tipHomeCommonDialog.dismiss();
        }
        tipHomeCommonDialog = null;
        if (feedingNumberDialog != null) {
            feedingNumberDialog.dismiss();
        }
        tipHomeCommonDialog = null;
        closeBluetooth();
        Log.i(Config.X_SMART_HOME_TAG, "MainFragment \u9500\u6bc1");
    }

    public void searchDevice(int numType) {
        // addType 1 opens device type selection and any other value opens network selection; the
        // BLE dialog passes 3, 4 or 5.
        Intent intent = new Intent(mActivity, NetworkSelectionActivity.class);
        if (numType == 1) {
            intent = new Intent(mActivity, DeviceTypeSelectionActivity.class);
        }
        intent.putExtra("addType", numType);
        launcher.launch(intent);
    }

    private void showAudioPermissionDialogTip() {
        // Replaces any tip dialog on screen. The right button requests RECORD_AUDIO with code 12,
        // which checkPermissionsResult answers by replaying play.
        if (mActivity == null) return;
        if (tipHomeCommonDialog != null && tipHomeCommonDialog.isShowing()) {
            tipHomeCommonDialog.dismiss();
            tipHomeCommonDialog = null;
        }
        tipHomeCommonDialog = new TipHomeCommonDialog(mActivity, "25");
        tipHomeCommonDialog.show();
        Window window = tipHomeCommonDialog.getWindow();
        Objects.requireNonNull(window);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height.
        window.setLayout(-1, -2);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String tagWhat) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String tagWhat) {
                if (mActivity == null || mActivity.isFinishing()) return;
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{android.Manifest.permission.RECORD_AUDIO}, 12);
            }
        });
    }

    /**
     * Tag 25: cancel reloads and the right button closes. Tag 20: the right button opens the
     * scanner, and any other tag's cancel closes the dialog.
     */
    private void openPermission(final int tag) {
        tipHomeCommonDialog = new TipHomeCommonDialog(mActivity, tag + "");
        tipHomeCommonDialog.show();
        Window window = tipHomeCommonDialog.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(-1, -2);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String tagWhat) {
                if (tag == 25) {
                    upData();
                } else {
                    tipHomeCommonDialog.cancel();
                }
            }

            @Override
            public void clickRight(String tagWhat) {
                if (tag == 25) {
                    tipHomeCommonDialog.cancel();
                } else if (tag == 20) {
                    goToScanQRCode();
                }
            }
        });
    }

    /**
     * Package-private so BluetoothPermissionListener can read it; initBluetooth fills it lazily
     * with the default adapter.
     */
    BluetoothAdapter bluetoothAdapter;

    @SuppressLint("MissingPermission")
    public void closeBluetooth() {
        if (mActivity == null) return;
        // The scan is stopped on an executor thread, not the caller's.
        ExecutorManager.getInstance().request(() -> {
            if (Config.checkBluetooth(mActivity) && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        });
    }

    @SuppressLint("MissingPermission")
    public void initBluetooth() {
        if (mActivity == null) return;

        if (Config.checkBluetooth(mActivity)) {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }

        }
    }

    /**
     * UI work from scan results is posted with runOnUiThread; nothing is shown unless the matching
     * permission is granted.
     */
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {

            if (mActivity == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(mActivity,
                        android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(mActivity,
                        android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // Any exception inside the callback is swallowed, so a bad scan record only drops that
            // result.
            try {

                String nickname = null;
                if (device != null && device.getName() != null && !device.getName().isEmpty()) {
                    nickname = device.getName();
                } else {
                    // Without a usable device name, the name comes from the scan record through
                    // Config.getBluetoothName.
                    nickname = Config.getBluetoothName(bytes);
                }
                // Only names starting with one of the five listed prefixes raise the dialog.
                if (nickname != null && !nickname.isEmpty()
                        && (nickname.startsWith("XiaoFang")
                        || nickname.startsWith("Smart-Doorbell")
                        || nickname.startsWith("PotDavice")
                        || nickname.startsWith("Lamp")
                        || nickname.startsWith("PetDevice"))) {

                    String finalNickname = nickname;

                    mActivity.runOnUiThread(new Runnable() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void run() {
                            // The dialog needs Config.notBlueToothChick() to be true, a visible
                            // tab 0, no dialog already open, location permission, and a name not
                            // dismissed before.
                            if (Config.notBlueToothChick()) {
                                if (isVisible && positionIndex == 0) {
                                    if (tipHomeDeviceDialog != null && tipHomeDeviceDialog.isShowing())
                                        return;

                                    if (!Config.checkLocation(mActivity)) return;
                                    LogUtil.e("FragmentHome  " + finalNickname);
                                    if (deviceShowUtil != null && deviceShowUtil.isDuplicate(finalNickname)) {
                                        return;
                                    }
                                    // The ad and its close text are removed before the bottom
                                    // dialog appears.
                                    closeAd();
                                    if (tv_ad_gone != null) {
                                        tv_ad_gone.setVisibility(View.GONE);
                                    }

                                    tipHomeDeviceDialog = new TipHomeDeviceDialog(mActivity, finalNickname);
                                    tipHomeDeviceDialog.show();
                                    Window window = tipHomeDeviceDialog.getWindow();
                                    Objects.requireNonNull(window);
                                    window.setLayout(-1, -2);
                                    tipHomeDeviceDialog.getWindow().setGravity(Gravity.BOTTOM);
                                    tipHomeDeviceDialog.getWindow()
                                            .setBackgroundDrawableResource(android.R.color.transparent);
                                    tipHomeDeviceDialog.setCanceledOnTouchOutside(false);
                                    tipHomeDeviceDialog.setListener(new TipHomeDeviceDialog.ITipDialogListener() {

                                        @Override
                                        public void clickCancel() {
                                            initNativeExpressAD();
                                            if (deviceShowUtil != null) {
                                                deviceShowUtil.addDuplicate(finalNickname);
                                            }
                                        }

                                        @Override
                                        public void clickRight() {
                                            // Reads device.getName(), not the nickname, so a
                                            // device named only through its scan record makes this
                                            // button return without action.
                                            if (TextUtils.isEmpty(device.getName())) return;

                                            // Pot and pet names open search type 4, Lamp opens 5,
                                            // and everything else opens 3.
                                            if (device.getName().startsWith("PotDavice")
                                                    || device.getName().startsWith("PetDevice")) {
                                                searchDevice(4);
                                            } else if(device.getName().startsWith("Lamp")){
                                                searchDevice(5);
                                            } else {
                                                searchDevice(3);
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    });

                }
            } catch (Exception e) {
            }

        }
    };
}
