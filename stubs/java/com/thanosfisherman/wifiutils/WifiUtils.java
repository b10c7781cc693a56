// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), written from this project's calls.
// Leaves and forgets a Wi-Fi network by name: the one requested through ConnectorUtils (Android 10
// and later), or one this app saved in WifiManager.
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.thanosfisherman.wifiutils.wifiConnect.DisconnectCallbackHolder;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;

import java.util.List;

public class WifiUtils {
    private final WifiManager wifiManager;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    @SuppressWarnings("deprecation")
    public void remove(String ssid, RemoveSuccessListener listener) {
        DisconnectCallbackHolder holder = DisconnectCallbackHolder.getInstance();
        if (holder.holds(ssid)) {
            holder.unbindProcessFromNetwork();
            holder.disconnect();
            listener.success();
            return;
        }
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration config : saved) {
                if (ConnectorUtils.quoted(ssid).equals(config.SSID)) {
                    wifiManager.disconnect();
                    if (wifiManager.removeNetwork(config.networkId)) {
                        wifiManager.saveConfiguration();
                        listener.success();
                    } else {
                        listener.failed(RemoveErrorCode.COULD_NOT_REMOVE);
                    }
                    return;
                }
            }
        }
        listener.failed(RemoveErrorCode.NO_SUCH_NETWORK);
    }
}
