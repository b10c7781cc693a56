/*
 * Drives the live rotate screen against a device served by TestServers. Each test opens the
 * activity with a JSON probe in its "data" extra, then acts through view clicks, Wi-Fi changes and
 * orientation turns, and checks both the views and the state the device records. setUp gives the
 * device a fresh id before open() builds the probe from it, so the probe's devId and the SSID the
 * tests join agree. The controller kept in screen is the one the turns act on and the one tearDown
 * takes down.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.ResourceEnum;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.media.NaxPlayer;
import com.syrerix.standin.device.StandInDevice;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApRotateDeviceActivityTest {
    private TestServers servers;
    /**
     * The device the screen talks to; its id and model are set in setUp and reused by open() and
     * by the SSID the first test joins.
     */
    private StandInDevice device;
    /**
     * Null until open() runs, which is why tearDown checks it.
     */
    private org.robolectric.android.controller.ActivityController<ApRotateDeviceActivity> screen;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        device = servers.startDevice().device();
        // A per-run id of "5E" plus nanoTime modulo one million, e.g. a nanoTime ending in 0123456
        // gives "5E123456" and one ending in 000042 gives "5E42", since leading zeros are dropped.
        device.setDevId("5E" + System.nanoTime() % 1000000);
        device.setDevModel("S8");
    }

    @After
    public void tearDown() {
        // The activity is taken down first, while the servers it was connected to still run;
        // skipped when the test never called open().
        if (screen != null) screen.pause().stop().destroy();
        servers.stop();
    }

    private ApRotateDeviceActivity open() throws Exception {
        // The probe carries the devId set in setUp, a battery of "85" that the third test expects
        // shown as "85%", and camPixelX 640 that the decoded frame width is compared against.
        JSONObject probe = new JSONObject().put("devId", device.getDevId()).put("devName", "Scope")
                .put("devModel", "S8").put("battery", "85").put("camPixelX", "640").put("camPixelY", "480");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ApRotateDeviceActivity.class).putExtra("data", probe.toString());
        // setup() takes the activity through create, start, resume and visible before any view is
        // read.
        screen = Robolectric.buildActivity(ApRotateDeviceActivity.class, i).setup();
        return screen.get();
    }

    /**
     * The shadow WifiManager gets the new connection info before the event is posted, so a
     * subscriber that reads it on the wifi-update event sees the new SSID.
     */
    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        EventBus.getDefault().post(new AnyEventType<>("event_wifi_update", 0, ssid));
    }

    @Test
    public void leavingTheDevicesWifiClosesTheScreen() throws Exception {
        ApRotateDeviceActivity a = open();
        // Joining the device's own access point, "Nax_" plus its id, must leave the screen open;
        // any other network then finishes it with result code 112.
        joinWifi("Nax_" + device.getDevId());
        assertFalse(a.isFinishing());
        joinWifi("Home");
        assertTrue(a.isFinishing());
        assertEquals(112, Shadows.shadowOf(a).getResultCode());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a phone: the screen has room below the controls
    public void fullScreenCentresTheVideoOnTheTurnedScreen() throws Exception {
        ApRotateDeviceActivity a = open();
        android.view.View video = a.findViewById(R.id.nax_ap);
        // Size and on-screen position before full screen, compared again after the round trip back
        // to portrait.
        int width = video.getWidth(), height = video.getHeight();
        int[] place = new int[2], back = new int[2];
        video.getLocationOnScreen(place);
        a.findViewById(R.id.ll_rotate_bottom_1).performClick();
        TestServers.turn(screen, "land");
        assertSame("the turn keeps the screen and its connection", a, screen.get());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.ll_rotate_bottom).getVisibility());
        // the video, at its size, in the middle of a frame across the landscape screen; the side panel on screen
        android.graphics.Rect frame = TestServers.acrossTheTurnedScreen(a, (android.view.View) video.getParent()), shown = new android.graphics.Rect();
        assertTrue(video.getGlobalVisibleRect(shown));
        assertEquals(width + "x" + height, shown.width() + "x" + shown.height());
        // Rect centres are integer halves of left plus right, so each centre coordinate may be one
        // pixel off the frame's.
        assertTrue(Math.abs(frame.centerX() - shown.centerX()) <= 1 && Math.abs(frame.centerY() - shown.centerY()) <= 1);
        android.view.View side = a.findViewById(R.id.ll_rotate_end);
        // The side panel counts as fully shown only when its visible rectangle is as tall as the
        // view itself.
        assertTrue(side.getGlobalVisibleRect(shown) && shown.height() == side.getHeight());

        a.findViewById(R.id.iv_rotate_back).performClick(); // back, in landscape, leaves full screen
        TestServers.turn(screen, "port");
        assertSame(a, screen.get());
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ll_rotate_bottom).getVisibility());
        // Only the height is compared here; the position check below covers where it sits.
        assertEquals(height, video.getHeight());
        video.getLocationOnScreen(back);
        assertArrayEquals("the video back where it was", place, back);
    }

    @Test
    public void watchesAtTheAccessPointFlipsRecordsSnapsAndPowersOff() throws Exception {
        // the device as the access point's probe reports it (what WiFiDirectActivity hands on)
        ApRotateDeviceActivity a = open();
        assertEquals("85%", ((android.widget.TextView) a.findViewById(R.id.tv_rotate_battery)).getText().toString());
        // connected: the screen turns the picture over (4) and the frames are decoded
        TestServers.idleUntil(() -> Integer.valueOf(4).equals(device.getSetting("mirrorFlip")));
        assertTrue(a.findViewById(R.id.iv_rotate_img_3).isSelected());
        // A frame width equal to the probe's camPixelX of 640 shows frames of the camera's size
        // are being decoded.
        TestServers.idleUntil(() -> NaxPlayer.getInstance().getVideoFrame().width == 640);

        // Tapping the flip control must bring mirrorFlip back to 0 and clear its icon's selected
        // state.
        a.findViewById(R.id.ll_rotate_bottom_3).performClick();
        TestServers.idleUntil(() -> Integer.valueOf(0).equals(device.getSetting("mirrorFlip")));
        assertFalse(a.findViewById(R.id.iv_rotate_img_3).isSelected());

        File photos = new File(FileTools.getMediaDateFileParentPath(ResourceEnum.PHOTO_PATH));
        // Files counted before the snapshot, so exactly one new photo is expected.
        int before = photos.list().length;
        a.findViewById(R.id.ll_rotate_bottom_2).performClick();
        TestServers.idleUntil(() -> photos.list().length == before + 1);
        File videos = new File(FileTools.getMediaDateFileParentPath(ResourceEnum.VIDEO_PATH));
        // Names present before recording; the wait below needs a file outside this set with data
        // in it, so an old or still-empty file does not satisfy it.
        java.util.Set<String> old = new java.util.HashSet<>(java.util.Arrays.asList(videos.list()));
        a.findViewById(R.id.ll_rotate_bottom_4).performClick();
        TestServers.idleUntil(() -> java.util.Arrays.stream(videos.listFiles()).anyMatch(f -> !old.contains(f.getName()) && f.length() > 0));
        a.findViewById(R.id.ll_rotate_bottom_4).performClick(); // stop
        assertFalse(a.findViewById(R.id.iv_rotate_img_4).isSelected());

        a.findViewById(R.id.iv_rotate_back).performClick(); // power off, after the confirmation
        // The right-hand button of the latest dialog confirms; the screen finishes at once, while
        // the device going offline is waited for.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_home_common_right).performClick();
        assertTrue(a.isFinishing());
        TestServers.idleUntil(() -> !device.isOnline());
    }
}
