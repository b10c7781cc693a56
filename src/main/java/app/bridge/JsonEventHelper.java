/*
 * Puts an int under key tag and a string under key msg in one JSONObject.
 */
package app.bridge;

import com.alibaba.fastjson.JSONObject;

public abstract class JsonEventHelper {
    public static void putIntAndValue(int method, JSONObject jsonObject, String tag, String msg, String devId) {
        jsonObject.put(tag, method);
        jsonObject.put(msg, devId);
    }
}
