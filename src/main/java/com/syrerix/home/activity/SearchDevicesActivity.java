/*
 * Runs the device-adding search screen. It first checks location permission and location services,
 * then starts a Bluetooth scan through BluetoothUtil and reacts to results posted on the EventBus.
 * The first scanned device whose name starts with one of five accepted prefixes is connected with
 * the serial and PIN from the intent. The deviceBluetooth flag then blocks any further connection
 * until a code-100 result sets it back to 1. A bind event hands off to a success or failure guide
 * screen, while timeout and Wi-Fi success events close the screen.
 */
package com.syrerix.home.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.BluetoothUtil;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.dialog.TipHomeCommonDialog;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchDevicesActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout connDevLL,closeWebview;
    private TextView tv_search_text;
    private TextView  search_device_text, tv_device_name, tv_search_cancel;

    private int addType;

    private BluetoothUtil bluetoothUtil;
    /**
     * 1 means still waiting for a device; 2 means a device has been picked and later scan results
     * are ignored.
     */
    private int deviceBluetooth = 1;
    /**
     * Name of the picked device, passed on to the guide screen after binding.
     */
    private String bluetoothName = "";
    /**
     * Serial and PIN from the intent extras "s" and "p", or from a code-100 result; both are
     * handed to connectGatt.
     */
    private String deviceSn, devicePin;
    /**
     * Shared by the Bluetooth-enable request, the location settings screen and the guide screens;
     * its single callback acts on the result code alone.
     */
    private ActivityResultLauncher launcher;


    /**
     * Starts this screen with request code 1, so the opener receives the 100 or 200 result codes
     * set below.
     */
    public static void start(Activity activity) {
        Intent register = new Intent();
        register.setClass(activity, SearchDevicesActivity.class);
        activity.startActivityForResult(register, 1);
    }


    /**
     * Same as the plain start, also passing the isInputWifiPassword flag as an extra.
     */
    public static void start(Activity activity, boolean isInputWifiPassword) {
        Intent register = new Intent();
        register.putExtra("isInputWifiPassword", isInputWifiPassword);
        register.setClass(activity, SearchDevicesActivity.class);
        activity.startActivityForResult(register, 1);
    }

    /**
     * Only shows the progress dialog; it is dismissed when the wsDevicesBind event arrives.
     */
    private void startConfigNet() {
        showProgressDialog(getString(R.string.ADD_progress));
    }

    @Override
    @SuppressLint("MissingPermission")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType event) {
        // Any event with a null payload is dropped, whatever its command, including the timeout
        // and Wi-Fi success ones.
        if (event.getObj() == null)
            return;
        switch (event.getCmd()) {
            case "event_device_bluetooth_found"://蓝牙扫描到
                BluetoothDevice bluetoothDevice1 = (BluetoothDevice) event.getObj();
                bluetoothName = bluetoothDevice1.getName();
                // When the device reports no name, the event's extra value is used as text; a null
                // there becomes the string "null", which matches no prefix.
                if (bluetoothName == null) {
                    bluetoothName = event.getT() + "";
                }
                LogUtil.e("FragmentHome  " + bluetoothName);
                // Only the first matching device is taken: once deviceBluetooth becomes 2 below,
                // every later scan result fails this test.
                if ((bluetoothName.startsWith("XiaoFang")||bluetoothName.startsWith("Smart-Doorbell")
                        ||bluetoothName.startsWith("PotDavice")||bluetoothName.startsWith("Lamp")
                        ||bluetoothName.startsWith("PetDevice"))
                        && deviceBluetooth == 1) {

                    bluetoothName = bluetoothDevice1.getName();
                    connDevLL.setVisibility(View.VISIBLE);
                    tv_device_name.setText(bluetoothDevice1.getName());
                    // Connects with the serial and PIN read in initData, or with those from the
                    // latest code-100 result.
                    bluetoothUtil.connectGatt(bluetoothDevice1, deviceSn, devicePin);//自动连接蓝牙
                    deviceBluetooth = 2;
                    search_device_text.setText(R.string.ADD_DeviceFound);
                    startConfigNet();
                }
                break;
            case "wsDevicesBind":
                dismissProgressDialog();
                // Tells other screens to refresh their device lists before this one closes.
                EventBus.getDefault().post(new AnyEventType<>("event_device_update", 0, 0, ""));
                String devId = (String) event.getObj();// 绑定成功弹出新手引导
                int errorCode = event.getMsg_id();
                Intent intent = new Intent(getActivity(), InstallGuideActivity.class);
                boolean canStartLauncher;
                // Message id 1 means the bind failed and leads to the failure guide; any other id
                // counts as success and clears the stored deviceCode.
                if (errorCode == 1) {
                    intent = new Intent(getActivity(), InstallGuideFailActivity.class);
                    canStartLauncher = canStartLauncher("InstallGuideFailActivity");
                } else {
                    SharedPreUtil.saveString(mContext,"deviceCode","");
                    canStartLauncher = canStartLauncher("InstallGuideActivity");
                }
                // When canStartLauncher refuses, nothing is launched and the screen stays open.
                if (canStartLauncher) {
                    intent.putExtra("devId", devId);
                    intent.putExtra("bluetoothName", bluetoothName);
                    launcher.launch(intent);
                    // Result 100 tells the opener a device was bound, and this screen closes right
                    // after the hand-off.
                    setResult(100, new Intent());
                    finish();
                }
                break;
            case "event_loading_timeout":
                // Only a timeout with message id 90000 closes the screen; other ids are ignored
                // here.
                if (event.getMsg_id() == 90000) {
                    ToastUtil.show(this, "配网超时");
                    finish();
                }
                break;
            case "event_wifi_success"://配网成功
                finish();
                break;
        }
    }
    /**
     * Does nothing without Bluetooth permission. A start result of -2 means the adapter is off, so
     * the system enable dialog is launched. Its result, OK or cancelled, comes back to the
     * launcher callback, which calls this method again.
     */
    public void initBluetooth() {
        if (!Config.checkBluetooth(this)) {
            return;
        }
        int isOpen = bluetoothUtil.start();
        if (isOpen == -2) {
            // 请求打开蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            PackageManager packageManager = getPackageManager();
            // 检查
            if (intent.resolveActivity(packageManager) != null) {
                launcher.launch(intent);
            } else showToast(getString(R.string.NAX_text_755));
        }
    }

    @Override
    public void initData() {
        // addType 3, 4 and 5 each pick another search hint; any other value, including the default
        // 1, keeps the layout's text.
        addType = getIntent().getIntExtra("addType", 1);
        if (addType == 3) {
            tv_search_text.setText(getString(R.string.NAX_text_364));
        } else if (addType == 4) {
            tv_search_text.setText(getString(R.string.NAX_text_514));
        } else if (addType == 5) {
            tv_search_text.setText(getString(R.string.NAX_text_515));
        }
        deviceSn = getIntent().getStringExtra("s");
        devicePin = getIntent().getStringExtra("p");
        // 0 means ready to scan, 3 means location permission is missing, and 4 means GPS and
        // network location are both off. The provider check runs last, so with no permission and
        // no providers the value ends as 4.
        int tipType = 0;
        if (!Config.checkLocation(this)) {
            tipType = 3;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            tipType = 4;
        }
        // The scan starts right away only when both checks pass; otherwise the tip dialog asks the
        // user to fix the cause first.
        if (tipType == 0) {
            initBluetooth();
        } else {
            tipHomeCommonDialog = new TipHomeCommonDialog(this, tipType + "");
            tipHomeCommonDialog.show();
            Objects.requireNonNull(tipHomeCommonDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
            tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            tipHomeCommonDialog.setCanceledOnTouchOutside(false);
            // Copied into an effectively final local so the anonymous listener can read it.
            int finalTipType = tipType;
            tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
                @Override
                public void clickCancel(String type) {
                    tipHomeCommonDialog.cancel();
                }

                @Override
                public void clickRight(String type) {
                    // Each branch re-checks its condition at click time, so nothing happens if the
                    // user already fixed it.
                    if (finalTipType == 3) {
                        if (!Config.checkLocation(SearchDevicesActivity.this)) {
                            String[] items = new String[]{permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION};
                            checkPermissions(items);
                        }
                    } else if (finalTipType == 4) {
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Returning from the location settings screen yields OK or cancelled,
                            // which makes the launcher callback retry initBluetooth.
                            launcher.launch(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initListener() {
        // Creates the Bluetooth helper and the launcher. Both must exist before initData, which
        // may call initBluetooth, and before any scan event arrives.
        bluetoothUtil = new BluetoothUtil();
        bluetoothUtil.initBluetooth(this);

        // registerForActivityResult must be called before the activity reaches the started state,
        // which is why it sits in this setup step.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // OK or cancelled can come from the enable dialog, the location settings
                        // screen or a guide screen, and in each case the Bluetooth check runs
                        // again.
                        if (result.getResultCode() == Activity.RESULT_OK
                                || result.getResultCode() == Activity.RESULT_CANCELED) {
                            initBluetooth();
                        } else if (result.getResultCode() == 100) {//重新设置wifi密码
                            // Code 100 carries a new serial and PIN; resetting deviceBluetooth to
                            // 1 lets the next matching scan result connect again.
                            deviceSn = result.getData().getStringExtra("s");
                            devicePin = result.getData().getStringExtra("p");
                            deviceBluetooth = 1;
                            startConfigNet();
                        }
                    }
                });

    }

    @Override
    public void initView() {
        connDevLL = (LinearLayout) findView(R.id.connDevLL);
        closeWebview = (LinearLayout) findView(R.id.closeWebview);
        search_device_text = (TextView) findView(R.id.search_device_text);
        tv_search_text = (TextView) findView(R.id.tv_search_text);
        tv_device_name = (TextView) findView(R.id.tv_device_name);
        tv_search_cancel = (TextView) findView(R.id.tv_search_cancel);
        closeWebview.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        setColorBar(R.color.white);
        // Hidden until a matching device is found in the event handler.
        connDevLL.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Code 200 marks a plain back navigation for the opener.
        setResult(200, new Intent());
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view, int pos) {
        int vId = view.getId();
        // The close button finishes without a result, while cancel reports code 100, the same code
        // used after a bind.
        if (vId == R.id.closeWebview) {
            finish();
        } else if (vId == R.id.tv_search_cancel) {
            setResult(100, new Intent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Bluetooth helper and the result launcher when the screen goes away.
        if (bluetoothUtil != null) bluetoothUtil.close();
        launcher.unregister();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_search_devices;
    }
}
