package com.syrerix.uniplugin;

import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stands where the page's JavaScript would: the callback handed to the plug-in's methods and the
 * listener of the instance's events. It keeps what arrives (as JSON; an array under "list", events
 * with "event" = their type) for the tests to wait on.
 */
public class JsSide implements UniJSCallback, UniSDKInstance.EventListener {
    public final List<JSONObject> got = new ArrayList<>();

    private synchronized void add(JSONObject o) {
        got.add(o);
        notifyAll();
    }

    @Override
    public void invoke(Object data) {
        Object json = JSON.toJSON(data);
        if (json instanceof JSONObject) {
            add((JSONObject) json);
        } else {
            JSONObject list = new JSONObject();
            list.put("list", json);
            add(list);
        }
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        invoke(data);
    }

    @Override
    public void onEvent(Object source, String type, Map<String, Object> params) {
        JSONObject o = params == null ? new JSONObject() : JSON.parseObject(JSON.toJSONString(params));
        o.put("event", type);
        add(o);
    }

    /** Waits up to 10 s for a reply or event that matches, and returns it. */
    public synchronized JSONObject await(Predicate<JSONObject> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (JSONObject o : got) {
                if (match.test(o)) return o;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) fail("nothing as expected; got " + got);
            wait(left);
        }
    }

    /** Waits for the device message of the given code (method 10004 of setDeviceMessageCallback). */
    public JSONObject deviceMessage(int code) throws InterruptedException {
        return await(o -> o.getIntValue("method") == 10004 && o.getIntValue("code") == code);
    }

    public JSONObject event(String type) throws InterruptedException {
        return await(o -> type.equals(o.getString("event")));
    }

    public synchronized int count(Predicate<JSONObject> match) {
        int n = 0;
        for (JSONObject o : got) if (match.test(o)) n++;
        return n;
    }

    public synchronized JSONObject last() {
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }
}
