// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), written from this project's calls.
package com.thanosfisherman.wifiutils.wifiRemove;

public enum RemoveErrorCode {
    /** No network of that name was joined or saved by this app. */
    NO_SUCH_NETWORK,
    /** The saved network could not be removed. */
    COULD_NOT_REMOVE
}
