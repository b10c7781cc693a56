// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), written from this project's calls.
// The handler on the main thread on which connection results are reported.
package com.thanosfisherman.wifiutils;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler extends Handler {
    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
