package app.device.command;

import android.util.Log;

/**
 * Static-only logger; every line carries the tag and the calling thread.
 */
public abstract class SdkLog {
    private static final String TAG = "Syrerix";

    /**
     * Setting this false silences all four levels at once.
     */
    public static boolean enabled = true;

    /**
     * Logged at debug priority.
     */
    public static void info(final String msg) {
        if (enabled) {
            Log.d(TAG, threadTag() + msg);
        }
    }

    public static void error(final String msg) {
        if (enabled) {
            Log.e(TAG, threadTag() + msg);
        }
    }

    public static void verbose(final String msg) {
        if (enabled) {
            Log.v(TAG, threadTag() + msg);
        }
    }

    public static void warn(final String msg) {
        if (enabled) {
            Log.w(TAG, threadTag() + msg);
        }
    }

    /**
     * A thread named "worker" with id 7 yields "worker-7 ".
     */
    public static String threadTag() {
        final Thread currentThread = Thread.currentThread();
        final StringBuilder sb = new StringBuilder();
        sb.append(currentThread.getName());
        sb.append("-");
        sb.append(currentThread.getId());
        sb.append(" ");
        return sb.toString();
    }
}
