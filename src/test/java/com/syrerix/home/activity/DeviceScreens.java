package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device-settings tests share: the signed-in user with a bound device, the main screen
 * open with its WebSocket (the device's answers come back on it), screens opened with the Intent
 * the screen before them started, and the commands the device got through the relay.
 */
abstract class DeviceScreens {
    TestServers servers;
    MainActivity main;
    String code;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Signs in, binds the device and opens the main screen until the device's card and the socket are up. */
    void start(String email, String devicesCode, String devicesType) throws Exception {
        start(email, devicesCode, devicesType, new JsonObject());
    }

    /** As start, with the device's state reported to the server before the main screen opens. */
    void start(String email, String devicesCode, String devicesType, JsonObject report) throws Exception {
        servers = TestServers.start();
        servers.signIn(email);
        code = servers.bindDevice(devicesCode, devicesType);
        if (report.size() > 0) servers.cloud.api().deviceReport(code, report);
        openMain();
    }

    /** A device of another account, shared with the signed-in user (isMdf "1": the user may change it). */
    void sharedDevice(String owner, String devicesCode, String devicesType, String isMdf) throws Exception {
        JsonObject o = servers.account(owner);
        servers.cloud.api().bindDevice(devicesCode, devicesType, o.get("userId").getAsString());
        // the owner's share code, accepted by the signed-in user
        String shareCode = servers.call(o.get("token").getAsString(), "app/api/ApiSysDevices/getShareCodeByMag?devicesId="
                + servers.cloud.api().device(devicesCode).get("id").getAsString() + "&isMdf=" + isMdf).get("data").getAsString();
        servers.call(servers.token, "app/api/ApiSysDevices/shareDevices?shareCode=" + shareCode);
        code = devicesCode;
    }

    void openMain() {
        main = open(Robolectric.buildActivity(MainActivity.class));
        TestServers.idleUntil(() -> main.webSocketUtil.status == 1 && servers.cloud.socketCount(servers.userId) == 1
                && (shown(main.getWindow().getDecorView(), R.id.iv_device_setting) != null
                || shown(main.getWindow().getDecorView(), R.id.ll_item3) != null));
    }

    /** The view of that id that shows on screen (several layouts reuse ids), or null. */
    static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        if (main != null) main.webSocketUtil.unregister();
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        servers.stop();
    }

    <T extends Activity> T open(ActivityController<T> c) {
        opened.add(0, c);
        c.setup();
        return c.get();
    }

    /** Opens the screen the activity started last, with the Intent it started it with. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(Robolectric.buildActivity(cls, i));
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        child.finish();
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The latest dialog, once the main looper has run. */
    static android.app.Dialog latest() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The device settings, opened from the main screen's settings button. */
    SettingsActivity settings() {
        View root = main.getWindow().getDecorView();
        View button = shown(root, R.id.iv_device_setting);
        (button != null ? button : shown(root, R.id.ll_item3)).performClick();
        SettingsActivity s = next(main, SettingsActivity.class);
        TestServers.idleUntil(() -> s.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return s;
    }

    /** The last command of that code the device received through the relay, or null. */
    JsonObject command(int c) {
        JsonObject last = null;
        for (JsonObject o : servers.cloud.api().commands(code)) if (o.get("code").getAsInt() == c) last = o;
        return last;
    }

    /** The server's setting of that type for this device (the user's own where it has one). */
    JsonObject setting(String type) {
        JsonObject found = null;
        for (JsonObject s : servers.cloud.api().settings(code)) {
            if (type.equals(s.get("settingType").getAsString()) && (found == null || !s.get("appUserId").isJsonNull())) found = s;
        }
        return found;
    }
}
