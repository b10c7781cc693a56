/*
 * Lets the user join the device hotspot through the system Wi-Fi settings, then looks for the
 * device and opens its page. Tapping the connect button opens the settings screen through
 * launcher. When the user returns, the callback shows progress and starts discovery at the device
 * hotspot host and port. An event_wifi_update whose current SSID contains Nax_ also starts
 * discovery, without the progress dialog. A successful event_device_found reads devModel, opens
 * the matching device page, stops discovery, posts event_wifi_success and finishes.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.sdk.NaxWiFiUtil;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明: 在系统设置中连接设备热点，然后发现设备
 */
public class WiFiDirectConnectionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private SyrerixSdkUtil syrerixSdkUtil;
    private NaxWiFiUtil naxWiFiUtil;
    private LoadingDialog progressDialog;
    private Button btn_go_connect;


    /**
     * 开始连接网络
     */
    private void startConfigNet() {
        // Creates a new dialog on each call, replacing any earlier one held in progressDialog.
        progressDialog = new LoadingDialog(mContext, getString(R.string.ADD_progress));
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();

    }

    private void endConfigNet() {
        // Does nothing when no dialog was made yet or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_wifi_direct_connection;
    }

    @Override
    public void initView() {
        tv_title = (TextView) findView(R.id.tv_title);
        findViewById(R.id.ll_back).setOnClickListener(this);
        tv_title.setText(R.string.addDevice_blueDevice_iosConnectingWifiTitle);
        btn_go_connect = (Button) findView(R.id.btn_go_connect);
        btn_go_connect.setOnClickListener(this);
        setColorBar(R.color.white);
        syrerixSdkUtil = new SyrerixSdkUtil();
        naxWiFiUtil = new NaxWiFiUtil();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // The callback runs on any return from the settings screen and ignores the result code, so
        // discovery starts even if no hotspot was joined.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                startConfigNet();
                syrerixSdkUtil.startDiscovery(SyrerixSdkUtil.DEVICE_AP_HOST, SyrerixSdkUtil.DEVICE_AP_PORT);
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int id) {
        switch (v.getId()) {
            case R.id.btn_go_connect:
                startConfigWifi();
                break;
            case R.id.ll_back:
                finish();
        }
    }

    protected ActivityResultLauncher launcher;

    private void startConfigWifi() {
        // Opens the system Wi-Fi settings screen by its action string, where the user picks the
        // device hotspot.
        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
        launcher.launch(wifiSettingsIntent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void EventBus(AnyEventType event) {
        // A null payload ends handling here, so an update event must carry some object to reach
        // the SSID check.
        if (event.getObj() == null) {
            return;
        }
        switch (event.getCmd()) {
            case "event_wifi_update":
                String connectWifiSsid = Config.getConnectWifiSsid(getActivity());
                // Only a current network name containing Nax_ starts discovery. A null name or any
                // other network is ignored.
                if (connectWifiSsid != null && connectWifiSsid.contains("Nax_")) {
                    syrerixSdkUtil.startDiscovery(SyrerixSdkUtil.DEVICE_AP_HOST, SyrerixSdkUtil.DEVICE_AP_PORT);
                }
                break;
            case "event_device_found":
                // A failed probe (msg_id -1) is ignored here, with no fallback page.
                if (event.msg_id == 0) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String result = (String) event.getObj();
                    String modelName = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        modelName = jsonObject.getString("devModel");
                    } catch (JSONException e) {
                        // A malformed result or a missing devModel is ignored.
                        e.printStackTrace();
                        break;
                    }
                    if (modelName.startsWith("KH04") || modelName.startsWith("KH_04") || modelName.startsWith("A7")) {
                        //这些型号不打开设备页面
                    } else if (modelName.startsWith("S8")) {
                        Intent intent = new Intent(this, ApRotateDeviceActivity.class);
                        intent.putExtra("data", result);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ApDeviceActivity.class);
                        intent.putExtra("data", result);
                        startActivity(intent);
                    }
                    syrerixSdkUtil.stopDiscovery();
                    EventBus.getDefault().post(new AnyEventType<>("event_wifi_success", 0, ""));
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back hides the progress dialog, if one is showing, before the default handling runs.
            endConfigNet();
        }
        return super.onKeyDown(keyCode, event);
    }
}
