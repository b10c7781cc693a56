/*
 * Checks Bluetooth and location requirements, scans for nearby Bluetooth devices and opens
 * NetworkSelectionActivity with an addType code for the device type the user picks. On every
 * resume initPermission checks Bluetooth permission, adapter state and location permission, shows
 * a tappable banner for each one missing, and starts the scan only when none is missing. Tapping a
 * banner, or a tile whose requirements are unmet, opens a permission dialog; a permission result
 * with request code 14, or an OK or CANCELED result from a launched screen, re-runs that check.
 * Found devices arrive as EventBus events and offer a bottom dialog that maps the device name to
 * an addType. isVisible, set in onResume and cleared in onPause, gates both that dialog and
 * navigation.
 */
package com.syrerix.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.BluetoothUtil;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.dialog.TipHomeDeviceDialog;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceTypeSelectionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_device_search;
    private RelativeLayout rl_device_found_1, rl_device_found_2, rl_device_found_3, rl_device_found_4;
    private Animation animation;
    /**
     * Single launcher for the add-device flow, the Bluetooth enable request and location settings;
     * its callback in initListener handles the results of all three.
     */
    private ActivityResultLauncher launcher;
    /**
     * True only between onResume and onPause; found-device events and searchDevice do nothing
     * while it is false.
     */
    private boolean isVisible = false;
    private TipHomeDeviceDialog tipHomeDeviceDialog;
    private BluetoothUtil bluetoothUtil;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Asks the system to turn Bluetooth on. With no adapter, or an adapter that is already on, it
     * only shows a toast, and if no activity can handle the request nothing happens.
     */
    private void launcherEnableBtIntent() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (bluetoothAdapter == null || bluetoothAdapter.isEnabled()) {
            showToast(getString(R.string.NAX_text_755));
            return;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                launcher.launch(intent);
            } catch (SecurityException | IllegalStateException e) {
                Log.e(Config.X_SMART_HOME_TAG, "Failed to launch Bluetooth settings: " + e.getMessage());
                showToast(getString(R.string.NAX_text_755));
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType event) {
        if (event.getObj() == null) {
            return;
        }
        switch (event.getCmd()) {
            case "event_device_bluetooth_found":
                //蓝牙搜索到设备
                if (!isVisible) return;
                // Only one found-device dialog is shown at a time; further found events are
                // dropped while it is open.
                if (tipHomeDeviceDialog != null && tipHomeDeviceDialog.isShowing()) return;
                // Events are also dropped unless the stored Bluetooth state is "1" and location
                // permission is granted.
                if (!Config.getBluetoothState().equals("1"))
                    return;
                if (!Config.checkLocation(this)) return;
                final BluetoothDevice device = (BluetoothDevice) event.getObj();
                // The device is final so the dialog's click handler can read its name later.
                tipHomeDeviceDialog = new TipHomeDeviceDialog(this, device.getName());
                tipHomeDeviceDialog.show();
                Objects.requireNonNull(tipHomeDeviceDialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                tipHomeDeviceDialog.getWindow().setGravity(Gravity.BOTTOM);
                tipHomeDeviceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                tipHomeDeviceDialog.setCanceledOnTouchOutside(false);
                tipHomeDeviceDialog.setListener(new TipHomeDeviceDialog.ITipDialogListener() {
                    @Override
                    public void clickRight() {
                        String name = device.getName();
                        // A device with no advertised name falls back to the string form of the
                        // event's T value.
                        if (name == null) {
                            name = event.getT() + "";
                        }
                        // The name prefix picks the addType: "PetDevice01" gives 4, "Lamp-A" gives
                        // 5, and any other name gives 3.
                        if (name.startsWith("PotDavice")||name.startsWith("PetDevice")) {
                            //猫砂盆
                            searchDevice(4);
                        } else if (name.startsWith("Lamp")) {
                            //灯
                            searchDevice(5);
                        } else {
                            //耳返
                            searchDevice(3);
                        }
                    }

                    @Override
                    public void clickCancel() {
                    }
                });
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_device_type_selection;
    }

    @Override
    public void initData() {
        // Spins the search icon around its centre at one turn per second; 100 repeats after the
        // first run give 101 turns, about 101 seconds, before it stops.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(100);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        iv_device_search.setAnimation(animation);
    }

    @Override
    public void initListener() {
        // A result code of 100 from a launched screen is passed back to this screen's caller with
        // an empty intent and closes this screen. OK or CANCELED, for example after the enable
        // request or location settings, re-checks requirements so the banners show the new state.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == 100) {
                    Intent intent = new Intent();
                    DeviceTypeSelectionActivity.this.setResult(100, intent);
                    DeviceTypeSelectionActivity.this.finish();
                } else if (result.getResultCode() == RESULT_OK || result.getResultCode() == RESULT_CANCELED) {
                    initPermission();
                }
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothUtil = new BluetoothUtil();
        bluetoothUtil.initBluetooth(this);
    }

    /**
     * Banners 1 and 3 both stand for missing Bluetooth permission, split by API level: at 31 or
     * above banner 3 shows, below it banner 1. Banner 2 shows when the adapter is absent or off,
     * and banner 4 when location permission is missing.
     */
    public void initPermission() {
        boolean is_define = false;
        if (Config.checkBluetooth(this)) {
            rl_device_found_1.setVisibility(View.GONE);
            rl_device_found_3.setVisibility(View.GONE);
        } else {
            is_define = true;
            if (Build.VERSION.SDK_INT >= 31) {
                rl_device_found_1.setVisibility(View.GONE);
                rl_device_found_3.setVisibility(View.VISIBLE);
            } else {
                rl_device_found_1.setVisibility(View.VISIBLE);
                rl_device_found_3.setVisibility(View.GONE);
            }
        }

        //bluetooth adapter state
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            is_define = true;
            rl_device_found_2.setVisibility(View.VISIBLE);
        } else {
            rl_device_found_2.setVisibility(View.GONE);
        }

        if (Config.checkLocation(this)) {
            rl_device_found_4.setVisibility(View.GONE);
        } else {
            is_define = true;
            rl_device_found_4.setVisibility(View.VISIBLE);
        }

        // is_define is set whenever any banner is shown, so scanning starts only when all three
        // requirements are met.
        if (!is_define) {
            //监听蓝牙搜索匹对设备
            initBluetooth();
        }
    }

    /**
     * Does nothing without Bluetooth permission; otherwise it starts the scan through
     * BluetoothUtil and asks to turn Bluetooth on when start reports -2.
     */
    public void initBluetooth() {
        if (!Config.checkBluetooth(this)) {
            return;
        }
        int retV = bluetoothUtil.start();
        // -2: 蓝牙未开启
        if (retV == -2) {
            launcherEnableBtIntent();
        }
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        findViewById(R.id.closeWebview).setOnClickListener(this);
        findViewById(R.id.add_device_layout).setOnClickListener(this);
        findViewById(R.id.ear_picking).setOnClickListener(this);
        findViewById(R.id.rlLampT1).setOnClickListener(this);

        iv_device_search = findView(R.id.iv_device_search);

        rl_device_found_1 = findView(R.id.rl_device_found_1);
        rl_device_found_2 = findView(R.id.rl_device_found_2);
        rl_device_found_3 = findView(R.id.rl_device_found_3);
        rl_device_found_4 = findView(R.id.rl_device_found_4);

        rl_device_found_1.setOnClickListener(this);
        rl_device_found_2.setOnClickListener(this);
        rl_device_found_3.setOnClickListener(this);
        rl_device_found_4.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int position) {
        // The manual tiles pass negative addTypes (-3, -4, -5), distinct from the positive ones
        // chosen for scanned devices, and each one must first pass checkPermission.
        switch (v.getId()) {
            case R.id.add_device_layout:
                //Video除联网以为所需要的权限
                if (checkPermission()) {
                    searchDevice(-3);
                }
                break;
            case R.id.closeWebview:
                finish();
                break;
            case R.id.ear_picking:
                if (checkPermission()) {
                    searchDevice(-4);
                }
                break;
            case R.id.rlLampT1:
                if (checkPermission()) {
                    searchDevice(-5);
                }
                break;
            case R.id.rl_device_found_4:
                //定位权限
                initGetPermission(3);
                break;
            case R.id.rl_device_found_3:
                //蓝牙扫描权限
                initGetPermission(1);
                break;
            // Banner 1 (missing Bluetooth permission below API 31) and banner 2 (adapter off)
            // share dialog type 2.
            case R.id.rl_device_found_1:
            case R.id.rl_device_found_2:

                initGetPermission(2);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 14 is the request code used for both the Bluetooth and the location permission requests;
        // either result redraws the banners and may start the scan.
        if (requestCode == 14) {
            initPermission();
        }
    }

    /**
     * 搜索新的设备
     */
    public void searchDevice(int addType) {
        // Ignored while the screen is not in the foreground.
        if (!isVisible) return;
        Intent intent = new Intent(getActivity(), NetworkSelectionActivity.class);
        intent.putExtra("addType", addType);
        // Uses the shared launcher, so a result code of 100 from the add flow also finishes this
        // screen.
        launcher.launch(intent);
    }

    /**
     * Shows a centred dialog whose content depends on type, passed to it as a string: 1 or 2 for
     * Bluetooth, 3 for location permission, 4 for location services. Confirming either requests
     * the missing permission with code 14, asks to enable Bluetooth, or opens location settings.
     */
    public void initGetPermission(int type) {
        tipHomeCommonDialog = new TipHomeCommonDialog(this, type + "");
        tipHomeCommonDialog.show();
        Objects.requireNonNull(tipHomeCommonDialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickRight(String content) {
                if (type == 1 || type == 2) {
                    //蓝牙权限
                    if (!Config.checkBluetooth(DeviceTypeSelectionActivity.this)) {
                        // From API 31 (S) Bluetooth needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT at
                        // runtime; older versions use BLUETOOTH and BLUETOOTH_ADMIN.
                        String[] permiss = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT} : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
                        ActivityCompat.requestPermissions(DeviceTypeSelectionActivity.this, permiss, 14);
                    } else {
                        // When the permission is already held, types 1 and 2 move on to turning
                        // the adapter on.
                        launcherEnableBtIntent();
                    }
                } else if (type == 3) {
                    //定位权限
                    if (!Config.checkLocation(DeviceTypeSelectionActivity.this)) {
                        ActivityCompat.requestPermissions(DeviceTypeSelectionActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 14);
                    }
                } else if (type == 4) {
                    //gps
                    LocationManager locationManager = (LocationManager) DeviceTypeSelectionActivity.this.getSystemService(LOCATION_SERVICE);
                    //是否开启GPS定位
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        // Settings open only when both the GPS and the network providers are off;
                        // an OK or CANCELED result on return re-checks the banners through the
                        // launcher callback.
                        Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        launcher.launch(locationSettingsIntent);
                    }
                }
            }

            @Override
            public void clickCancel(String content) {
                tipHomeCommonDialog.cancel();
            }
        });
    }

    /**
     * Checks requirements in a fixed order: Bluetooth permission, adapter on, location permission,
     * then a location provider on. It shows the dialog for the first one missing and returns
     * false, so at most one dialog opens per tap. A null adapter passes the second step here,
     * whereas initPermission shows banner 2 for it.
     */
    public boolean checkPermission() {
        if (!Config.checkBluetooth(this)) {
            initGetPermission(1);
            return false;
        }

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            initGetPermission(2);
            return false;
        }

        if (!Config.checkLocation(this)) {
            initGetPermission(3);
            return false;
        }

        final LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            initGetPermission(4);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requirements are re-checked on every resume, so the banners follow permission or
        // Bluetooth changes made outside this screen.
        isVisible = true;
        initPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating search animation when the screen is destroyed.
        if (animation != null) {
            animation.cancel();
        }
    }
}
