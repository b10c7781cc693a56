package com.syrerix.home.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.ResourceEnum;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.media.NaxPlayer;
import com.syrerix.standin.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UdpDeviceActivityTest {
    private TestServers servers;
    private StandInDevice device;
    private String code;
    /**
     * Only open reads this, to fill the bean's devicesType; setUp binds the device as H2
     * regardless, and a test that needs another kind sets this before opening.
     */
    private String type = "H2";
    /**
     * Holds the controllers built by open, in order; the call test builds its own screens and
     * takes them down itself.
     */
    private final List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("live@example.com");
        device = servers.startDevice().device();
        // Keeps the last six decimal digits of nanoTime, with leading zeros dropped: 123456789012
        // gives "C789012", a remainder of 42 gives "C42".
        code = "C" + System.nanoTime() % 1000000;
        device.setDevId(code);
        servers.bindDevice(code, "H2");
        // Granted up front because the talk paths use the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        servers.stop();
    }

    /** Opens the live screen as the home tab's talk tile does: the device bean of the list as JSON. */
    private UdpDeviceActivity open(int udpType, String title) {
        // id and devicesCode both carry the device code, and deleteFlag carries the title argument
        // as given.
        JsonObject bean = new JsonObject();
        bean.addProperty("id", code);
        bean.addProperty("devicesCode", code);
        bean.addProperty("devicesName", "Door");
        bean.addProperty("devicesType", type);
        bean.addProperty("deleteFlag", title);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UdpDeviceActivity.class);
        i.putExtra("data", bean.toString());
        // A udpType of 0 leaves the extra out rather than putting a zero.
        if (udpType != 0) i.putExtra("udpType", udpType);
        // setup() brings the screen to resumed before the controller is recorded for tearDown.
        ActivityController<UdpDeviceActivity> c = Robolectric.buildActivity(UdpDeviceActivity.class, i).setup();
        opened.add(c);
        return c.get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks an option of the selection dialog that a click opened (options alternate with separators). */
    private static void choose(int option) {
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup options = d.findViewById(R.id.option_container);
        // Separators sit between options, so option n is child 2n: option 1 is child 2 and option
        // 0 is child 0.
        options.getChildAt(option * 2).performClick();
    }

    private void awaitSetting(String key, int value) {
        // The expected value is boxed and compared with equals, so a missing setting (null) or one
        // of another type never matches.
        TestServers.idleUntil(() -> Integer.valueOf(value).equals(device.getSetting(key)));
    }

    @Test
    public void watchesLiveThroughTheCloud() throws Exception {
        UdpDeviceActivity a = openLive();
        // the relay knows the user the app registered, and the picture the device sends is decoded
        assertTrue(servers.device.relay().getRegisteredUids().contains(servers.userId));
        TestServers.idleUntil(() -> NaxPlayer.getInstance().getVideoFrame().width == 640);
        // Needs a positive whole number before KB/s: "35KB/s" matches, "0KB/s" does not.
        TestServers.idleUntil(() -> text(a, R.id.tv_device_bit).matches("[1-9][0-9]*KB/s"));
        // the time the user watched is kept on the server (the screen sends the code in lower case)
        TestServers.idleUntil(() -> {
            // The lookup may throw until the server holds the watch time, so a throw counts as not
            // yet.
            try {
                return servers.call(servers.token, "app/api/ApiSysDevices/getDevTime?devicesCode=" + code) != null;
            } catch (Throwable e) {
                return false;
            }
        });
        // a camera, connected: close, talk and its settings; not the feeder's row nor a call's session
        TestServers.idleUntil(() -> a.findViewById(R.id.ll_device_cfg).isShown());
        assertTrue(a.findViewById(R.id.ivGrid1).isShown() && a.findViewById(R.id.ivGrid2).isShown());
        assertFalse(a.findViewById(R.id.ivGrid12).isShown() || a.findViewById(R.id.ivGrid5).isShown());

        // Each of the next three clicks opens a selection dialog. The option picked maps to the
        // stored value: option 1 of the stream gives speedGrade 2, and option 0 of the IR and LED
        // choices gives 1.
        a.findViewById(R.id.iv_ic_stream_zh).performClick();
        choose(1); // main stream
        awaitSetting("speedGrade", 2);
        a.findViewById(R.id.ic_ir).performClick();
        choose(0);
        awaitSetting("IrLed", 1);
        a.findViewById(R.id.ic_led_ei).performClick();
        choose(0);
        awaitSetting("ledEI", 1);
        // Mirror and flip take no dialog: one click is expected to leave mirrorFlip at 4.
        a.findViewById(R.id.ivGrid9).performClick();
        awaitSetting("mirrorFlip", 4);

        File photos = new File(FileTools.getMediaDateFileParentPath(ResourceEnum.PHOTO_PATH));
        // The photo count is taken before the shot, so exactly one new file is expected.
        int before = photos.list().length;
        a.findViewById(R.id.iv_ic_camera).performClick();
        TestServers.idleUntil(() -> photos.list().length == before + 1);
        File videos = new File(FileTools.getMediaDateFileParentPath(ResourceEnum.VIDEO_PATH));
        // Names present before recording are remembered; the wait below needs a file outside that
        // set with at least one byte.
        java.util.Set<String> old = new java.util.HashSet<>(java.util.Arrays.asList(videos.list()));
        a.findViewById(R.id.iv_ic_video).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_video_recode).getVisibility());
        TestServers.idleUntil(() -> java.util.Arrays.stream(videos.listFiles()).anyMatch(f -> !old.contains(f.getName()) && f.length() > 0));
    }

    @Test
    public void fullScreenShowsTheLiveVideoAcrossTheTurnedScreen() {
        UdpDeviceActivity a = openLive();
        // openLive put this screen's controller first in opened.
        ActivityController<?> screen = opened.get(0);
        View video = a.findViewById(R.id.nax_ap);
        int height = video.getHeight();
        a.findViewById(R.id.iv_ic_fullscreen).performClick();
        // The turn must keep the same activity instance, which the assertSame below checks.
        TestServers.turn(screen, "land");
        assertSame("the turn keeps the screen and its session", a, screen.get());
        assertEquals(View.GONE, a.findViewById(R.id.playback_active_layout).getVisibility());
        TestServers.acrossTheTurnedScreen(a, video);
        android.graphics.Rect button = new android.graphics.Rect(); // the button to leave is whole on the turned screen
        // The visible rect must exist and be as tall as the view, so the button is not clipped at
        // the edge of the turned screen.
        assertTrue(a.findViewById(R.id.iv_ic_fullscreen).getGlobalVisibleRect(button) && button.height() == a.findViewById(R.id.iv_ic_fullscreen).getHeight());

        a.findViewById(R.id.iv_ic_fullscreen).performClick(); // the button again
        TestServers.turn(screen, "port");
        assertSame(a, screen.get());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playback_active_layout).getVisibility());
        // Back in portrait, the video returns to the height measured before full screen.
        assertEquals(height, video.getHeight());
    }

    private UdpDeviceActivity openLive() {
        UdpDeviceActivity a = open(0, "0");
        // The screen counts as live once the loading overlay is gone.
        TestServers.idleUntil(() -> a.findViewById(R.id.ll_play_load).getVisibility() == View.GONE);
        return a;
    }

    /** Whether the server relayed the command to the device (ApiMqtt/sendSetting). */
    private boolean sent(int command, String key, int value) {
        // True if any command stored for this device code has the given command number and an
        // integer key equal to value.
        return servers.cloud.api().commands(code).stream().anyMatch(c -> c.get("code").getAsInt() == command
                && c.has(key) && c.get(key).getAsInt() == value);
    }

    private static boolean sounds(byte[] pcm) {
        // Any non-zero byte counts as sound; a buffer of only zeros is the silence the test must
        // not mistake for device audio.
        for (byte b : pcm) if (b != 0) return true;
        return false;
    }

    @Test
    public void holdsToTalkAndHearsTheDevice() throws Exception {
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Keeps a copy of each written buffer, and the list tolerates writes from the audio thread
        // while the test reads it.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (track, bytes, format) -> played.add(bytes.clone());
        // The listener is registered through a static method, so it is removed in finally even
        // when talk fails.
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            talk(played);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }

    private void talk(List<byte[]> played) throws Exception {
        UdpDeviceActivity a = openLive();
        View talk = a.findViewById(R.id.ivGrid11);
        // A long click starts talking: at least three G.711 frames must reach the device, and the
        // server must relay command 248 with callStatus 1.
        talk.performLongClick();
        TestServers.idleUntil(() -> device.getG711FramesReceived() >= 3);
        TestServers.idleUntil(() -> sent(248, "callStatus", 1));
        // The down and up pair acts as releasing the held button.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // released: the device's audio plays (not the silence pushed while playback is off), the microphone is off
        TestServers.idleUntil(() -> played.stream().anyMatch(UdpDeviceActivityTest::sounds));
        // The count is read once and again after 300 ms of real time; equal counts mean no more
        // microphone frames are sent.
        long heard = device.getG711FramesReceived();
        Thread.sleep(300);
        assertEquals(heard, device.getG711FramesReceived());

        a.findViewById(R.id.ivGrid3).performClick(); // voice changer
        assertTrue(a.findViewById(R.id.ivGrid3).isSelected());
        assertEquals(a.getString(R.string.NAX_text_743), text(a, R.id.tv_device_play_state));
        // The speaker button is pressed twice, so both states of the AudioManager and the label
        // are checked, ending in communication mode with the speaker off.
        AudioManager am = (AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
        a.findViewById(R.id.ivGrid7).performClick();
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(a.getString(R.string.NAX_text_355), text(a, R.id.tvGrid7));
        a.findViewById(R.id.ivGrid7).performClick();
        assertFalse(am.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertEquals(a.getString(R.string.NAX_text_356), text(a, R.id.tvGrid7));
    }

    @Test
    public void answersADoorbellCallAndHangsUp() throws Exception {
        // MyApp sets itself up (and counts the screens resumed) once per process, while Robolectric makes a new
        // Application for each test: this test's screens are not counted. The home screen is in front here.
        java.lang.reflect.Field front = MyApp.class.getDeclaredField("isForeground");
        front.setAccessible(true);
        front.set(null, true);
        // The home screen opens the web socket that carries the call; the alert is created only
        // after the server counts a socket for the user.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            TestServers.idleUntil(() -> servers.cloud.socketCount(servers.userId) > 0);
            String ring = "\u6709\u4eba\u5728\u95e8\u524d\u6309\u94c3";
            // The server records an alert for this device with the ring text and an empty image
            // list; its id is matched later.
            JsonObject record = servers.cloud.api().deviceAlert(code, "\u95e8\u94c3\u901a\u77e5", ring, "{\"img\":[]}");
            // A one-element array lets the lambda keep the call intent once seen.
            Intent[] call = new Intent[1];
            TestServers.idleUntil(() -> {
                // Each started intent is taken off the list, so intents for other screens are
                // passed over until the call screen appears.
                Intent next = shadowOf(main.get()).getNextStartedActivity();
                
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(UdpDeviceActivity.class.getName())) call[0] = next;
                return call[0] != null;
            });
            // A call screen carries udpType 1, where a live view leaves the extra out.
            assertEquals(1, call[0].getIntExtra("udpType", 0));
            // the answer is recorded on the server
            TestServers.idleUntil(() -> servers.cloud.api().records().stream().anyMatch(r ->
                    r.get("id").getAsString().equals(record.get("id").getAsString()) && "1".equals(r.get("isAnswer").getAsString())));

            // The captured intent is built by hand, so this screen is not in opened and is taken
            // down after the hang-up.
            ActivityController<UdpDeviceActivity> c = Robolectric.buildActivity(UdpDeviceActivity.class, call[0]).setup();
            UdpDeviceActivity a = c.get();
            assertEquals(a.getString(R.string.NAX_text_453), text(a, R.id.tv_device_type));
            assertTrue(a.findViewById(R.id.ivGrid2).isShown() && a.findViewById(R.id.ivGrid1).isShown()); // answer, hang up
            assertFalse(a.findViewById(R.id.ivGrid5).isShown());
            TestServers.idleUntil(() -> a.findViewById(R.id.ll_play_load).getVisibility() == View.GONE);
            // Answering swaps answer and hang-up for microphone and hang-up and hides cs_device.
            a.findViewById(R.id.llGrid2).performClick(); // answer: the call opens live
            TestServers.idleUntil(() -> sent(248, "callStatus", 1));
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_device_2).getVisibility());
            assertTrue(a.findViewById(R.id.ivGrid5).isShown() && a.findViewById(R.id.ivGrid6).isShown()); // microphone, hang up
            assertFalse(a.findViewById(R.id.ivGrid2).isShown());
            assertEquals(View.GONE, a.findViewById(R.id.cs_device).getVisibility());

            a.findViewById(R.id.ivGrid6).performClick(); // hang up
            // Hanging up finishes the screen, and destroying it must send command 217 and
            // callStatus 0 to the device.
            assertTrue(a.isFinishing());
            c.pause().stop().destroy();
            TestServers.idleUntil(() -> sent(217, "code", 217) && sent(248, "callStatus", 0));
        } finally {
            // web socket is unregistered before main is destroyed, and this runs even when an
            // assertion fails.
            if (main.get().webSocketUtil != null) main.get().webSocketUtil.unregister();
            main.pause().stop().destroy();
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void feedsSetsTheApPasswordAndFormatsTheSdCard() {
        // Set before openLive so the bean names a feeder.
        type = "W1";
        UdpDeviceActivity a = openLive();
        // a feeder, connected: its row (speaker, hold to talk, portions) and close, whole on a phone's screen
        TestServers.idleUntil(() -> a.findViewById(R.id.ll_device_5).isShown());
        for (int id : new int[]{R.id.ivGrid10, R.id.ivGrid11, R.id.ivGrid12, R.id.ivGrid13}) {
            android.graphics.Rect on = new android.graphics.Rect();
            // Each button must be visible at its full height, not cut off by the screen edge.
            assertTrue(a.findViewById(id).getGlobalVisibleRect(on) && on.height() == a.findViewById(id).getHeight());
        }
        assertFalse(a.findViewById(R.id.ivGrid1).isShown() || a.findViewById(R.id.ivGrid2).isShown());
        a.findViewById(R.id.ivGrid12).performClick();
        Dialog feed = ShadowDialog.getLatestDialog();
        ((WheelView) feed.findViewById(R.id.wheelPicker)).setCurrentItem(2);
        feed.findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(() -> sent(251, "feed", 3));

        a.findViewById(R.id.ll_ap_pass).performClick();
        Dialog pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.tv_wifi_pwd)).setText("garden-77");
        ((EditText) pass.findViewById(R.id.tv_wifi_name)).setText("garden-78");
        // The two entries differ here, so confirming keeps the dialog open; only matching entries
        // close it and reach the device.
        pass.findViewById(R.id.btn_confirm).performClick();
        assertTrue(pass.isShowing()); // the two entries differ
        ((EditText) pass.findViewById(R.id.tv_wifi_name)).setText("garden-77");
        pass.findViewById(R.id.btn_confirm).performClick();
        assertFalse(pass.isShowing());
        TestServers.idleUntil(() -> "garden-77".equals(device.getApPwd()));

        assertFalse(device.getRecordingNames().isEmpty());
        a.findViewById(R.id.ll_ap_reset).performClick();
        // The right button of the confirmation dialog starts the format.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_home_common_right).performClick();
        TestServers.idleUntil(() -> device.getRecordingNames().isEmpty());
    }

    @Test
    public void aRecordingShorterThanSevenSecondsGoesOn() {
        UdpDeviceActivity a = openLive();
        // Both clicks come with no looper time between them, so the recording is still short; the
        // second shows a toast and recording carries on.
        a.findViewById(R.id.iv_ic_video).performClick();
        a.findViewById(R.id.iv_ic_video).performClick();
        assertEquals(a.getString(R.string.view_video_ap_26), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.iv_ic_video).isSelected());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_video_recode).getVisibility());
    }

    @Test
    public void voiceModeShowsTheCoverWhereTheVideoWasAndOneVoiceChanger() {
        UdpDeviceActivity a = openLive();
        android.graphics.Rect video = new android.graphics.Rect(), cover = new android.graphics.Rect();
        a.findViewById(R.id.nax_ap).getGlobalVisibleRect(video);
        // Talk comes first, then voice mode, and the cover's center must fall inside where the
        // video was drawn.
        a.findViewById(R.id.llGrid2).performClick(); // talk
        a.findViewById(R.id.ivGrid4).performClick(); // voice mode
        TestServers.idleUntil(() -> a.findViewById(R.id.iv_device_audio).getGlobalVisibleRect(cover));
        assertTrue(video.contains(cover.centerX(), cover.centerY()));
        assertFalse(a.findViewById(R.id.ivGrid3).isShown()); // the voice changer is ivGrid6 now
    }

    @Test
    public void theApPasswordTakes8To16Characters() {
        UdpDeviceActivity a = openLive();
        a.findViewById(R.id.ll_ap_pass).performClick();
        Dialog pass = ShadowDialog.getLatestDialog();
        // 7 characters gives NAX_text_214 and 17 gives NAX_text_215, and the dialog stays; 16
        // matching characters are accepted.
        for (String p : new String[]{"1234567", "12345678901234567"}) {
            ((EditText) pass.findViewById(R.id.tv_wifi_pwd)).setText(p);
            ((EditText) pass.findViewById(R.id.tv_wifi_name)).setText(p);
            pass.findViewById(R.id.btn_confirm).performClick();
            assertEquals(a.getString(p.length() < 8 ? R.string.NAX_text_214 : R.string.NAX_text_215), ShadowToast.getTextOfLatestToast());
            assertTrue(pass.isShowing());
        }
        ((EditText) pass.findViewById(R.id.tv_wifi_pwd)).setText("1234567890123456");
        ((EditText) pass.findViewById(R.id.tv_wifi_name)).setText("1234567890123456");
        pass.findViewById(R.id.btn_confirm).performClick();
        TestServers.idleUntil(() -> "1234567890123456".equals(device.getApPwd()));
    }

    @Test
    public void aDeviceTheRelayFindsOfflineIsTriedAgainThenTheErrorIsShown() {
        // The device is offline before the screen opens, so the first connection attempt fails.
        device.setOnline(false);
        UdpDeviceActivity a = open(0, "0");
        TestServers.idleUntil(() -> {
            // Each poll moves the looper 3 s, past the reconnect delay, so every retry runs before
            // the next check.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the reconnect delay
            return a.findViewById(R.id.ll_play_error).getVisibility() == View.VISIBLE;
        });
        // More than one register call shows the failed connection was tried again before the error
        // showed.
        assertTrue(servers.device.relay().getCount("register") > 1); // each error before the fourth tries again
        assertEquals(a.getString(R.string.NAX_text_717), ShadowToast.getTextOfLatestToast());
        // the reason shows with Retry; nothing records, so no recording timer
        assertTrue(a.findViewById(R.id.tv_device_state).getGlobalVisibleRect(new android.graphics.Rect()));
        assertFalse(a.findViewById(R.id.ll_video_recode).isShown());

        // The device comes back before Retry, so the new attempt must clear both the loading and
        // error overlays.
        device.setOnline(true);
        a.findViewById(R.id.tv_play_error).performClick(); // retry
        TestServers.idleUntil(() -> a.findViewById(R.id.ll_play_load).getVisibility() == View.GONE
                && a.findViewById(R.id.ll_play_error).getVisibility() == View.GONE);
    }
}
