package com.syrerix.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrerix.home.base.OkHttp3Manager;
import com.syrerix.home.base.RetrofitManager;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.standin.cloud.CloudServer;
import com.syrerix.standin.device.DeviceStandIn;
import com.tencent.mm.opensdk.channel.MMessageActV2;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test support: starts the cloud server replacement (and, when asked, the device stand-in)
 * in-process on free 127.0.0.1 ports, points the app's address settings at them, signs a user in
 * through the server and stores the session as the app does, binds devices; stop() ends it all.
 * Use from a Robolectric test: {@code servers = TestServers.start();} in @Before,
 * {@code servers.stop();} in @After.
 */
public final class TestServers {
    public final CloudServer cloud;
    public DeviceStandIn device;
    public String userId;
    public String token;

    private TestServers(CloudServer cloud) {
        this.cloud = cloud;
    }

    /** Starts the cloud server and points Config's URLs (and the cached HTTP clients) at it. */
    public static TestServers start() throws Exception {
        // Retrofit picks its platform once per class loader: on the phone (Dalvik) it delivers the
        // replies on the main thread, as the app's callbacks expect.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestServers.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        TestServers s = new TestServers(new CloudServer().start(0));
        String base = s.cloud.baseUrl();
        Config.HOME_URL = base;
        Config.PAY_URL = base;
        Config.STATS_URL = base;
        Config.ERROR_LOG_URL = base;
        Config.MEDIA_URL = base;
        Config.PHOTO_URL = base;
        Config.FILE_URL = base;
        Config.WEBSOCKET_URL = "ws://127.0.0.1:" + s.cloud.getPort() + "/app/api/webSocket";
        Config.WECHAT_API_URL = base;
        // The clients are built once with the URL of their time: drop them so they are rebuilt.
        RetrofitManager.getInstance().Clear();
        set(RetrofitManager.class, "longInstance", null);
        set(OkHttp3Manager.class, "mInstance", null);
        // SharedPreUtil keeps the first context it was given; each test has its own application.
        set(SharedPreUtil.class, "_sContext", RuntimeEnvironment.getApplication());
        // MyApp sets the app's folders once per class loader; each test has its own files dir.
        com.syrerix.home.common.util.FileTools.initializeNaxDir(RuntimeEnvironment.getApplication());
        // FileProvider keeps the folders of the first test that shared a file: read them again
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // each test is a fresh start of the app: no tap of an earlier test's clock holds the debouncers
        for (String f : new String[]{"lastClick", "lastShowClick", "lastCentralClick", "lastBlueToothClick"}) {
            set(Config.class, f, 0L);
        }
        // nor an earlier test's WeChat call (a payment's "pay") the type WeChat's answer is read under
        Config.GO_TO_WECHAT_TYPE = "";
        // A fresh app has a fresh EventBus: the default one holds the screens an earlier test left
        // registered, and its main-thread poster stays "active" for good when the looper message it
        // sent for a background post was dropped with the earlier test's main looper queue; then no
        // background post (scan results, device found, Bluetooth replies) reaches a screen again.
        set(EventBus.class, "defaultInstance", null);
        // nor counts or lists the screens an earlier test left open (started, resumed, not destroyed)
        set(com.syrerix.home.activity.BaseActivity.class, "activityCount", 0);
        Field open = com.syrerix.home.activity.BaseActivity.class.getDeclaredField("activityRefs");
        open.setAccessible(true);
        ((java.util.List<?>) open.get(null)).clear();
        set(com.syrerix.home.base.MyApp.class, "resumed", 0);
        set(com.syrerix.home.base.MyApp.class, "paused", 0);
        set(com.syrerix.home.base.MyApp.class, "isForeground", false);
        // Play services read the manifest once through the first app's package manager: read it again
        set(Class.forName("com.google.android.gms.common.internal.zzah"), "zzb", false);
        Field pm = com.google.android.gms.common.wrappers.Wrappers.class.getDeclaredField("zza");
        pm.setAccessible(true);
        Field wrapper = pm.getType().getDeclaredField("zzb");
        wrapper.setAccessible(true);
        wrapper.set(pm.get(null), null);
        return s;
    }

