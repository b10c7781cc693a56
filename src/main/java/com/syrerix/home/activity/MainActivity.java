/*
 * Runs the app's three-tab home screen, a ViewPager holding a main, an album and a mine fragment
 * driven by a bottom bar, and the app-wide work that runs while it is open. The init methods wire
 * the tabs, open the WebSocket, consume a pending ext-info string saved in preferences, show
 * first-run permission prompts and start Wi-Fi monitoring. EventBus commands and HTTP success
 * callbacks come back here, and most of them are forwarded to the main fragment through
 * setMainActionMethod, which turns an action index into an EventBus event. Doorbell alerts that
 * arrive while the app is in the background are held in tempDeviceDataBean and replayed by
 * onResume if they are still under 30 seconds old, with Config.diffTimestamp correcting the local
 * clock against server time.
 */
package com.syrerix.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.syrerix.home.R;
import com.syrerix.home.adapter.MainFragmentPagerAdapter;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.MessageContentBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.ServerCurDateBean;
import com.syrerix.home.bean.VersionUpdateBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.util.FeedingPlanUtils;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.ScreenLockedUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.SystemUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.common.util.WebSocketUtil;
import com.syrerix.home.common.util.WifiStateUtil;
import com.syrerix.home.common.view.FloatView;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.dialog.TipHomePermissionDialog;
import com.syrerix.home.dialog.VersionUpdateDialog;
import com.syrerix.home.fragment.AlbumFragment;
import com.syrerix.home.fragment.MainFragment;
import com.syrerix.home.fragment.MineFragment;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.home.presenter.PointsPresenter;
import com.syrerix.home.presenter.SettingPresenter;
import com.syrerix.home.wxapi.WxUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Describe 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bottom-bar tabs; each is expected to hold an icon view as child 0 and a TextView as child 1,
     * which initNavigationBar relies on.
     */
    private LinearLayout ll_item1, ll_item2, ll_item3;
    /**
     * Banner shown while the event_wifi_update handler finds no network connection.
     */
    private TextView tv_no_net;
    private ViewPager viewPager;
    /**
     * Index of the selected tab; it starts at -1 so the first setSelection(0) from initView is not
     * swallowed by the same-index guard.
     */
    private int position = -1;
    private PointsPresenter presenter;
    private AlbumFragment albumFragment;
    private MainFragment mainFragment;
    private MineFragment mineFragment;
    private ConnectivityManager connectivityManager;   //网络管理器
    /**
     * Page list in tab order (0 main, 1 album, 2 mine); setSelection casts fragments.get(1) to
     * AlbumFragment, so this order must be kept.
     */
    private List<Fragment> fragments;

    private TipHomePermissionDialog tipHomePermissionDialog;
    /**
     * Time of the last back press that showed the exit toast, compared against a 2000 ms window in
     * onKeyDown.
     */
    private long mExitTime;
    private VersionUpdateDialog versionUpdateDialog;
    /**
     * Latest version-check result; while it has no data, every onResume asks the server again.
     */
    private VersionUpdateBean versionUpdateBean;
    private SettingPresenter settingPresenter;
    private DevicePresenter devicePresenter;
    /**
     * Public so other code can reach the shared socket; connectWebSocket creates it lazily and
     * onDestroy unregisters it.
     */
    public WebSocketUtil webSocketUtil;

    public WifiStateUtil wifiStateUtil;
    private MainFragmentPagerAdapter pagerAdapter;

    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Parsed ext-info kept after handleWechatExtInfo so the case 373 branch of onHttpSuccess can
     * read createTime and content from it when the answer-record reply arrives.
     */
    JSONObject jsonExtInfo;
    /**
     * Single launcher for the Bluetooth-enable request and the location settings screen; its
     * callback refreshes the permission dialog when the user returns.
     */
    private ActivityResultLauncher launcher;

    private BluetoothAdapter bluetoothAdapter;
    private String cid;
    private FloatView floatView;
    private boolean isPause;
    /**
     * Doorbell alert that came in while the app was not in the foreground; onResume replays it
     * once if it is still fresh, otherwise drops it.
     */
    private DeviceListBean.DeviceDataBean tempDeviceDataBean;
    /**
     * Set false by the event_wifi_scan event and back to true when a launched activity returns
     * result code 112.
     */
    public boolean isMain = true;

    /**
     * Builds the socket URL from Config.WEBSOCKET_URL and the token stored under "tocket" (empty
     * string if none), then connects unless the socket is already in status 1. It is called from
     * initData and again whenever Wi-Fi reports a usable network.
     */
    public void connectWebSocket() {
        String url = Config.WEBSOCKET_URL + "?token=" + SharedPreUtil.getString("tocket", "");
        if (webSocketUtil == null) {
            webSocketUtil = new WebSocketUtil();
        }

        // Status 1 means a connection is already active or under way, so initSocket is not run
        // again on the same instance.
        if (webSocketUtil.status == 1) {
            return;
        }

        webSocketUtil.initSocket(url);
    }

    /**
     * Ordering matters here: the result launcher is registered during init because AndroidX only
     * allows registerForActivityResult before the activity reaches STARTED, and the dialogs and
     * launcherEnableBtIntent launch it later.
     */
    @Override
    public void initData() {
        connectWebSocket();

        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Result code 112 is the only one that restores isMain; any other result
                        // just refreshes the permission dialog.
                        if (result.getResultCode() == 112) {
                            isMain = true;
                        }
                        // Refreshes the first-run permission dialog so it shows the states the
                        // user may have changed in the screen that just closed.
                        if (tipHomePermissionDialog != null && tipHomePermissionDialog.isShowing()) {
                            tipHomePermissionDialog.upData();
                        }
                    }
                }
        );

        // 处理微信公众号跳转信息
        handleWechatExtInfo();
        // 处理息屏
        ScreenLockedUtil.build().initialize(this);
        // 设置时区
        setTimeZone();

        // 将悬浮窗添加到布局的顶层
        ViewGroup rootView = findViewById(android.R.id.content);
        // The float view is attached to android.R.id.content so it sits above the pager and the
        // navigation bar, and onDestroy detaches it.
        floatView = new FloatView(this);
        floatView.attachToActivity(rootView);
    }


    /**
     * Sets up the first-run permission dialog, Wi-Fi monitoring and the notification permission
     * request.
     */
    @Override
    public void initListener() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The flag is written before the dialog is shown, so the dialog appears only on the first
        // launch, even if the user leaves it unanswered.
        if (!SharedPreUtil.getBoolean(mContext, "isPermissionFirst", false)) {

            SharedPreUtil.saveBoolean(MainActivity.this, "isPermissionFirst", true);

            tipHomePermissionDialog = new TipHomePermissionDialog(MainActivity.this, "");
            tipHomePermissionDialog.show();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width sheet anchored to
            // the bottom.
            tipHomePermissionDialog.getWindow().setLayout(-1, -2);
            tipHomePermissionDialog.getWindow().setGravity(Gravity.BOTTOM);
            tipHomePermissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            tipHomePermissionDialog.setCanceledOnTouchOutside(false);
            tipHomePermissionDialog.setListener(new TipHomePermissionDialog.ITipDialogListener() {
                @Override
                public void clickCancel() {
                    tipHomePermissionDialog.dismiss();
                }

                @Override
                public void clickRight(int type) {
                    if (type == 1) {
                        boolean isSuccess = Config.checkBluetooth(MainActivity.this);
                        if (isSuccess) return;
                    } else if (type == 2) {
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) return;
                    } else if (type == 3) {
                        boolean isSuccess = Config.checkLocation(MainActivity.this);
                        if (isSuccess) return;
                    } else if (type == 4) {
                        LocationManager locationManager = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE);
                        // Location counts as on when either the GPS or the network provider is
                        // enabled.
                        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (isOpen) return; //定位服务已开启
                    } else {
                        showTipDialog();
                        return;
                    }

                    // Reaching here means the chosen prerequisite is missing, so a centred
                    // explanation dialog for that type is shown; its right button starts the fix.
                    tipHomeCommonDialog = new TipHomeCommonDialog(MainActivity.this, "" + type);
                    tipHomeCommonDialog.show();
                    tipHomeCommonDialog.getWindow().setLayout(-1, -2);
                    tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
                    tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    tipHomeCommonDialog.setCanceledOnTouchOutside(false);
                    tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
                        @Override
                        public void clickCancel(String str) {
                            tipHomeCommonDialog.cancel();
                        }

                        @Override
                        public void clickRight(String str) {
                            // Types 1 and 2 share one path: without the permission it requests it,
                            // and with the permission it asks the system to switch Bluetooth on.
                            if (type == 1 || type == 2) {

                                boolean isSuccess = Config.checkBluetooth(MainActivity.this);
                                if (!isSuccess) {
                                    String[] Permissions;
                                    // From Android 12 (S) Bluetooth access needs the runtime
                                    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions; older
                                    // versions use BLUETOOTH and BLUETOOTH_ADMIN.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        Permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
                                    } else {
                                        Permissions = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
                                    }

                                    checkPermissions(Permissions);
                                } else {
                                    launcherEnableBtIntent();
                                }

                            } else if (type == 3) {
                                boolean isSuccess = Config.checkLocation(MainActivity.this);
                                if (!isSuccess) {
                                    // Both coarse and fine location are requested;
                                    // onRequestPermissionsResult checks only the first entry, so
                                    // coarse must stay first.
                                    String[] CoarsePermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                                    checkPermissions(CoarsePermissions);
                                }
                            } else if (type == 4) {
                                LocationManager locationManager = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE);
                                boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                                if (!isOpen) {
                                    // The location service cannot be switched on by the app, so
                                    // the system settings screen is opened through the launcher,
                                    // whose callback refreshes the dialog on return.
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    launcher.launch(intent);
                                }
                            }
                        }
                    });
                }
            });
        }
        // Starts Wi-Fi state monitoring; onDestroy stops it with wifiCancel.
        wifiStateUtil = new WifiStateUtil();
        wifiStateUtil.runWifi();

        new SyrerixSdkUtil();

        // 检查通知权限
        if (!Config.checkNotificationPermission(this)) {
            String[] NotificationPermissions = null;
            // POST_NOTIFICATIONS exists only from Android 13 (TIRAMISU), so the array is filled
            // only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            }
            checkPermissions(NotificationPermissions);
        }
    }

    @Override
    public void initView() {

        // Looks up the navigation bar container; the tabs are then wired one by one through their
        // own ids.
        LinearLayout navigationbar = findViewById(R.id.navigationbar);

        ll_item1 = findViewById(R.id.ll_item1);
        ll_item2 = findViewById(R.id.ll_item2);
        ll_item3 = findViewById(R.id.ll_item3);
        tv_no_net = findView(R.id.tv_no_net);

        ll_item1.setOnClickListener(this);
        ll_item2.setOnClickListener(this);
        ll_item3.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        // A limit of 5 is above the three pages, so every fragment stays alive and none is rebuilt
        // when tabs are switched.
        viewPager.setOffscreenPageLimit(5);
        createFragmentViewPager();
        // Selects the first tab after the fragments exist, so setSelection can reach mainFragment.
        setSelection(0);

        // Binds the push client id to the account as soon as the view is ready; the
        // event_onReceiveClientId event repeats this when the id arrives later.
        setUserCid();
    }

    /**
     * Called on every onResume; it sends the request only while no update data has been received,
     * and the reply is handled in onHttpSuccess case 260.
     */
    private void getVersionUpdateInfo() {
        if (versionUpdateBean == null || versionUpdateBean.getData() == null) {
            if (presenter == null) {
                presenter = new PointsPresenter(MainActivity.this);
            }
            // The current version name is also stored in Config before it is sent to the server.
            if (mContext != null) {
                String versionName = SystemUtil.getVersionName(mContext);
                Config.setAppVersionName(versionName);
                presenter.appVersionGetNewVersion(SharedPreUtil.getString("tocket", ""), "X Smart Home", versionName, "android");
            }
        }
    }

    /**
     * Consumes a one-shot ext-info JSON string saved in preferences under wechatExtInfo and routes
     * by its type field: "share" opens the share detail page, and "inform" either records an
     * answer (request 373, finished in onHttpSuccess) or opens the message list.
     */
    private void handleWechatExtInfo() {
        String extInfo = SharedPreUtil.getString(MainActivity.this, "wechatExtInfo", "");

        if (!TextUtils.isEmpty(extInfo)) {
            // Clears the stored value before parsing, so each payload is handled only once, even
            // if parsing then fails.
            SharedPreUtil.saveString(MainActivity.this, "wechatExtInfo", "");
            try {
                jsonExtInfo = new JSONObject(extInfo);
                if (jsonExtInfo.has("type")) {
                    String type = jsonExtInfo.getString("type");

                    switch (type) {
                        case "share":
                            WxUtil.goToShareDetailActivity(mContext, jsonExtInfo);
                            break;
                        case "inform":
                            // Only titles that WxUtil.isToPlayTitle accepts go through the
                            // answer-record request, whose reply decides between live view and the
                            // message list.
                            if (WxUtil.isToPlayTitle(jsonExtInfo.getString("title"))) {
                                answerRecord(373, jsonExtInfo.getString("id"));
                            } else {
                                WxUtil.goToMessageActivity(MainActivity.this);
                            }
                            break;

                        default:
                            // Unknown types are only logged.
                            Log.i("NAX_WX", "default");
                            break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Hides whichever fragments have been created within the given transaction; it does not commit
     * the transaction.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (albumFragment != null) {
            transaction.hide(albumFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    // 初始化底部导航
    private void initNavigationBar() {
        ((LinearLayout) ll_item1).getChildAt(0).setBackgroundResource(R.mipmap.home);
        ((TextView) ((LinearLayout) ll_item1).getChildAt(1)).setTextColor(getResources().getColor(R.color.CharcoalGray));

        ((LinearLayout) ll_item2).getChildAt(0).setBackgroundResource(R.mipmap.ablum);
        ((TextView) ((LinearLayout) ll_item2).getChildAt(1)).setTextColor(getResources().getColor(R.color.CharcoalGray));

        ((LinearLayout) ll_item3).getChildAt(0).setBackgroundResource(R.mipmap.about);
        ((TextView) ((LinearLayout) ll_item3).getChildAt(1)).setTextColor(getResources().getColor(R.color.CharcoalGray));

        // All three tabs have just been reset to the grey style, so only the selected tab is
        // switched to its highlighted icon and blue text here; position -1 leaves all three grey.
        switch (position) {
            case 0:
                ((LinearLayout) ll_item1).getChildAt(0).setBackgroundResource(R.mipmap.homeing);
                ((TextView) ((LinearLayout) ll_item1).getChildAt(1)).setTextColor(getResources().getColor(R.color.SkyBlue));
                break;
            case 1:
                ((LinearLayout) ll_item2).getChildAt(0).setBackgroundResource(R.mipmap.abluming);
                ((TextView) ((LinearLayout) ll_item2).getChildAt(1)).setTextColor(getResources().getColor(R.color.SkyBlue));
                break;
            case 2:
                ((LinearLayout) ll_item3).getChildAt(0).setBackgroundResource(R.mipmap.abouting);
                ((TextView) ((LinearLayout) ll_item3).getChildAt(1)).setTextColor(getResources().getColor(R.color.SkyBlue));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the three pages in fixed order and hands them to the pager adapter.
     */
    private void createFragmentViewPager() {
        fragments = new ArrayList<>();
        mainFragment = new MainFragment();
        fragments.add(mainFragment);
        albumFragment = new AlbumFragment();
        fragments.add(albumFragment);
        mineFragment = new MineFragment();
        fragments.add(mineFragment);

        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the bar through setSelection; after a tab click this call finds
                // the same index and returns at once.
                setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v, int position) {
        switch (v.getId()) {
            case R.id.ll_item1:
                setMainActionMethod(7, null);
                setSelection(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_item2:
                setSelection(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_item3:
                setSelection(2);
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Action 5 tells the main fragment to close Bluetooth and marks it not visible.
        setMainActionMethod(5, null);
        isPause = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Retries the version check on each resume until a reply with data has been stored.
        getVersionUpdateInfo();
        if (mainFragment != null) {
            // Action 4 marks the main fragment visible and posts its Bluetooth init event.
            setMainActionMethod(4, null);
        }

        if (tempDeviceDataBean != null) {
            try {
                // A createTime that does not parse as a number throws, and the held alert is then
                // left in place.
                long deviceTimestamp = Long.parseLong(tempDeviceDataBean.getCreateTime());
                long currentTimestamp = Utils.getCurrentTimestamp();
                // Replays the held alert only if it is under 30 s old on the server clock.
                // Example: createTime 1,000,000, local time 1,015,000, diffTimestamp 5,000 gives
                // 20,000 ms, which is under 30,000, so it plays; at 40,000 ms it is dropped.
                if (currentTimestamp - deviceTimestamp + Config.diffTimestamp < 30000) {
                    setMainActionMethod(1, tempDeviceDataBean);
                } else {
                    tempDeviceDataBean = null;
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing instance in the task come to the front with the
     * activities above it cleared, instead of stacking a second home screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_main;
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType eventObj) {
        if (eventObj.getObj() == null) {
            return;
        }

        switch (eventObj.getCmd()) {
            case "event_pageSwitchToAlbum":
                setSelection(1);
                viewPager.setCurrentItem(1);
                break;
            case "VERSION_UPDATE":
                versionUpdateBean = (VersionUpdateBean) eventObj.getObj();
                checkVersionUpdateInfo();
                break;
            case "event_DoorBellAlert":
            case "event_DoorBellAlertClose":
                // The alert is handled when the main fragment is visible or when the stored
                // "userTel" value is still the default "0".
                String isComeFromPush = SharedPreUtil.getString("userTel", "0");
                if (mainFragment != null && (mainFragment.isVisible
                        || isComeFromPush.equals("0"))) {
                    WebSocketBean bean = (WebSocketBean) eventObj.getObj();
                    if (bean.data != null) {
                        // Only titles containing one of four fixed phrases open the live view; any
                        // other alert title goes to the else branch and refreshes the message
                        // list.
                        if (bean.data.getTitle().contains("\u6709\u4eba\u5728\u95e8\u524d\u6309\u94c3") || bean.data.getTitle().contains("\u6709\u4eba\u5728\u95e8\u524d\u9017\u7559") || bean.data.getTitle().contains("\u6709\u4eba\u547c\u53eb") || bean.data.getTitle().contains("\u6709\u52a8\u9759")) {
                            DeviceListBean.DeviceDataBean deviceDataBean = new DeviceListBean.DeviceDataBean();
                            deviceDataBean.setDevicesCode(bean.data.getDevicesCode());
                            deviceDataBean.setDevicesName(bean.data.getDevicesName());
                            deviceDataBean.setDevicesType(bean.getDevType());
                            // The alert title is carried in the deleteFlag field of the device
                            // bean.
                            deviceDataBean.setDeleteFlag(bean.data.getTitle());
                            deviceDataBean.setCreateTime(bean.data.getCreateTime() + "");
                            deviceDataBean.setMsgId(bean.data.getId());

                            if (bean.data.getContent() != null) {
                                // The first image of the message content is saved under
                                // "DevicesImg"; case 373 in onHttpSuccess compares against this
                                // value so the same alert is not opened twice.
                                MessageContentBean data = GsonUtil.get().fromJson(bean.data.getContent(), MessageContentBean.class);
                                if (data.getImg() != null && data.getImg().length > 0) {
                                    deviceDataBean.setDevicesImg(data.getImg()[0]);
                                    SharedPreUtil.saveString(MainActivity.this, "DevicesImg", (data.getImg())[0]);
                                } else {
                                    SharedPreUtil.saveString(MainActivity.this, "DevicesImg", "");
                                }
                            }

                            // When Config.isGoToNewActivity allows it, other screens are closed
                            // and the home tab is selected so the live view appears over it.
                            if (Config.isGoToNewActivity()) {
                                closeOther();
                                setMainActionMethod(1, deviceDataBean);
                                setSelection(0);
                                viewPager.setCurrentItem(0);
                            }

                        } else {
                            // Action 9 posts "up_message" so that message views can reload.
                            setMainActionMethod(9, null);
                        }
                    }
                }
                break;

            case "event_wifi_update":
                // 获取当前WiFi名称
                String ssid = Config.getConnectWifiSsid(getActivity());
                boolean isNetworkConnected = Config.isNetConnected(getActivity());
                if (webSocketUtil != null) {
                    // The socket is told about the current connectivity before the banner is
                    // updated.
                    webSocketUtil.isNetworkConnected(isNetworkConnected);
                }
                if (!isNetworkConnected) {
                    tv_no_net.setVisibility(View.VISIBLE);
                } else {
                    // The socket is not reconnected while the SSID contains "Nax_" or "unknown";
                    // the no-network banner is still hidden in that case.
                    if (!ssid.contains("Nax_") && !ssid.contains("unknown")) {
                        connectWebSocket();
                    }
                    tv_no_net.setVisibility(View.GONE);
                }
                break;

            case "event_loginExpired":
                Log.i(Config.X_SMART_HOME_TAG, "Login Expired,Please login again");
                showToast(getString(R.string.NAX_text_742));
                // An expired login clears the stored session and returns to the login screen.
                loginOut();
                break;
            case "event_onReceiveClientId":
                setUserCid();
                break;
            case "event_wifi_scan":
                isMain = false;
                break;
            case "event_device_permission_change":
                //修改权限回调刷新提示界面
                if (tipHomePermissionDialog != null) {
                    if (tipHomePermissionDialog.isShowing()) {
                        tipHomePermissionDialog.upData();
                    }
                }
                break;
        }
    }

    /**
     * Single place that moves the tab state: it records the index, tells the main fragment when
     * its tab is selected, lets the album fragment refresh when tab 1 opens, and repaints the bar.
     * Repeating the current index does nothing.
     */
    private void setSelection(int index) {
        if (position == index) {
            return;
        }
        position = index;
        if (mainFragment != null && index == 0) {
            // Action 0 posts "nax_setResume" with the new position as text.
            setMainActionMethod(0, null);
        }
        if (mainFragment != null) {
            // Keeps the main fragment's copy of the tab index in step, for every tab and not only
            // its own.
            mainFragment.positionIndex = position;
        }
        if (index == 1) {
            ((AlbumFragment) fragments.get(index)).setResume();
        }

        initNavigationBar();
    }

    @Override
    public void onHttpError(int what, String error, Object obj) {
        super.onHttpError(what, error, obj);
    }


    @Override
    public void onHttpSuccess(int what, Message msg) {
        super.onHttpSuccess(what, msg);
        // Dispatches on the request id carried by the successful response; ids with no case here
        // are handled only by the base class.
        switch (what) {
            case 170:
                if (devicePresenter == null) {
                    devicePresenter = new DevicePresenter(MainActivity.this);
                }

                // 获取当前服务器时间差，校验设备时间
                devicePresenter.getCurDate(Config.getToken());
                break;
            case 235:
                ServerCurDateBean serverCurDate = (ServerCurDateBean) msg.obj;
                long serverTimestamp = serverCurDate.getData();
                long currentTimestamp = Utils.getCurrentTimestamp();

                // A positive difference means the server clock is ahead. Example: server 1,005,000
                // and local 1,000,000 give 5,000, which onResume and case 373 add to local time.
                Config.diffTimestamp = serverTimestamp - currentTimestamp;

                Log.i(Config.X_SMART_HOME_TAG, "本地时间戳：" + currentTimestamp + " <---> 服务器时间戳：" + serverTimestamp + " <---> 差值：" + Config.diffTimestamp);
                break;

            case 260:
                // The reply for request 260 replaces any earlier version info; the check runs only
                // when it has data.
                versionUpdateBean = (VersionUpdateBean) msg.obj;
                if (versionUpdateBean.getData() != null) {
                    checkVersionUpdateInfo();
                }
                break;
            case 373:
                // 公众号项
                try {
                    // 时间校准(当前时间-服务器时间+网络时间-本地时间)
                    long currentTime = Utils.getCurrentTimestamp();
                    // The payload time comes from the jsonExtInfo saved by handleWechatExtInfo; a
                    // missing key or a non-number throws and the handler returns.
                    long serverTime = Long.parseLong(String.valueOf(jsonExtInfo.get("createTime")));
                    // Age of the alert measured on the server clock. Example: local 1,000,000,
                    // diff 5,000, createTime 990,000 give 15,000 ms.
                    long diffTime = currentTime + Config.diffTimestamp - serverTime;

                    String localDevicesImg = SharedPreUtil.getString(MainActivity.this, "DevicesImg", "");
                    String newDevicesImg = "";

                    if (jsonExtInfo.has("content")) {
                        JSONObject contentObject = jsonExtInfo.getJSONObject("content");
                        if (contentObject.has("img")) {
                            JSONArray imgArray = contentObject.getJSONArray("img");
                            if (imgArray.length() > 0) {
                                newDevicesImg = String.valueOf(imgArray.get(0));
                            }
                        }
                    }

                    // An alert older than 30 s, or one whose first image equals the stored
                    // "DevicesImg", opens the message list; a fresh alert with a new image opens
                    // the device live view. With the 15,000 ms example and a new image, the live
                    // view opens.
                    if (diffTime > 30000 || newDevicesImg.equals(localDevicesImg)) {
                        WxUtil.goToMessageActivity(mContext);
                    } else {
                        WxUtil.goToUdpDeviceActivity(mContext, newDevicesImg, jsonExtInfo);
                    }
                } catch (Exception e) {
                    return;
                }

                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first back press, or one more than 2 s after the last, only shows the toast and
            // restarts the window; a second press within 2 s sends the user to the launcher home
            // screen without finishing this activity.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.show(MainActivity.this, R.string.nax_to_back);
                mExitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void checkVersionUpdateInfo() {
        // The dialog is shown only when the update flag is set, the platform is "android" and the
        // wgtUrl field holds the exact string "true".
        if (versionUpdateBean.getData().isUpdate() && versionUpdateBean.getData().getPlatform().equals("android") && versionUpdateBean.getData().getWgtUrl().equals("true")) {
            // One dialog instance is created and reused on later checks, each time refilled with
            // the newest data.
            if (versionUpdateDialog == null) {
                versionUpdateDialog = new VersionUpdateDialog(mContext, mContext.getApplication());
            }
            versionUpdateDialog.show();
            versionUpdateDialog.setUpdateContent(versionUpdateBean.getData());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful request 1000 is passed on to the album fragment.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (albumFragment != null) {
                albumFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the socket, Bluetooth discovery, the result launcher, Wi-Fi monitoring and the
        // screen-lock receiver; any exception is swallowed and the remaining steps inside the try
        // block are skipped.
        try {
            if (webSocketUtil != null) {
                webSocketUtil.unregister();
            }
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (launcher != null) {
                launcher.unregister();
            }

            if (wifiStateUtil != null) {
                wifiStateUtil.wifiCancel();
            }

            ScreenLockedUtil.build().unregisterReceiver();

        } catch (Exception e) {

        }

        // Kept outside the try block so the float view is detached even if an earlier release step
        // throws.
        if (floatView != null) {
            floatView.detach();
            floatView = null;
        }

        Log.i(Config.X_SMART_HOME_TAG, "MainActivity 销毁");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing is forwarded before the fragments exist or when the result arrays are empty.
        if (fragments == null) {
            return;
        }

        if (permissions == null || permissions.length == 0 ||
                grantResults == null || grantResults.length == 0) {
            return;
        }

        // Every result is broadcast as "permissionsResult" with the request code and grant array,
        // so fragments can react to requests they did not start.
        AnyEventType mobileEvent = new AnyEventType("permissionsResult", requestCode, grantResults);
        EventBus.getDefault().post(mobileEvent);

        // Only the first permission of the request is checked: a granted location request starts
        // location init (action 2), and a granted Bluetooth request starts Bluetooth init (action
        // 3).
        if (permissions[0].contains(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setMainActionMethod(2, null);
        } else if ((permissions[0].contains(Manifest.permission.BLUETOOTH_SCAN) || permissions[0].contains(Manifest.permission.BLUETOOTH)) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setMainActionMethod(3, null);
        }
    }


    /**
     * Sends an answer record for a message id; the request id picks the onHttpSuccess branch, 373
     * for ext-info alerts and 231 when an alert is played.
     */
    private void answerRecord(int requestId, String id) {
        if (devicePresenter == null) {
            devicePresenter = new DevicePresenter(MainActivity.this);
        }
        devicePresenter.alertRecordAnswerRecord(Config.getToken(), requestId, id);
    }

    private void launcherEnableBtIntent() {
        // Skips launching while the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {

            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            // Launches only if some activity can handle the Bluetooth-enable request; otherwise
            // nothing happens.
            if (intent.resolveActivity(getPackageManager()) != null) {
                try {
                    launcher.launch(intent);
                } catch (SecurityException | IllegalStateException e) {
                    Log.e(Config.X_SMART_HOME_TAG, "Failed to launch Bluetooth settings: " + e.getMessage());
                    showToast(getString(R.string.NAX_text_755));
                }
            }
        } else {
            // Reached when Bluetooth is already on or there is no adapter; the same message is
            // shown as when the launch fails.
            showToast(getString(R.string.NAX_text_755));
        }
    }




    /**
     * Runs all four prerequisite checks on their own and opens one explanation dialog per missing
     * item, so several dialogs can stack; tipHomeCommonDialog then refers to the last one opened.
     */
    public void showTipDialog() {

        if (!Config.checkBluetooth(MainActivity.this)) showTipDialog(1);

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) showTipDialog(2);

        boolean isSuccess = Config.checkLocation(MainActivity.this);
        if (!isSuccess) showTipDialog(3);

        LocationManager locationManager = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isOpen) showTipDialog(4);
    }

    /**
     * Shows the centred explanation dialog for one prerequisite type; its right button repeats the
     * check and then requests the permission, asks to enable Bluetooth or opens location settings,
     * in the same way as the first-run flow.
     */
    public void showTipDialog(int tipType) {

        tipHomeCommonDialog = new TipHomeCommonDialog(MainActivity.this, "" + tipType);
        tipHomeCommonDialog.show();
        tipHomeCommonDialog.getWindow().setLayout(-1, -2);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String str) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String str) {
                if (tipType == 1 || tipType == 2) {

                    boolean isSuccess = Config.checkBluetooth(MainActivity.this);
                    if (!isSuccess) {
                        String[] Permissions;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
                        } else {
                            Permissions = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
                        }

                        checkPermissions(Permissions);
                    } else {
                        launcherEnableBtIntent();
                    }

                } else if (tipType == 3) {
                    boolean isSuccess = Config.checkLocation(MainActivity.this);
                    if (!isSuccess) {
                        String[] CoarsePermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        checkPermissions(CoarsePermissions);
                    }
                } else if (tipType == 4) {
                    LocationManager locationManager = (LocationManager) MainActivity.this.getSystemService(Context.LOCATION_SERVICE);
                    boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!isOpen) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        launcher.launch(intent);
                    }
                }
            }
        });

    }

    /**
     * Turns an action index into an EventBus event for the main fragment and does nothing while
     * that fragment does not exist. Indexes 0 to 7 and 9 each post one event, with visibility also
     * set for 4 to 7; 8 only logs, and any other value posts nothing.
     */
    private void setMainActionMethod(int actionIndex, DeviceListBean.DeviceDataBean deviceDataBean) {
        if (mainFragment == null) {
            return;
        }
        AnyEventType event = null;
        if (actionIndex == 0) {
            event = new AnyEventType("nax_setResume", 16711840, "" + position);
        } else if (actionIndex == 1) {

            // A play request made while the app is in the background is stored instead of posted,
            // and onResume replays it within 30 s.
            if (MyApp.isForeground()) {
                if (deviceDataBean == null) {
                    return;
                }

                // Replaces the device name with the localised name for its type before the play
                // event carries it.
                deviceDataBean.setDevicesName(ConfigDevice.internationalXSmartName(deviceDataBean.getDevicesName(), deviceDataBean.getDevicesType(), this));
                event = new AnyEventType("nax_play", 16711840, deviceDataBean);

                if (deviceDataBean.getMsgId() != null) {
                    // Playing an alert that has a message id records the answer through request
                    // 231.
                    answerRecord(231, deviceDataBean.getMsgId());
                }
                // Clearing the held alert after posting stops onResume from playing it a second
                // time.
                tempDeviceDataBean = null;
            } else {
                tempDeviceDataBean = deviceDataBean;
            }
        } else if (actionIndex == 2) {
            event = new AnyEventType("nax_initLocation", 16711840, "1");
        } else if (actionIndex == 3) {
            event = new AnyEventType("nax_initBluetooth", 16711840, "");
        } else if (actionIndex == 4) {
            // Action 4 also saves state "0" before posting the Bluetooth init event.
            saveState("0");
            event = new AnyEventType("nax_initBluetooth1", 16711840, true);
            mainFragment.isVisible = true;
        } else if (actionIndex == 5) {
            event = new AnyEventType("nax_closeBluetooth", 16711840, false);
            mainFragment.isVisible = false;
        } else if (actionIndex == 6) {
            mainFragment.isVisible = false;
            event = new AnyEventType("nax_isVisible", 16711840, false);
        }else if (actionIndex==7){
            mainFragment.isVisible=true;
            event = new AnyEventType("nax_isVisible", 16711840, true);
        } else if (actionIndex == 8) {
            Log.i(Config.X_SMART_HOME_TAG, actionIndex + "");
        }else if (actionIndex == 9) {
            event = new AnyEventType("up_message", 65280, "");
        }

        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Unbinds the push id on the server, removes the stored session and profile keys (both
     * "tocket" and "token" among them), opens the login screen and then closes this one through
     * logOutFinish.
     */
    private void loginOut() {
        if (settingPresenter == null) {
            settingPresenter = new SettingPresenter(MainActivity.this);
        }
        settingPresenter.delCID(Config.getToken(), Config.CID);
        SharedPreUtil.removeNode(mContext, "userid");
        SharedPreUtil.removeNode(mContext, "tocket");
        SharedPreUtil.removeNode(mContext, "token");
        SharedPreUtil.removeNode(mContext, "phone");
        SharedPreUtil.removeNode(mContext, "userName");
        SharedPreUtil.removeNode(mContext, "userPortrait");
        SharedPreUtil.removeNode(mContext, "wxName");
        SharedPreUtil.removeNode(mContext, "isBindWx");
        SharedPreUtil.removeNode(mContext, "flag");
        startActivity(new Intent(mContext, LoginActivity.class));
        logOutFinish();
    }


    private void setUserCid() {
        // Nothing is bound while Config.CID still equals this fixed string;
        // event_onReceiveClientId calls this method again when an id arrives.
        if (Config.CID.equals("0xff0000")) {
            return;
        }
        //如果用户已登录，就绑定推送ID
        if (!TextUtils.isEmpty(Config.getToken())) {
            if (settingPresenter == null) {
                settingPresenter = new SettingPresenter(MainActivity.this);
            }
            settingPresenter.setCID(Config.getToken(), Config.CID);
        }
    }

    /**
     * Sends the device time zone from FeedingPlanUtils to the server; it sends nothing when there
     * is no login token, though the presenter is still created.
     */
    private void setTimeZone() {
        if (settingPresenter == null) {
            settingPresenter = new SettingPresenter(MainActivity.this);
        }
        FeedingPlanUtils feedingPlanUtils = new FeedingPlanUtils();
        int timeZone = feedingPlanUtils.getTimeZone();
        if (!TextUtils.isEmpty(Config.getToken())) {
            settingPresenter.setTimeZone(Config.getToken(), timeZone);
        }
    }
}
