// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), written from this project's calls.
// Joins the Wi-Fi network of a scan result. On Android 10 and later the app requests the network
// (WifiNetworkSpecifier; the system asks the user) and binds the process to it; before, the network
// is saved and enabled in WifiManager and the connection watched until it is joined. The result
// comes on the given handler: successfulConnect, or errorConnect with the reason.
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.DisconnectCallbackHolder;
import com.thanosfisherman.wifiutils.wifiConnect.WifiConnectionCallback;

public final class ConnectorUtils {
    private static final int TIMEOUT_MS = 30_000;
    private static final int POLL_MS = 500;

    private ConnectorUtils() {
    }

    static String quoted(String ssid) {
        return "\"" + ssid + "\"";
    }

    /**
     * @param ssidPrefix true joins any network whose name starts with ssid (Android 10 and later),
     *                   false only the scanned one named ssid
     */
    public static void connectToWifi(Context context, WifiManager wifiManager, ConnectivityManager connectivityManager,
                                     WeakHandler handler, ScanResult scanResult, String password,
                                     WifiConnectionCallback callback, boolean ssidPrefix, String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request(connectivityManager, handler, scanResult, password, callback, ssidPrefix, ssid);
        } else {
            save(wifiManager, handler, scanResult, password, callback, ssid);
        }
    }

    private static void request(ConnectivityManager cm, WeakHandler handler, ScanResult scanResult, String password,
                                WifiConnectionCallback callback, boolean ssidPrefix, String ssid) {
        WifiNetworkSpecifier.Builder spec = new WifiNetworkSpecifier.Builder();
        if (ssidPrefix) {
            spec.setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX));
        } else {
            spec.setSsid(ssid);
        }
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (caps.contains("SAE")) {
            spec.setWpa3Passphrase(password);
        } else if (caps.contains("PSK")) {
            spec.setWpa2Passphrase(password);
        } else if (caps.contains("WEP")) {
            handler.post(() -> callback.errorConnect(ConnectionErrorCode.COULD_NOT_CONNECT));
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(spec.build())
                .build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                cm.bindProcessToNetwork(network);
                handler.post(callback::successfulConnect);
            }

            @Override
            public void onUnavailable() {
                handler.post(() -> callback.errorConnect(ConnectionErrorCode.TIMEOUT_OCCURRED));
            }
        };
        DisconnectCallbackHolder.getInstance().hold(cm, networkCallback, ssid);
        cm.requestNetwork(request, networkCallback, TIMEOUT_MS);
    }

    @SuppressWarnings("deprecation")
    private static void save(WifiManager wm, WeakHandler handler, ScanResult scanResult, String password,
                             WifiConnectionCallback callback, String ssid) {
        if (!wm.isWifiEnabled() && !wm.setWifiEnabled(true)) {
            handler.post(() -> callback.errorConnect(ConnectionErrorCode.COULD_NOT_ENABLE_WIFI));
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (caps.contains("PSK") || caps.contains("SAE")) {
            config.preSharedKey = quoted(password);
        } else if (caps.contains("WEP")) {
            config.wepKeys[0] = quoted(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int id = wm.addNetwork(config);
        if (id == -1 || !wm.enableNetwork(id, true)) {
            handler.post(() -> callback.errorConnect(ConnectionErrorCode.COULD_NOT_CONNECT));
            return;
        }
        wm.reconnect();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED && quoted(ssid).equals(info.getSSID())) {
                    callback.successfulConnect();
                } else if (System.currentTimeMillis() >= deadline) {
                    callback.errorConnect(ConnectionErrorCode.TIMEOUT_OCCURRED);
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        }, POLL_MS);
    }
}
