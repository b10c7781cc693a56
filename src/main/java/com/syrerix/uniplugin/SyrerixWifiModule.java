/*
 * Exposes Wi-Fi helpers to uni-app JS: a location-permission check that may prompt the user, a
 * Wi-Fi-enabled query, the connected network's frequency and SSID, and a nearby scan. Asynchronous
 * answers are delivered by keeping the JS callback in a field, invoking it once when the system or
 * SyrerixWifi reports back, then clearing it. The permission flow answers 0 when both permissions
 * are held, -1 when a rationale should be shown, and otherwise the result of the first denied
 * permission after the system dialog closes.
 */
package com.syrerix.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.wifi.SyrerixWifi;
import com.syrerix.wifi.WifiBean;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.util.List;

/**
 * Uni module around SyrerixWifi. syrerixWifi is created only in checkLocationPermission, so that
 * must run before connectedWifiInfo or startScan.
 */
public class SyrerixWifiModule extends UniDestroyableModule {
    private static final String TAG = "NaxWiFi";
    /**
     * Matched in onRequestPermissionsResult so that results for other requests are ignored.
     */
    private static final int REQUEST_CODE = 1;
    /** Location permissions checked before using Wi-Fi */
    private static final String [] NEEDED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Holds the JS callback across the system permission dialog; it is cleared after one use.
     */
    private UniJSCallback callbackPermission;
    /**
     * Cleared after the first scan result, so later reports from the same scan do not call JS
     * again.
     */
    private UniJSCallback callbackWifiScan;
    private SyrerixWifi syrerixWifi;

    @Override
    public void destroy() {
        UniLogUtils.e(TAG,"wifi module destroy");
    }

    /**
     * Checks the location permissions, requesting them if needed.
     */
    @UniJSMethod(uiThread = true)
    public void checkLocationPermission(UniJSCallback callback) {
        // Each call replaces any earlier SyrerixWifi instance with a new one.
        syrerixWifi = new SyrerixWifi(mUniSDKInstance.getContext());
        UniLogUtils.d(TAG, "wifi check location permission");
        // Becomes false when a request dialog is shown, because the answer then comes later and
        // must not also be sent here.
        boolean isNeedCheck = true;
        int result = 0;
        Context context = mUniSDKInstance.getContext();
        // Stops at the first denied permission; when none is denied, result stays 0 and the
        // callback fires at once.
        for (String permission : NEEDED_PERMISSIONS) {
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(context, permission)) {
                // The cast requires the instance's context to be an Activity, otherwise
                // ClassCastException is thrown.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)
                        context, permission)) {
                    // No request is made in this case; -1 goes straight back to JS.
                    result = -1;
                    break;
                } else {
                    // The result is delivered in onRequestPermissionsResult
                    ActivityCompat.requestPermissions((Activity) context,
                            NEEDED_PERMISSIONS, REQUEST_CODE);
                    callbackPermission = callback;
                    isNeedCheck = false;
                    break;
                }
            }
        }
        if (isNeedCheck && callback != null) {
            JSONObject obj = new JSONObject();
            obj.put("code", result);
            callback.invoke(obj);
        }
    }

    /**
     * Whether the system Wi-Fi is enabled.
     * @return
     */
    @UniJSMethod(uiThread = false)
    public boolean isWifiEnable() {
        // Declared off the UI thread and returns its value to JS synchronously.
        return checkWifiEnable();
    }

    /**
     * Returns the frequency and name of the connected Wi-Fi.
     */
    @UniJSMethod(uiThread = true)
    public void connectedWifiInfo(UniJSCallback callback) {
        // getConnectionInfo is queried on the SyrerixWifi instance created by
        // checkLocationPermission.
        WifiInfo info = syrerixWifi.getConnectionInfo();
        UniLogUtils.d(TAG, "wifi connected info: " + info.toString());
        JSONObject resp = new JSONObject();
        resp.put("freq", info.getFrequency());
        if (info.getSSID() != null) {
            // Strips the double quotes the platform puts around SSIDs, so "\"Home\"" becomes Home.
            resp.put("wifiName", info.getSSID().replace("\"", "").replace("\"", ""));
        } else {
            resp.put("wifiName", "<<None>>");
        }
        if (callback != null) {
            callback.invoke(resp);
        }
    }

    /**
     * Scans nearby Wi-Fi networks.
     */
    @UniJSMethod(uiThread = true)
    public void startScan(UniJSCallback callback) {
        // A second startScan replaces any pending callback, so only the latest caller is answered.
        callbackWifiScan = callback;
        // Wi-Fi is switched on before scanning; if that fails, it is only logged and the scan
        // still starts.
        enableSystemWifiFunction(true);
        syrerixWifi.scanNearby(new SyrerixWifi.ScanWifiCallback() {
            @Override
            public void onReceivedNearbyWifiInfo(List<WifiBean> nearbyWifiInfo) {
                if (callbackWifiScan != null) {
                    JSONObject resp = new JSONObject();
                    // The WifiBean list is serialized by fastjson when the callback is invoked.
                    resp.put("wifiList", nearbyWifiInfo);
                    callbackWifiScan.invoke(resp);
                    callbackWifiScan = null;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE != requestCode) {
            return;
        }
        // An empty grants array, as when the request is interrupted, counts as denied; otherwise
        // it starts from granted (0). For example, grants [0, -1] stop the loop at index 1 and
        // give -1.
        int result = grantResults.length == 0 ? PackageManager.PERMISSION_DENIED : 0;
        for (int i = 0; i < permissions.length; i++) {
            if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                result = grantResults[i];
                break;
            }
        }
        if (callbackPermission != null) {
            JSONObject res = new JSONObject();
            res.put("code", result);
            callbackPermission.invoke(res);
            // Cleared so that a repeated result cannot invoke the same JS callback twice.
            callbackPermission = null;
        }
    }

    /**
     * Whether the system Wi-Fi is enabled.
     * @return true if Wi-Fi is on
     */
    private boolean checkWifiEnable() {
        // Uses the application context to get WifiManager.
        WifiManager wifiManager = (WifiManager) mUniSDKInstance.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        boolean isEnabled = wifiManager.isWifiEnabled();
        return isEnabled;
    }

    /**
     * Whether the active network is available.
     * @param context
     * @return true if available, false otherwise
     */
    private boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Turns the system Wi-Fi on when it is off.
     * @param isOpen
     */
    private void enableSystemWifiFunction(boolean isOpen) {
        WifiManager wifiManager = (WifiManager) mUniSDKInstance.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        boolean isEnabled = wifiManager.isWifiEnabled();
        // setWifiEnabled is attempted only when Wi-Fi is currently off; a false return is only
        // logged.
        if (!isEnabled && !wifiManager.setWifiEnabled(isOpen)) {
            UniLogUtils.w(TAG, "wifi set system wifi enabled failed " + isOpen);
        }
    }
}
