// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), written from this project's calls.
package com.thanosfisherman.wifiutils.wifiConnect;

public interface WifiConnectionCallback {
    void successfulConnect();

    void errorConnect(ConnectionErrorCode errorCode);
}