    /** Starts the device stand-in (with its relay) and points the device address at it. */
    public DeviceStandIn startDevice() throws Exception {
        device = new DeviceStandIn("127.0.0.1", 0, 0, 0);
        device.start();
        SyrerixSdkUtil.DEVICE_AP_HOST = "127.0.0.1";
        SyrerixSdkUtil.DEVICE_AP_PORT = device.getApPort();
        cloud.api().setRelay("127.0.0.1", device.getRelayPort(), device.getRelayPort());
        return device;
    }

    /** An account signed in on the server only (not stored in the app): its login data (userId, token...). */
    public JsonObject account(String email) throws Exception {
        call(null, "app/api/ApiAppUser/sendEmailCode?email=" + email + "&msgCodeType=1&app=test");
        return call(null, "app/api/ApiAppUser/emailMsgCodeLogin?email=" + email + "&msgCode="
                + cloud.api().lastCode() + "&app=test").getAsJsonObject("data");
    }

    /**
     * Signs in with an e-mail code through the server (the code from the server's state) and
     * stores the session under the keys LoginActivity stores it under.
     */
    public JsonObject signIn(String email) throws Exception {
        JsonObject data = account(email);
        userId = data.get("userId").getAsString();
        token = data.get("token").getAsString();
        Context c = RuntimeEnvironment.getApplication();
        SharedPreUtil.saveBoolean(c, "isFirst", true);
        SharedPreUtil.saveString(c, "tocket", token);
        SharedPreUtil.saveString(c, "token", token);
        SharedPreUtil.saveString(c, "adpState", "1");
        SharedPreUtil.saveString(c, "bluetoothState", "1");
        for (String k : new String[]{"userId", "phone", "userName", "userPortrait", "wxName", "isBindWx", "flag"}) {
            SharedPreUtil.saveString(c, k.equals("userId") ? "userid" : k,
                    data.get(k).isJsonNull() ? null : data.get(k).getAsString());
        }
        return data;
    }

    /** Binds a device to the signed-in user on the server, as the device does after provisioning. */
    public String bindDevice(String devicesCode, String devicesType) {
        cloud.api().bindDevice(devicesCode, devicesType, userId);
        return devicesCode;
    }

    /**
     * The intent that WeChat's app sends to one of the app's WeChat activities, made by the served
     * WeChat SDK's own channel: a request's or response's toBundle output (a BaseResp or BaseReq).
     */
    public static Intent fromWeChat(Class<?> activity, Bundle message) {
        Context c = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = c.getPackageName();
        args.targetClassName = activity.getName();
        args.bundle = message;
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(c, args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Turns the phone to "land" or "port" as a screen's requested orientation makes it: the
     * configuration changes under the running screen, which the manifest lets it keep.
     */
    public static void turn(org.robolectric.android.controller.ActivityController<?> screen, String orientation) {
        org.robolectric.RuntimeEnvironment.setQualifiers("+" + orientation);
        screen.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the view spans the turned (landscape) window's width down to its bottom; returns where it shows. */
    public static Rect acrossTheTurnedScreen(Activity screen, View view) {
        View window = screen.getWindow().getDecorView();
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        assertTrue(window.getWidth() > window.getHeight());
        assertEquals(window.getWidth(), shown.width());
        assertEquals(window.getHeight(), shown.bottom);
        return shown;
    }

    /** The first RecyclerView in the tree under v, v included; null if there is none. */
    public static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (HTTP replies, WebSocket events), at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void stop() {
        if (device != null) device.stop();
        cloud.stop();
    }

    /** POSTs to the server as the user of the token (null: none); fails unless it answers code 200. */
    public JsonObject call(String token, String path) throws Exception {
        Request req = new Request.Builder().url(cloud.baseUrl() + path)
                .header("Authorization", token == null ? "" : token)
                .post(RequestBody.create(new byte[0])).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            JsonObject o = JsonParser.parseString(r.body().string()).getAsJsonObject();
            if (o.get("code").getAsInt() != 200) throw new AssertionError(path + ": " + o);
            return o;
        }
    }

    private static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
