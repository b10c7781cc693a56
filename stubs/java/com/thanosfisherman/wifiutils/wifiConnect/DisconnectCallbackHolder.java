// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), written from this project's calls.
// Holds the network request of the last connection made on Android 10 and later (where an app joins
// a network by requesting it), so that it can be let go again.
package com.thanosfisherman.wifiutils.wifiConnect;

import android.net.ConnectivityManager;

public class DisconnectCallbackHolder {
    private static final DisconnectCallbackHolder INSTANCE = new DisconnectCallbackHolder();

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private String ssid;

    public static DisconnectCallbackHolder getInstance() {
        return INSTANCE;
    }

    private DisconnectCallbackHolder() {
    }

    /** Keeps a new request, letting go of the one before. */
    public synchronized void hold(ConnectivityManager manager, ConnectivityManager.NetworkCallback callback, String ssid) {
        disconnect();
        this.connectivityManager = manager;
        this.networkCallback = callback;
        this.ssid = ssid;
    }

    public synchronized boolean holds(String ssid) {
        return networkCallback != null && ssid.equals(this.ssid);
    }

    /** Drops the request, which leaves the network. */
    public synchronized void disconnect() {
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException ignored) {
                // already let go
            }
        }
        networkCallback = null;
        ssid = null;
    }

    /** The process's traffic no longer goes through the requested network. */
    public synchronized void unbindProcessFromNetwork() {
        if (connectivityManager != null) {
            connectivityManager.bindProcessToNetwork(null);
        }
    }
}
