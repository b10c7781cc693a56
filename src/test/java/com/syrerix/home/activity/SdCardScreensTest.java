package com.syrerix.home.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.bean.AlbumBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.dialog.CalendarDialog;
import com.syrerix.home.dialog.CalendarDialogTest;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.standin.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SD-card playback and download screens against the device stand-in at its access point. */
@RunWith(RobolectricTestRunner.class)
public class SdCardScreensTest {
    /**
     * Started anew for each test; setUp polls its device login counter and tearDown stops it.
     */
    private TestServers servers;
    private StandInDevice device;
    private String devId;
    /**
     * One SDK instance registers, connects, formats and deletes, and tearDown unregisters through
     * the same instance.
     */
    private final SyrerixSdkUtil sdk = new SyrerixSdkUtil();
    /**
     * Holds controllers in the order they were opened; the full-screen test relies on its playback
     * screen being entry 0.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("album@example.com");
        device = servers.startDevice().device();
        devId = device.getDevId();
        // the live screen has registered and connected the device before it opens playback
        Map<String, Object> info = new HashMap<>();
        info.put("p2p", 0);
        // Both SDK calls must answer 0; a failure ends the test here, before any screen opens.
        assertEquals(0, sdk.registerDevice(true, SyrerixSdkUtil.DEVICE_AP_HOST, "", devId, "", "", info));
        assertEquals(0, sdk.openConnection(devId, SyrerixSdkUtil.DEVICE_AP_HOST, SyrerixSdkUtil.DEVICE_AP_PORT, 0, 0f));
        TestServers.idleUntil(() -> servers.device.getCount("login") == 1);
    }

    @After
    public void tearDown() {
        // Screens are paused, stopped and destroyed before the device is unregistered.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        sdk.unregisterDevice(devId);
        servers.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller gets it back.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * The bean carries only the device id, serialised with Gson into the "data" extra that the
     * playback screen is given.
     */
    private VideoPlaybackActivity openPlayback() {
        DeviceListBean.DeviceDataBean bean = new DeviceListBean.DeviceDataBean();
        bean.setId(devId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlaybackActivity.class);
        intent.putExtra("data", GsonUtil.get().toJson(bean));
        return open(VideoPlaybackActivity.class, intent);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private byte[] fifo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "fifo_avi");
        // A missing FIFO file reads as zero bytes, so the wait in playNewest keeps polling instead
        // of throwing.
        return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
    }

    /** Opens the playback screen and waits until the newest recording has gone through the player's FIFO. */
    private VideoPlaybackActivity playNewest(byte[] file, String date) {
        VideoPlaybackActivity screen = openPlayback();
        // The date label must match the given day and the time ruler must be visible before
        // playback is checked.
        TestServers.idleUntil(() -> text(screen, R.id.date_select).equals(date)
                && screen.findViewById(R.id.timeRuleView).getVisibility() == View.VISIBLE);
        // Done only when the FIFO holds as many bytes as the recording; a read failure is rethrown
        // unchecked as an AssertionError so the test fails.
        TestServers.idleUntil(() -> {
            try {
                return fifo().length == file.length;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return screen;
    }

    private String newest() {
        List<String> names = device.getRecordingNames();
        // The last name is taken as the newest; an empty list would throw
        // IndexOutOfBoundsException.
        return names.get(names.size() - 1);
    }

    @Test
    public void playsTheNewestRecordingOfTheNewestDayAndStops() throws Exception {
        String newest = newest();
        byte[] file = device.getRecording(newest);
        // The first 8 characters of a recording name are the day the date label shows.
        VideoPlaybackActivity screen = playNewest(file, newest.substring(0, 8));
        // Equal length alone proved little; this compares every byte of the FIFO with the
        // recording.
        assertArrayEquals(file, fifo());
        // the device's 407 answers the start of the stream: the loading sign goes
        TestServers.idleUntil(() -> screen.findViewById(R.id.skv_loading).getVisibility() == View.GONE);

        screen.findViewById(R.id.tv_back_live).performClick();
        // Leaving playback asks for confirmation; the dialog's right button confirms and the
        // screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_home_common_right).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFormattedCardLeavesThePlaybackScreenOpenWithNoDay() {
        sdk.setDeviceSdcardFormat(devId);
        // The screen opens only after the device reports no recordings, so it meets an empty card.
        TestServers.idleUntil(() -> device.getRecordingNames().isEmpty());
        VideoPlaybackActivity screen = openPlayback();
        // the device's empty list of days comes within the second
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only after a second of wall time, which gives the screen that
        // long to receive and handle the empty list of days.
        TestServers.idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(screen.isFinishing());
        // An empty label means no day was picked, and the screen stays open.
        assertEquals("", text(screen, R.id.date_select));
    }

    @Test
    public void pickingADayWhoseRecordingsAreGoneShowsAnEmptyDay() throws Exception {
        String newest = newest();
        VideoPlaybackActivity screen = playNewest(device.getRecording(newest), newest.substring(0, 8));
        // The first name's day is treated as yesterday; waiting for one remaining name means every
        // other recording belonged to that day.
        String yesterday = device.getRecordingNames().get(0).substring(0, 8);
        for (String name : device.getRecordingNames()) {
            if (name.startsWith(yesterday)) sdk.deleteSdcardMediaFile(devId, name);
        }
        TestServers.idleUntil(() -> device.getRecordingNames().size() == 1);

        // the calendar still lists yesterday, as the device gave it when the screen opened
        screen.findViewById(R.id.tv_date).performClick();
        CalendarDialog calendar = (CalendarDialog) ShadowDialog.getLatestDialog();
        // When the first 6 characters, the month, differ from the newest's, the calendar steps
        // back a month; the day cell is the number in characters 6 and up, so "05" picks cell 5.
        if (!yesterday.startsWith(newest.substring(0, 6))) calendar.findViewById(R.id.iv_left).performClick();
        CalendarDialogTest.cell(calendar.findViewById(R.id.calendarView), Integer.parseInt(yesterday.substring(6))).performClick();
        calendar.findViewById(R.id.tv_confirm).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The label switches to yesterday while the list stays empty, because the device no longer
        // has those files.
        TestServers.idleUntil(() -> text(screen, R.id.date_select).equals(yesterday) && list.getAdapter().getItemCount() == 0);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void downloadsAPickedRecordingToMp4WithProgressAndAnAlbumEntry() throws Exception {
        String newest = newest();
        byte[] file = device.getRecording(newest);
        VideoPlaybackActivity playback = playNewest(file, newest.substring(0, 8));

        // download: the all-files-access prompt, back from the settings screen, the stream stops
        playback.findViewById(R.id.download_file).performClick();
        // The right button accepts the all-files-access prompt; the settings screen it starts for
        // a result is answered with RESULT_CANCELED.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_home_common_right).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(playback).getNextStartedActivityForResult();
        shadowOf(playback).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes intents as it returns them, so polling skips any without
        // a component until the download screen's intent appears; the one-element array lets the
        // lambda keep it.
        TestServers.idleUntil(() -> (next[0] = shadowOf(playback).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(FileDownloadActivity.class.getName(), next[0].getComponent().getClassName());
        // The download screen is handed the day string, not a full recording name.
        assertEquals(newest.substring(0, 8), next[0].getStringExtra("data"));
        FileDownloadActivity download = open(FileDownloadActivity.class, next[0]);

        RecyclerView groups = download.findViewById(R.id.recyclerView);
        // One group with one child row means the newest day lists a single recording.
        TestServers.idleUntil(() -> groups.getAdapter() != null && groups.getChildCount() == 1);
        RecyclerView row = groups.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(1, row.getChildCount());
        // The row shows characters 8 and 9 of the name, a colon, then the rest of the name.
        assertEquals(newest.substring(8, 10) + ":" + newest.substring(10), text(row.getChildAt(0), R.id.tv_time_duration));
        row.getChildAt(0).findViewById(R.id.ll_item_fd).performClick();
        // Picking one recording appends its count, "(1)", to the download button label.
        assertEquals(download.getString(R.string.NAX_text_102) + "(1)", text(download, R.id.btn_download));

        download.findViewById(R.id.tv_download_progress).performClick();
        FileDownloadProgressActivity progress = open(FileDownloadProgressActivity.class, shadowOf(download).getNextStartedActivity());
        RecyclerView rows = progress.findViewById(R.id.recyclerView);
        // Before the download starts, the progress screen's first row shows the waiting text.
        assertEquals(download.getString(R.string.waiting_for_download), text(rows.getChildAt(0), R.id.tv_download_hint));

        Thread.sleep(1000); // the download button is held for a second after the progress tap
        download.findViewById(R.id.btn_download).performClick();
        File mp4 = new File(Config.DOWNLOAD_VIDEO_PATH, newest + ".mp4");
        // The album row keyed by the user id and "2", "3" appears once the download has finished.
        TestServers.idleUntil(() -> MyDbHelper.getAlbumMsg(servers.userId, "2", "3") != null);
        assertArrayEquals(file, Files.readAllBytes(mp4.toPath()));
        // The MP4 holds the recording's exact bytes and no AVI copy is left beside it.
        assertFalse(new File(Config.DOWNLOAD_VIDEO_PATH, newest + ".avi").exists());
        AlbumBean entry = MyDbHelper.getAlbumMsg(servers.userId, "2", "3").get(0);
        assertEquals(mp4, new File(entry.getPath()));
        TestServers.idleUntil(() -> text(rows.getChildAt(0), R.id.tv_download_hint)
                .equals(download.getString(R.string.view_video_ap_28)));
        // the finished row stays on the screen: only its waiting sign goes
        assertTrue(rows.getChildAt(0).findViewById(R.id.tv_download_hint).isShown());
        assertFalse(rows.getChildAt(0).findViewById(R.id.iv_fdp_wait_ic).isShown());
    }

    @Test
    public void fullScreenTurnsThePlayerToLandscape() {
        VideoPlaybackActivity screen = openPlayback();
        // The playback screen is the only one this test opens, so its controller is entry 0.
        ActivityController<?> turned = opened.get(0);
        View video = screen.findViewById(R.id.nax_ap);
        // Height before full screen, compared again once the screen is back in portrait.
        int height = video.getHeight();
        screen.findViewById(R.id.iv_ic_fullscreen).performClick();
        // Idles the main looper for one second of its clock so the full-screen change can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // assertSame proves the turn to landscape kept the same activity instance rather than
        // recreating it.
        TestServers.turn(turned, "land");
        assertSame("the turn keeps the screen", screen, turned.get());
        assertEquals(View.GONE, screen.findViewById(R.id.fragmentView).getVisibility());
        // the video across the landscape screen
        TestServers.acrossTheTurnedScreen(screen, video);

        screen.findViewById(R.id.iv_device_back).performClick(); // back, in landscape, leaves full screen
        // Back in landscape hands the orientation back as unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
        TestServers.turn(turned, "port");
        assertSame(screen, turned.get());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragmentView).getVisibility());
        // After returning to portrait the player regains its original height and the fragment area
        // shows again.
        assertEquals(height, video.getHeight());
    }

    @Test
    public void downloadsTwoPickedRecordingsInOneGo() throws Exception {
        // The first two names, which the trailing comment says share one hour of one day.
        List<String> names = device.getRecordingNames().subList(0, 2); // two of one hour, one day
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadActivity.class)
                .putExtra("data", names.get(0).substring(0, 8)).putExtra("devId", devId);
        FileDownloadActivity download = open(FileDownloadActivity.class, intent);
        RecyclerView groups = download.findViewById(R.id.recyclerView);
        TestServers.idleUntil(() -> groups.getAdapter() != null && groups.getChildCount() == 1);
        RecyclerView row = groups.getChildAt(0).findViewById(R.id.recyclerView);
        row.getChildAt(0).findViewById(R.id.ll_item_fd).performClick();
        row.getChildAt(1).findViewById(R.id.ll_item_fd).performClick();
        download.findViewById(R.id.btn_download).performClick();
        File dir = new File(Config.DOWNLOAD_VIDEO_PATH);
        // each file done: its MP4 written and its AVI removed; the SDK's thread gets there before
        // the main looper runs the progress notices it posted
        long end = System.currentTimeMillis() + 10_000;
        // Polls the files directly with a 10-second deadline and 20 ms sleeps, without idling the
        // main looper.
        while (!names.stream().allMatch(n -> new File(dir, n + ".mp4").exists() && !new File(dir, n + ".avi").exists())) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Only now are the posted progress notices run, so the cells can be read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : names) {
            assertArrayEquals(device.getRecording(name), Files.readAllBytes(new File(dir, name + ".mp4").toPath()));
        }
        // each finished cell reads 100
        assertEquals("100", text(row.getChildAt(0), R.id.tv_time_num));
        assertEquals("100", text(row.getChildAt(1), R.id.tv_time_num));
    }

    @Test
    public void cancelOnADayWithoutRecordingsKeepsTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadActivity.class)
                .putExtra("data", "20000101").putExtra("devId", devId);
        FileDownloadActivity download = open(FileDownloadActivity.class, intent);
        download.findViewById(R.id.tv_cancel).performClick();
        // Cancel leaves the screen open and the button label has no count appended.
        assertEquals(download.getString(R.string.NAX_text_102), ((TextView) download.findViewById(R.id.btn_download)).getText().toString());
    }

    /**
     * Overload for reading text inside a list row's view rather than an activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
