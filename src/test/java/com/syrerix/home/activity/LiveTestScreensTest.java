package com.syrerix.home.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.media.NaxPlayer;
import com.syrerix.standin.device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two test screens in the tree that watch a device through the cloud (watching, then the A9 video config). */
@RunWith(RobolectricTestRunner.class)
public class LiveTestScreensTest {
    private TestServers servers;
    private DeviceStandIn standIn;
    private String code;
    private org.robolectric.android.controller.ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("tester@example.com");
        standIn = servers.startDevice();
        code = "T" + System.nanoTime() % 1000000;
        standIn.device().setDevId(code);
        servers.bindDevice(code, "H2");
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        servers.stop();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The data extra is a JSON string: id and devicesCode both hold the code, and devicesName
        // is "Door".
        JsonObject bean = new JsonObject();
        bean.addProperty("id", code);
        bean.addProperty("devicesCode", code);
        bean.addProperty("devicesName", "Door");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", bean.toString());
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        // The controller is stored before the wait below, so tearDown still ends the screen if
        // that wait fails.
        this.screen = c;
        T a = c.get();
        // the configuration from the server is in once the watching check and the video config have answered
        TestServers.idleUntil(() -> {
            try {
                // getDeclaredField looks only at fields declared on the screen class itself. A
                // null value means no configuration yet, and a missing field fails the test as an
                // AssertionError instead of waiting on.
                java.lang.reflect.Field f = screen.getDeclaredField("dataBeanConfig");
                f.setAccessible(true);
                return f.get(a) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return a;
    }

    private void awaitLive() {
        // The first wait covers the registration. Idling the main looper for 3 s then lets the
        // delayed stream-mode step run, and the last wait needs the registration still held
        // together with stream mode 3.
        TestServers.idleUntil(() -> standIn.relay().getRegisteredUids().contains(servers.userId));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the stream mode is set 3 s after the click
        TestServers.idleUntil(() -> standIn.relay().getRegisteredUids().contains(servers.userId)
                && standIn.device().getStreamMode() == 3);
    }

    @Test
    public void testDeviceScreenConnectsAndDisconnects() {
        TestDeviceActivity a = open(TestDeviceActivity.class);
        a.findViewById(R.id.bt_unbind).performClick(); // register, decoder, connect, then stream
        awaitLive();
        TestServers.idleUntil(() -> NaxPlayer.getInstance().getVideoFrame().width == 640);
        // This click ends the watch. The test passes once the relay has no registered uid left.
        a.findViewById(R.id.bt_send).performClick();
        TestServers.idleUntil(() -> standIn.relay().getRegisteredUids().isEmpty());
    }

    @Test
    public void udpDeviceScreen2WatchesThenUnbinds() {
        UdpDeviceActivity2 a = open(UdpDeviceActivity2.class);
        a.findViewById(R.id.bt_start).performClick();
        awaitLive();
        a.findViewById(R.id.bt_end).performClick();
        TestServers.idleUntil(() -> standIn.relay().getRegisteredUids().isEmpty());
        a.findViewById(R.id.bt_unbind).performClick();
        // After the unbind click the screen finishes. The device then either no longer exists on
        // the server or has a JSON-null owner, and either counts as unbound.
        TestServers.idleUntil(a::isFinishing);
        JsonObject d = servers.cloud.api().device(code);
        assertTrue(d == null || d.get("owner").isJsonNull());
    }
}
