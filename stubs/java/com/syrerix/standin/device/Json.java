/*
 * Stand-in for the device and the P2P relay server (not the real firmware or server): JSON text of
 * the cmd 0 frames, through fastjson (a dependency of the project), so ints stay Integer as the SDK
 * casts them.
 */
package com.syrerix.standin.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class Json {
    private Json() {
    }

    /** The object of a JSON text, or null when it is not one. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String text) {
        try {
            Object o = JSON.parse(text);
            return o instanceof JSONObject ? (Map<String, Object>) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String write(Map<String, Object> map) {
        return JSON.toJSONString(map);
    }
}
