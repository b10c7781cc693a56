/*
 * Finds device hotspots, joins one, and then looks for the device on that network before opening
 * its page. initData takes a scan from NaxWiFiUtil and hands it to scan. scan joins the only
 * result at once, lets the user choose from a dialog when there are several, or falls back to the
 * manual-connection screen when there are none. Progress comes back as EventBus events: a new scan
 * list, a connect result, a choice from the dialog, and a discovery result whose devModel picks
 * the device page. Failures go through searchRotate, which opens WiFiDirectConnectionActivity and
 * closes this screen.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.ScanResult;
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
import com.syrerix.home.bean.WifiInfoBean;
import com.syrerix.home.common.sdk.NaxWiFiUtil;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.dialog.LoadingDialog;
import com.syrerix.home.dialog.WifiNaxDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明: 扫描并连接设备热点，然后发现设备
 */
public class WiFiDirectActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private SyrerixSdkUtil syrerixSdkUtil;
    private NaxWiFiUtil naxWiFiUtil;
    private LoadingDialog progressDialog;
    private ScanResult selScanResult;
    private Button btn_go_connect;
    /**
     * Latest scan list. event_wifi_scan replaces it, and event_wifi_check looks up the chosen SSID
     * in it.
     */
    private List<ScanResult> scanResult = new ArrayList<>();

    /**
     * 打开wifi连接列表
     *
     * @param scanResult
     */
    private void openWifiList(List<ScanResult> scanResult) {
        // Each call builds a new dialog and replaces the field, which event_wifi_check uses to
        // close the list after a choice.
        wifiListDialog = new WifiNaxDialog(this, scanResult);
        wifiListDialog.show();
    }

    private WifiNaxDialog wifiListDialog;

    /**
     * 开始连接网络
     */
    private void startConfigNet() {
        // Each call creates a new dialog and overwrites progressDialog, so endConfigNet dismisses
        // only the most recent one.
        progressDialog = new LoadingDialog(mContext, getString(R.string.addDevice_blueDevice_connectingApDeviceReconnecting));
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();

    }

    private void endConfigNet() {
        progressDialog.dismiss();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_wifi_direct;
    }

    @Override
    public void initView() {

        tv_title = (TextView) findView(R.id.tv_title);
        findViewById(R.id.ll_back).setOnClickListener(this);
        tv_title.setText(R.string.addDevice_blueDevice_iosConnectingWifiTitle);

        btn_go_connect = (Button) findView(R.id.btn_go_connect);
        btn_go_connect.setOnClickListener(this);

        syrerixSdkUtil = new SyrerixSdkUtil();
        naxWiFiUtil = new NaxWiFiUtil();
    }

    @Override
    public void initData() {
        // The list returned by startScan drives the first routing decision, and later lists arrive
        // as event_wifi_scan events.
        scanResult = naxWiFiUtil.startScan(this);
        scan(scanResult);
    }

    @Override
    public void initListener() {
        // The progress dialog goes up before any scan result is routed. scan hides it again when
        // it shows the list or gives up.
        startConfigNet();
        // searchRotate launches through this launcher. The callback shows progress and starts
        // discovery at the device hotspot host and port.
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
            case R.id.ll_back:
                finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void EventBus(AnyEventType event) {
        // Events without a payload are dropped before the command is checked, even for commands
        // that only read msg_id.
        if (event.getObj() == null) {
            return;
        }
        switch (event.getCmd()) {
            case "event_wifi_scan":
                scanResult = (List) event.getObj();
                scan(scanResult);
                break;
            case "event_wifi_connect_success":
                LogUtil.e("--------------    wifi" + event.msg_id);
                // msg_id 0 starts discovery at the device hotspot host and port, and any other
                // value goes to the manual screen.
                if (event.msg_id == 0) {
                    syrerixSdkUtil.startDiscovery(SyrerixSdkUtil.DEVICE_AP_HOST, SyrerixSdkUtil.DEVICE_AP_PORT);
                } else {
                    searchRotate();
                }
                break;
            case "event_wifi_check":
                // Posted when the user picks a network from the list dialog, and the payload
                // carries the chosen network name.
                WifiInfoBean wif = (WifiInfoBean) event.getObj();
                // Only the first entry whose SSID matches starts a connection.
                for (ScanResult scan : scanResult) {
                    if (scan.SSID.equals(wif.getWifiName())) {
                        start(scan);
                        startConfigNet();
                        break;
                    }
                }
                if (wifiListDialog != null && wifiListDialog.isShowing()) {
                    wifiListDialog.dismiss();
                }
                break;
            case "event_device_found":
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
                        // A malformed result or a missing devModel falls back to the manual page.
                        LogUtil.e("device found parse error: " + e.getMessage());
                        searchRotate();
                        return;
                    }

                    // Models are told apart by devModel. For example, KH04-1 opens no page, XS8
                    // contains S8 and opens the rotating-device page, and anything else opens
                    // ApDeviceActivity. Each case then stops discovery, posts event_wifi_success
                    // and closes this screen.
                    if (modelName.startsWith("KH04") || modelName.startsWith("KH_04") || modelName.startsWith("A7")) {
                        //这些型号不打开设备页面
                    } else if (modelName.contains("S8")) {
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

                } else {
                    searchRotate();
                }
                break;
        }
    }

    /**
     * A null list changes nothing. One entry is joined directly with the progress dialog still up,
     * two or more close it and show the choice dialog, and an empty list closes it and opens the
     * manual screen.
     */
    public void scan(List<ScanResult> results) {
        if (results != null) {
            if (!results.isEmpty()) {
                if (results.size() == 1) {
                    start(results.get(0));
                } else {
                    endConfigNet();
                    openWifiList(results);
                }
            } else {
                endConfigNet();
                searchRotate();
            }
        }
    }

    protected ActivityResultLauncher launcher;

    /**
     * Launches the manual-connection screen and then finishes this one, so this flow ends whenever
     * it falls back.
     */
    public void searchRotate() {
        Intent intent = new Intent(getActivity(), WiFiDirectConnectionActivity.class);
        launcher.launch(intent);
        finish();
    }


    /**
     * When connectWifi returns false the manual screen takes over. Otherwise the flow waits for
     * event_wifi_connect_success.
     */
    public void start(ScanResult scan) {
        selScanResult = scan;
        if (!naxWiFiUtil.connectWifi(this, scan, "")) {
            searchRotate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the progress dialog so it does not outlive the activity.
        endConfigNet();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the progress dialog before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endConfigNet();
        }
        return super.onKeyDown(keyCode, event);
    }
}
