// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), written from this project's calls.
package com.thanosfisherman.wifiutils.wifiConnect;

public enum ConnectionErrorCode {
    /** Wi-Fi is off and could not be turned on. */
    COULD_NOT_ENABLE_WIFI,
    /** The network could not be added or was not reached. */
    COULD_NOT_CONNECT,
    /** The network was not joined in time. */
    TIMEOUT_OCCURRED
}
