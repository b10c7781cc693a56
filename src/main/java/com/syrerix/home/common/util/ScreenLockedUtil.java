/*
 * Tracks whether the screen is off by listening for screen-on and screen-off broadcasts.
 * initialize must be called with an Activity first: it registers the receiver once and seeds the
 * state from PowerManager. isLocked then returns the last recorded state. unregisterReceiver
 * releases the receiver so a later initialize registers it again.
 */
package com.syrerix.home.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.syrerix.home.common.config.Config;

public class ScreenLockedUtil {

    @SuppressLint("StaticFieldLeak")
    private static ScreenLockedUtil instance;
    /**
     * The Activity used for system services and for registration; the static instance holds onto
     * it.
     */
    private Activity context;

    public static ScreenLockedUtil build() {
        if (instance == null) {
            instance = new ScreenLockedUtil();
        }
        return instance;
    }

    private BroadcastReceiver screenStateReceiver;
    private Context receiverContext;
    private boolean isScreenLocked;


    /**
     * Reports locked only when the screen is not interactive; the result comes from PowerManager
     * alone.
     */
    private boolean isScreenLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isInteractive();
    }


    private void registerReceiver() {
        screenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                updateLockScreenStatus(action);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenStateReceiver, filter);
        // Kept so unregistering uses the same context the receiver was registered with, even if
        // initialize later swaps context.
        receiverContext = context;
        // An empty action makes the first state come from PowerManager instead of waiting for the
        // first broadcast.
        updateLockScreenStatus("");
    }

    private void updateLockScreenStatus(String action) {
        action = action == null ? "" : action;
        // Empty or unrecognized actions query the system; otherwise SCREEN_OFF means locked and
        // SCREEN_ON means unlocked.
        if (TextUtils.isEmpty(action) || (!action.contains("SCREEN_OFF") && !action.contains("SCREEN_ON"))) {
            isScreenLocked = isScreenLocked();
        } else {
            Log.i(Config.X_SMART_HOME_TAG, "锁屏action:" + action);
            isScreenLocked = action.contains("SCREEN_OFF");
        }
        Log.i(Config.X_SMART_HOME_TAG, (isScreenLocked ? "设备已锁屏" : "设备未锁屏") + true);
    }

    public void initialize(Activity context) {
        this.context = context;
        // Repeat calls only replace the stored Activity; the receiver is created once until
        // unregisterReceiver clears it.
        if (screenStateReceiver == null) {
            registerReceiver();
        }
    }

    public boolean isLocked() {
        return isScreenLocked;
    }

    public void unregisterReceiver() {
        // Must follow initialize, since receiverContext and screenStateReceiver are null before
        // registration.
        receiverContext.unregisterReceiver(screenStateReceiver);
        screenStateReceiver = null;
        receiverContext = null;
    }

}
