/*
 * Helps set up Wi-Fi to networks whose SSID begins with Nax_. startScan registers a one-shot
 * receiver, caches the filtered scan in scanResults and posts it on EventBus as event_wifi_scan.
 * connectWifi proceeds only for a result found in that cache and posts the outcome as
 * event_wifi_connect_success. disconnectWifi removes a saved network and empties the cache, so a
 * new scan is needed before connecting again. WifiManager and ConnectivityManager are fetched
 * lazily from the application context and reused.
 */
package com.syrerix.home.common.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.util.LogUtil;
import com.thanosfisherman.wifiutils.ConnectorUtils;
import com.thanosfisherman.wifiutils.WeakHandler;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.WifiConnectionCallback;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NaxWiFiUtil {

    private static final String TAG = "jsLog";

    static {
        // Set once when the class loads; as a static fastjson flag it affects all fastjson use in
        // the process, not just this class.
        TypeUtils.compatibleWithFieldName = true;
    }

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private List<ScanResult> scanResults;

    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    private ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            // Fetched once from the application context and cached, so the field does not hold an
            // Activity.
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return connectivityManager;
    }

    private boolean containName(List<ScanResult> scanResultList, String wifiName) {
        for (ScanResult result : scanResultList) {
            if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(wifiName)) return true;
        }
        return false;
    }

    /**
     * Drops only results with an empty SSID; results sharing a name are all kept.
     */
    private List<ScanResult> noSameName(List<ScanResult> scanResultList) {
        List<ScanResult> noSameNameList = new ArrayList<>();
        for (ScanResult scanResult : scanResultList) {
            if (TextUtils.isEmpty(scanResult.SSID)) continue;
            noSameNameList.add(scanResult);
        }
        return noSameNameList;
    }

    /**
     * Keeps, in scan order and without reordering, the results whose SSID starts with Nax_;
     * List.contains skips an entry equal to one already added.
     */
    private List<ScanResult> sortScanResult(List<ScanResult> scanResultList) {
        List<ScanResult> retList = new ArrayList<>();
        for (ScanResult scanResult : scanResultList) {
            if (scanResult.SSID.startsWith("Nax_")) {
                if (!retList.contains(scanResult)) {
                    retList.add(scanResult);
                }
            }
        }
        return retList;
    }


    private static final int REQUEST_CODE = 1;

    /**
     * A lower return means a stronger signal, judged from the absolute dBm value: -45 gives 1, -60
     * gives 2, -80 gives 3 and -95 gives 4.
     */
    private int getSignalLevel(int level) {
        if (Math.abs(level) < 50) return 1;
        if (Math.abs(level) < 75) return 2;
        if (Math.abs(level) < 90) return 3;
        return 4;
    }


    /**
     * Returns 0 only when both location permissions are granted and -1 at the first missing one;
     * once a permission is missing, context must be an Activity or the cast throws
     * ClassCastException.
     */
    public int checkLocationPermission(Context context) {
        LogUtil.d(TAG, "native-WiFi check location permission");

        for (String neededPermission : NEEDED_PERMISSIONS) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, neededPermission)) {
                // 没有权限对应的回调
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, neededPermission)) {
                    ActivityCompat.requestPermissions((Activity) context, NEEDED_PERMISSIONS, REQUEST_CODE);
                    return -1;
                }

                return -1;
            }
        }
        return 0;
    }

    public boolean isWiFiEnable(Context context) {
        return getWiFiManager(context).isWifiEnabled();
    }

    public void disconnectWifi(Context context, String ssid) {
        if (ssid == null || ssid.isEmpty()) return;
        WifiUtils.withContext(context.getApplicationContext()).remove(ssid, new RemoveSuccessListener() {
            @Override
            public void failed(@NonNull RemoveErrorCode errorCode) {
                // Failure and success both empty the cached scan, so connectWifi returns false
                // until startScan fills it again.
                if (scanResults != null) scanResults.clear();
            }

            @Override
            public void success() {
                if (scanResults != null) scanResults.clear();
            }
        });
    }


    public boolean connectWifi(Context context, ScanResult whiteScanResult, String wifiPassword) {
        LogUtil.d(TAG, "native-开始连接WiFi");
        // Only a result from the cached last scan is used; without one the method returns false
        // and posts no event.
        ScanResult scanResult = findScanResult(whiteScanResult);
        if (scanResult == null) return false;
        WeakHandler handler = new WeakHandler();
        String realWifiName = whiteScanResult.SSID;
        // Without fine location permission no attempt is made, yet true is still returned; the
        // connection outcome arrives later only through EventBus.
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ConnectorUtils.connectToWifi(context.getApplicationContext(), getWiFiManager(context), getConnectivityManager(context), handler, scanResult, wifiPassword, new WifiConnectionCallback() {
                @Override
                public void errorConnect(@NonNull ConnectionErrorCode errorCode) {
                    // An error posts code 1 and success posts code 0, both under the same event
                    // name.
                    EventBus.getDefault().post(new AnyEventType<>("event_wifi_connect_success", 1, ""));
                }

                @Override
                public void successfulConnect() {
                    EventBus.getDefault().post(new AnyEventType<>("event_wifi_connect_success", 0, ""));
                }
            }, false, realWifiName);
        }
        return true;
    }

    private ScanResult findScanResult(ScanResult model) {
        if (scanResults == null) return null;
        for (ScanResult scanResult : scanResults) {
            // Every field must match, the signal level included, so a result taken from another
            // scan whose level moved is not found.
            if (scanResult.SSID.equals(model.SSID)
                    && scanResult.BSSID.equals(model.BSSID)
                    && scanResult.level == model.level
                    && scanResult.capabilities.equals(model.capabilities)
                    && scanResult.frequency == model.frequency) {
                return scanResult;
            }
        }
        return null;
    }


    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";
    private static final String KEY_WIFI_NAME = "wifiName";
    private static final String KEY_FREQ = "freq";
    private static final String KEY_WIFI_SSID = "ssid";

    public void connectedWifiInfo(Context context) {
        WifiManager manager = getWiFiManager(context);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        LogUtil.d(TAG, "native-WiFi connect info: " + wifiInfo.toString());

        JSONObject result = new JSONObject();
        result.put(KEY_FREQ, wifiInfo.getFrequency());
        if (wifiInfo.getSSID() != null) {
            // getSSID wraps UTF-8 names in double quotes, and every quote is stripped, so a name
            // returned as "Home" with its quotes becomes Home.
            String realSSID = wifiInfo.getSSID().replace("\"", "").replace("\"", "");
            result.put(KEY_WIFI_NAME, realSSID);
        } else {
            result.put(KEY_WIFI_NAME, "<<None>>");
        }
    }

    public List<ScanResult> startScan(Context context) {
        LogUtil.d(TAG, "native-开始搜索附近WiFi");
        // Handles a single broadcast and then unregisters itself.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                LogUtil.d(TAG, "native-接收器返回搜索消息");
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                // Both branches reload and filter the results, so a broadcast that reports no
                // update still yields the older list the system holds.
                if (success) {
                    LogUtil.d(TAG, "native-搜索附近WiFi，有更新");
                    scanResults = getWiFiScanResult(c);
                    scanResults = sortScanResult(scanResults);
                } else {
                    LogUtil.d(TAG, "native-搜索附近WiFi，不成功");
                    scanResults = getWiFiScanResult(c);
                    scanResults = sortScanResult(scanResults);
                }
                EventBus.getDefault().post(new AnyEventType<>("event_wifi_scan", 0, scanResults));
                c.getApplicationContext().unregisterReceiver(this);
            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registering before startScan keeps the broadcast from being missed.
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
        boolean success = getWiFiManager(context).startScan();
        // When the scan request is refused, the system's last results are loaded at once, and the
        // receiver stays registered until a later broadcast arrives.
        if (!success) {
            LogUtil.d(TAG, "native-搜索附近WiFi，调用失败");
            scanResults = getWiFiScanResult(context);
            scanResults = sortScanResult(scanResults);
        }

        // After an accepted request, this is the list from the previous scan, or null before any
        // scan; fresh results arrive through the event_wifi_scan post.
        return scanResults;
    }

    private List<ScanResult> getWiFiScanResult(Context context) {
        List<ScanResult> wifiScanResult = new ArrayList<>();
        // Without fine location permission an empty list is returned instead of the system
        // results.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = getWiFiManager(context);
            wifiScanResult = wifiManager.getScanResults();
        }
        return wifiScanResult;
    }

    private WifiManager getWiFiManager(Context context) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        return wifiManager;
    }
}
