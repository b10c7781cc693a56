/*
 * Wraps the platform Wi-Fi service to scan for nearby networks and log connection changes. The
 * constructor registers a receiver on the application context. scanNearby stores a callback and
 * starts a scan. When the scan-results broadcast arrives, the receiver reads the results, keeps
 * one entry per non-empty SSID and converts each to a WifiBean in the shared wifiBeanList. It then
 * hands that list to the stored callback. Connection-state broadcasts are only logged.
 */
package com.syrerix.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class SyrerixWifi {
    private static final String TAG = "NaxWiFi";
    private final WifiManager wifiManager;
    private final WifiBroadcastReceiver wifiReceiver;
    /**
     * Reused for every scan: it is cleared and refilled each time, and the callback receives this
     * same instance rather than a copy.
     */
    private final List<WifiBean> wifiBeanList = new ArrayList<>();
    private ScanWifiCallback scanCallback;

    public SyrerixWifi(Context context){
        // Registering on the application context lets the receiver live independently of the
        // caller's context.
        context = context.getApplicationContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(wifiReceiver,intentFilter);
    }

    /**
     * Only the latest callback is kept; results arrive asynchronously through the receiver, not
     * from this call.
     */
    public void scanNearby(ScanWifiCallback scanWifiCallback){
        this.scanCallback = scanWifiCallback;
        wifiManager.startScan();
    }

    public WifiInfo getConnectionInfo(){
        return wifiManager.getConnectionInfo();
    }

    /**
     * An empty or all-nameless result list leaves wifiBeanList empty, and the callback still
     * receives that empty list.
     */
    private void sortScanResult(List<ScanResult> results) {
        wifiBeanList.clear();
        List<ScanResult> scanResults = noSameName(results);
        if (scanResults.isEmpty()) return;
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = scanResults.get(i);
            WifiBean wifiBean = new WifiBean();
            wifiBean.setWifiName(scanResult.SSID);
            wifiBean.setState(0);
            wifiBean.setCapabilities(scanResult.capabilities);
            // The RSSI is stored as text, so -67 becomes "-67".
            wifiBean.setLevel(scanResult.level + "");
            wifiBean.setFrequency(scanResult.frequency);
            wifiBeanList.add(wifiBean);
            // Ordering comes from WifiBean's own comparison.
            Collections.sort(wifiBeanList);
        }
    }

    /**
     * Keeps the first result seen for each SSID and drops blank ones, so SSIDs "A", "", "B", "A"
     * yield "A", "B".
     */
    private List<ScanResult> noSameName(List<ScanResult> results) {
        List<ScanResult> list = new ArrayList<>();
        for (ScanResult result : results) {
            if (TextUtils.isEmpty(result.SSID) || containName(list, result.SSID)) {
                continue;
            }
            list.add(result);
        }
        return list;
    }

    private boolean containName(List<ScanResult> list, String name) {
        for (ScanResult result : list) {
            if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public interface ScanWifiCallback{
        void onReceivedNearbyWifiInfo(List<WifiBean> wifiBeanList);
    }

    /**
     * Buckets by the RSSI magnitude: -45 gives 1, -60 gives 2, -80 gives 3, -95 gives 4.
     */
    private int getLevel(int rssi){
        if (Math.abs(rssi) < 50) {
            return 1;
        } else if (Math.abs(rssi) < 75) {
            return 2;
        } else if (Math.abs(rssi) < 90) {
            return 3;
        }else return 4;
    }

    @SuppressLint("MissingPermission")
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)) return;
            switch (action) {
                //  接收新的Wi-Fi信号列表时，触发这个动作。
                case  WifiManager.SCAN_RESULTS_AVAILABLE_ACTION :
                    Log.d(TAG, "wifi scan results available. List changed");
                    List<android.net.wifi.ScanResult> list = new ArrayList<>();
                    // From API 23, scan results are read only when fine location is granted;
                    // otherwise the list stays empty.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (context.checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            list = wifiManager.getScanResults();
                        }
                    } else
                        list = wifiManager.getScanResults();
                    sortScanResult(list);
                    // The callback runs on the receiver's thread with the shared list.
                    if(scanCallback != null) scanCallback.onReceivedNearbyWifiInfo(wifiBeanList);
                    break;
                //  Wi-Fi 连接状态变化时触发。
                case  WifiManager.NETWORK_STATE_CHANGED_ACTION :
                    // The extra can be absent, hence the null check before reading the state.
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        NetworkInfo.State state = networkInfo.getState();
                        if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                            Log.d(TAG, "wifi断开");
                        } else if (state.equals(NetworkInfo.State.CONNECTED)) {
                            Log.d(TAG, "连接到网络 " + wifiManager.getConnectionInfo().getSSID());
                        }
                    }
                    break;
                case  WifiManager.RSSI_CHANGED_ACTION :
                    Log.d(TAG, "wifi信号强度变化");
                    break;
            }
        }
    }
}
