/*
 * Static read and write helpers over one private SharedPreferences file. Most methods take a
 * Context on each call. getString(key, value) instead uses the application context stored by init
 * and returns "" until init has run. Arbitrary objects are stored through Java serialization as
 * hex strings via StringUtil, and the ad-source bean is stored as Gson JSON under a fixed key. The
 * save methods write with commit, which blocks, while removeNode and saveUnShowAdSource use apply,
 * which returns before the write reaches disk.
 */
package com.syrerix.home.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syrerix.home.bean.DeviceUnShowAdBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreUtil {

    /**
     * Every method uses this one file name, so all keys share a single namespace.
     */
    private static final String CONFIG_FILE_NAME = "config";

    public static boolean getBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, value);
    }

    public static int getInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, value);
    }

    public static Long getLong(Context context, String key, Long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        // The Long default is unboxed for getLong, so passing null throws NullPointerException.
        return sharedPreferences.getLong(key, value);
    }

    /**
     * Reverses setObj: the hex string is turned back into bytes and deserialized. A missing or
     * empty key, corrupt data or a class that cannot be loaded all give null.
     */
    public static Object getObj(Context context, String key) {
        try {
            String objectStr = getString(context, key, "");
            if (!TextUtils.isEmpty(objectStr)) {
                byte[] buffer = StringUtil.stringToBytes(objectStr);
                ByteArrayInputStream bis = new ByteArrayInputStream(buffer);

                ObjectInputStream ois = new ObjectInputStream(bis);
                return ois.readObject();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public static String getString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }

    @SuppressLint("StaticFieldLeak")
    private static Context _sContext;

    public static void init(Context context) {
        if (_sContext == null) {
            _sContext = context.getApplicationContext();
        }
    }

    public static void removeNode(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.remove(key);
        // apply queues the removal and writes asynchronously, so the method returns before the
        // file changes.
        mEditor.apply();
    }

    public static void saveBoolean(Context context, String key, Boolean value) {
        try {
            SharedPreferences mSP = context.getSharedPreferences(
                    CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSP.edit();
            // A null Boolean fails when it is unboxed here; the exception is caught and printed,
            // and nothing is stored.
            mEditor.putBoolean(key, value);
            // commit writes synchronously on the calling thread before returning.
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveInt(Context context, String key, int value) {
        try {
            SharedPreferences mSP = context.getSharedPreferences(
                    CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSP.edit();
            mEditor.putInt(key, value);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveLong(Context context, String key, Long value) {
        try {
            SharedPreferences mSP = context.getSharedPreferences(
                    CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSP.edit();
            mEditor.putLong(key, value);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveString(Context context, String key, String value) {
        try {
            SharedPreferences mSP = context.getSharedPreferences(
                    CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSP.edit();
            mEditor.putString(key, value);
            mEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key was never saved; otherwise the stored JSON is parsed with a fresh
     * Gson.
     */
    public static DeviceUnShowAdBean getUnShowAdSource(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("adpUnShowList", null);
        if (json == null) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(json, DeviceUnShowAdBean.class);
        }
    }

    public static void saveUnShowAdSource(Context context, DeviceUnShowAdBean deviceUnShowAdBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        // Uses the same key that getUnShowAdSource reads. A null bean serializes to the text
        // "null", which is stored like any other value.
        String json = new Gson().toJson(deviceUnShowAdBean);
        mEditor.putString("adpUnShowList", json);
        mEditor.apply();
    }


    /**
     * The object must be Serializable; otherwise writeObject throws, the exception is swallowed
     * and nothing is saved.
     */
    public static void setObj(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            String objectStr = StringUtil.bytesToHexString(bos.toByteArray());
            saveString(context, key, objectStr);
        } catch (Exception e) {
        }
    }

    public static String getString(String key, String value) {
        // Returns "" rather than the given default when init has not run or the key is empty;
        // otherwise returns the stored value or the default.
        if (_sContext == null || TextUtils.isEmpty(key)) {
            return "";
        }

        SharedPreferences sharedPreferences = _sContext.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }

}
