// Stand-in for the uni-app host's plug-in API (io.dcloud.feature.uniapp), written from this project's calls.
// The host's log, here Android's.
package io.dcloud.feature.uniapp.utils;

import android.util.Log;

public final class UniLogUtils {
    private UniLogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
