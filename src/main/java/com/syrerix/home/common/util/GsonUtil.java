/*
 * Hands out two shared Gson instances, each created lazily: a default one used by fromJson and
 * toJson, and one from getConfigured that formats dates as yyyy-MM-dd HH:mm:ss. Both fields are
 * volatile and use double-checked locking on the class, so each instance is built once.
 */
package com.syrerix.home.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@SuppressWarnings({"unused", "CanBeFinal"})
public class GsonUtil {
    private static volatile Gson gson = null;

    public static <T> T fromJson(String str, Class<T> tCls) {
        return get().fromJson(str, tCls);
    }

    public static Gson get() {
        if (gson == null) {
            synchronized (GsonUtil.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }


    // Only getConfigured uses this instance; fromJson and toJson use the default one.
    private static volatile Gson gsonConfig;

    public static Gson getConfigured() {
        if (gsonConfig == null) {
            synchronized (GsonUtil.class) {
                if (gsonConfig == null) {
                    gsonConfig = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                }
            }
        }
        return gsonConfig;
    }

    public static String toJson(Object object) {
        return get().toJson(object);
    }

}
