/*
 * Thin wrapper over android.util.Log that prefixes each message with a rolling counter. The
 * one-argument methods log under the fixed tag "takeout" behind the mDebug switch, which is a
 * constant true. The two-argument methods always log, under the tag they are given.
 */
package com.syrerix.home.common.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "takeout";

    private static int logId = 0;
    private final static boolean mDebug=true;

    public static void d(String msg) {
        if (mDebug)d(TAG, msg);
    }

    public static void e(String msg) {
        if (mDebug)e(TAG, msg);
    }

    private static String getLogPrefix() {
        // The counter runs from 1 to 999 and then restarts: after 999 it reaches 1000 and is reset
        // to 1, giving prefixes like "(1). ".
        logId++;
        if (logId >= 1000) {
            logId = 1;
        }
        return "(" + logId + ")" + ". ";
    }

    public static void i(String msg) {
        if (mDebug)i(TAG, msg);
    }

    public static void v(String msg) {
        if (mDebug)v(TAG, msg);
    }

    public static void w(String msg) {
        if (mDebug)w(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, getLogPrefix() + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, getLogPrefix() + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, getLogPrefix() + msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, getLogPrefix() + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, getLogPrefix() + msg);
    }

}
