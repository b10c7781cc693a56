// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), written from this project's calls.
package com.thanosfisherman.wifiutils.wifiRemove;

public interface RemoveSuccessListener {
    void success();

    void failed(RemoveErrorCode errorCode);
}
