/*
 * Exercises the alert screens against the local cloud server: a device's alerts by day in
 * MessageActivity with its week calendar and service-day window, an alert's detail with photos,
 * video, download, share, delete and answering a doorbell, the message centre's alarm and system
 * pages, and pushes turned into notifications. setUp signs in and binds one X3C device, whose code
 * every test uses. Alerts are seeded straight into the server, and its records are read back
 * afterwards to check what the screens changed. open records each controller in opened, so
 * tearDown ends every screen before the servers stop. The calendar helpers page a week view by
 * whole weeks from the selected day, and rows lays out a list at a fixed size so its rows exist
 * and can be tapped.
 */
package com.syrerix.home.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.haibin.calendarview.CalendarView;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.push.MyIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alert screens (a device's alerts by day, an alert's detail), the message centre and the push. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    /**
     * Every alert seeded here is filed under this one title.
     */
    private static final String DOORBELL = "门铃通知";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86_400_000L;

    private TestServers servers;
    private String code;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("alerts@example.com");
        code = servers.bindDevice("DEV-ALERT-1", "X3C");
    }

    @After
    public void tearDown() {
        // the screens end as the app ends them: players released, timers stopped
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // The servers stop only after every opened screen has been ended.
        servers.stop();
    }

    /**
     * Filled by open; only screens built through open are ended in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    // ---- job 1: a device's alerts by day ----

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp") // a phone's screen
    public void alertsOfTheDay_readOne_markAllRead() {
        JsonObject first = servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", photoContent());
        // The first alert is moved 60 s back and the third 120 s back. Newest first, the order is
        // then the second alert (now), the first (−60 s) and the third (−120 s), so the first
        // alert sits at position 1.
        first.addProperty("createTime", first.get("createTime").getAsLong() - 60_000L);
        servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前逗留", photoContent());
        JsonObject oldest = servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前逗留", photoContent());
        oldest.addProperty("createTime", oldest.get("createTime").getAsLong() - 120_000L);
        MessageActivity screen = openAlerts();

        // rows waits until three message rows exist, measured at a fixed size.
        List<View> rows = rows(screen, R.id.recyclerView, 3);
        // the day's three rows show on the screen, wholly, below the calendar
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // requestLayout plus an idle of the main looper lays the list out again at its real size
        // on the w360dp-h800dp screen, after rows measured it at 1080 × 4000 px.
        list.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.graphics.Rect calendar = new android.graphics.Rect(), row = new android.graphics.Rect();
        assertTrue(screen.findViewById(R.id.calendarLayout).getGlobalVisibleRect(calendar));
        for (int i = 0; i < 3; i++) {
            View shown = list.findViewHolderForAdapterPosition(i).itemView;
            assertTrue("row " + i + " on screen", shown.getGlobalVisibleRect(row));
            // A visible rectangle as tall as the view means the row is not clipped.
            assertEquals("row " + i + " wholly shown", shown.getHeight(), row.height());
            assertTrue("row " + i + " below the calendar", row.top >= calendar.bottom);
        }
        assertEquals("Door", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // newest first: the second alert, then the first
        assertEquals("Someone rang the doorbell", text(rows.get(1), R.id.tv_msg_content));
        rows.get(1).performClick();
        // Tapping the row marks the first alert read on the server, with isRead "1". The detail
        // screen gets the row's list position, 1.
        TestServers.idleUntil(() -> "1".equals(record(first.get("id").getAsString()).get("isRead").getAsString()));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("position", -1));

        // The right bar button asks for confirmation in a dialog. Confirming marks every alert
        // read, and this user's unread alert records fall to zero.
        screen.findViewById(R.id.iv_bar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestServers.idleUntil(() -> unread() == 0);
    }

    @Test
    public void withoutService_onlyTodayAndTheTwoDaysBefore_anOlderAlertStaysOut() {
        // Alerts from 4 and 2 days back. Without bought service days only today and the two days
        // before can be chosen.
        JsonObject old = servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前逗留", photoContent());
        old.addProperty("createTime", System.currentTimeMillis() - 4 * DAY);
        JsonObject twoDays = servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", photoContent());
        twoDays.addProperty("createTime", System.currentTimeMillis() - 2 * DAY);
        MessageActivity screen = openAlerts();
        // Waits until today's load has ended with no alerts, so any later change to the list comes
        // from the day clicks.
        TestServers.idleUntil(() -> screen.messageList.isEmpty() && !isLoading(screen));

        CalendarView calendar = screen.findViewById(R.id.calendarView);
        // clickDay returns true whenever the cell exists, even if the screen refuses the day. Here
        // the list stays empty and the date label does not change to that day.
        assertTrue(clickDay(calendar, -4));
        assertTrue("a day outside the window is not selected", screen.messageList.isEmpty());
        assertFalse(((TextView) screen.findViewById(R.id.tv_date)).getText().toString().equals(dateText(-4)));

        assertTrue(clickDay(calendar, -2));
        TestServers.idleUntil(() -> screen.messageList.size() == 1);
        assertEquals(twoDays.get("id").getAsString(), screen.messageList.get(0).getId());
        assertEquals(dateText(-2), ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
        // isSelectable judges by the cell's text colour: light grey marks a blocked day.
        assertFalse("three days back is blocked", isSelectable(calendar, -3));
    }

    @Test
    public void serviceDaysWidenTheCalendar_andEachDayReplacesTheList() throws Exception {
        // With seven service days, today plus six days back can be chosen: −6 is selectable and −7
        // is not.
        buySevenDays();
        JsonObject old = servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前逗留", photoContent());
        old.addProperty("createTime", System.currentTimeMillis() - 5 * DAY);
        servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", photoContent());
        MessageActivity screen = openAlerts();
        // Today's single alert is waited for first. Clicking −5 then replaces the list with just
        // the older alert.
        rows(screen, R.id.recyclerView, 1);

        CalendarView calendar = screen.findViewById(R.id.calendarView);
        assertTrue(isSelectable(calendar, -6));
        assertFalse(isSelectable(calendar, -7));
        assertTrue(clickDay(calendar, -5));
        TestServers.idleUntil(() -> screen.messageList.size() == 1
                && old.get("id").getAsString().equals(screen.messageList.get(0).getId()));
    }

    @Test
    public void aDaysAlertsAreListedOnce_whenTheServiceDaysComeAfterTheyAreAsked() throws Exception {
        for (int i = 0; i < 3; i++) servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", photoContent());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("device", device()).putExtra("action", "click");
        MessageActivity screen;
        // The screen is set up while the test holds the server API object's lock, so server work
        // that synchronises on that object waits until the block ends.
        synchronized (servers.cloud.api()) { // a slow link: the service days (227) are answered once the screen is up
            screen = open(MessageActivity.class, intent);
        }
        // their reply is in, not yet handled, when the window gets its focus and asks for the day
        for (int i = 0; i < 500 && shadowOf(android.os.Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        // The loop before this polls up to 500 times 10 ms, about 5 s, while the main looper is
        // idle, so focus is given only once a reply is queued and not yet handled.
        screen.onWindowFocusChanged(true);
        TestServers.idleUntil(() -> field(screen, "devServiceDaysBean") != null && screen.messageList.size() >= 3);
        // After the service days are set and at least three alerts are listed, another 500 ms and
        // an idle let any second load arrive. Exactly 3 shows the day's alerts were not listed
        // twice.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, screen.messageList.size());
    }

    // ---- job 2: an alert's detail ----

    @Test
    public void detail_showsPhotos_downloadsSharesAndDeletes() throws Exception {
        // These eight bytes are uploaded as a.jpg, and the downloaded file must hold exactly the
        // same bytes.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        String img = servers.cloud.api().deviceUpload("a.jpg", "image/jpeg", jpeg).get("id").getAsString();
        // The alert content is JSON whose img list holds the upload's id.
        JsonObject alert = servers.cloud.api().deviceAlert(code, DOORBELL, "移动侦测", "{\"img\":[\"" + img + "\"]}");
        MessageDetailActivity detail = openDetail(0);
        // A photo alert shows the pager and hides both the player and the answering float.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.viewPager2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.playerView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llFloat).getVisibility());
        // the photo shows in the area sized for it, on the screen
        android.graphics.Rect area = new android.graphics.Rect(), photo = new android.graphics.Rect();
        assertTrue(detail.findViewById(R.id.rlNaxAp).getGlobalVisibleRect(area));
        assertTrue(detail.findViewById(R.id.viewPager2).getGlobalVisibleRect(photo));
        // The pager's visible rectangle must equal the rlNaxAp area exactly.
        assertEquals(area, photo);

        detail.findViewById(R.id.iv_download).performClick();
        // awaitFile searches CACHE_IMG_PATH and its subfolders until some non-empty file exists.
        File saved = awaitFile(new File(com.syrerix.home.common.config.Config.CACHE_IMG_PATH));
        assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));

        detail.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser that wraps a send intent of type image/jpeg carrying a stream
        // extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        detail.findViewById(R.id.iv_del).performClick();
        // Deleting is confirmed through the dialog's right button. The screen then finishes and
        // the record is gone from the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_home_common_right).performClick();
        TestServers.idleUntil(detail::isFinishing);
        assertNull(record(alert.get("id").getAsString()));
    }

    @Test
    public void detail_playsTheVideo_andTurnsToTheFullScreenPreview() throws Exception {
        JsonObject photo = servers.cloud.api().deviceAlert(code, DOORBELL, "移动侦测", photoContent());
        // The photo alert is moved 60 s back, so the video alert added after it is newest at
        // position 0 and the photo is at position 1.
        photo.addProperty("createTime", photo.get("createTime").getAsLong() - 60_000L);
        byte[] clip = {0, 0, 0, 24};
        String url = servers.cloud.api().deviceUpload("a.mp4", "video/mp4", clip).get("url").getAsString();
        // The one uploaded URL serves both as the mp4 and as the thumbnail.
        servers.cloud.api().deviceAlert(code, DOORBELL, "移动侦测", "{\"mp4FileUrl\":\"" + url + "\",\"thumbnailFileUrl\":\"" + url + "\"}");
        MessageDetailActivity detail = openDetail(0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.playerView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.viewPager2).getVisibility());
        ((androidx.media3.ui.PlayerView) detail.findViewById(R.id.playerView)).showController();
        // The volume control becomes visible only once the player's controls are shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exo_volume).getVisibility());
        // Sound sits over the video, so Delete stays where it is when Sound goes
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] del = new int[2], delLater = new int[2];
        // Delete's window position is taken while the video's controls are up, then compared after
        // switching to the photo alert.
        detail.findViewById(R.id.iv_del).getLocationInWindow(del);

        detail.findViewById(R.id.iv_landscape).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageVideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the clip's URL as fileUrl, and the same landscape button on the
        // preview finishes it.
        assertEquals(url, preview.getStringExtra("fileUrl"));
        MessageVideoPreviewActivity full = open(MessageVideoPreviewActivity.class, preview);
        full.findViewById(R.id.iv_landscape).performClick();
        assertTrue(full.isFinishing());

        // the photo alert below has no player: Sound and Landscape stay gone, also after the
        // video's controls were hidden
        androidx.media3.ui.PlayerView player = detail.findViewById(R.id.playerView);
        player.hideController();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // rows here reads the detail screen's own list; its second row is the photo alert.
        rows(detail, R.id.recyclerView, 2).get(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.viewPager2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.exo_volume).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_landscape).getVisibility());
        detail.findViewById(R.id.iv_del).getLocationInWindow(delLater);
        // Delete keeps the same window coordinates after Sound is gone.
        assertArrayEquals(del, delLater);

        // back on the video, Sound comes with its controls, and Download saves the clip
        rows(detail, R.id.recyclerView, 2).get(0).performClick();
        // Back on the video alert the controls are shown by hand and 1 s is idled, so Sound can
        // come back with them.
        player.showController();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exo_volume).getVisibility());
        detail.findViewById(R.id.iv_download).performClick();
        // The clip is searched for under VideoSavePath; the file must end in .mp4 and hold the
        // four uploaded bytes.
        File saved = awaitFile(new File(com.syrerix.home.common.config.Config.VideoSavePath));
        assertTrue(saved.getName().endsWith(".mp4"));
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void doorbellAlert_leadsToAnsweringTheCall() {
        JsonObject ring = servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", photoContent());
        MessageDetailActivity detail = openDetail(0);
        // A new doorbell alert shows the llFloat strip that offers to answer.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llFloat).getVisibility());

        detail.findViewById(R.id.llFloatVideo).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(UdpDeviceActivity.class.getName(), call.getComponent().getClassName());
        // The call screen gets udpType 1 and a data extra holding the device code. The server then
        // sets isAnswer "1" on the record.
        assertEquals(1, call.getIntExtra("udpType", 0));
        assertTrue(call.getStringExtra("data").contains(code));
        TestServers.idleUntil(() -> "1".equals(record(ring.get("id").getAsString()).get("isAnswer").getAsString()));
    }

    @Test
    public void doorbellAlertWithAVideoAndNoPicture_canBeAnswered() {
        String url = servers.cloud.api().deviceUpload("a.mp4", "video/mp4", new byte[]{0, 0, 0, 24}).get("url").getAsString();
        servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", "{\"mp4FileUrl\":\"" + url + "\",\"thumbnailFileUrl\":\"" + url + "\"}");
        MessageDetailActivity detail = openDetail(0);
        // The float is waited for, not checked at once, for the alert with only a video and a
        // thumbnail.
        TestServers.idleUntil(() -> detail.findViewById(R.id.llFloat).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.llFloatVideo).performClick();
        assertEquals(UdpDeviceActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOldDoorbellAlert_canNoLongerBeAnswered() {
        JsonObject ring = servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", photoContent());
        // The alert is moved 31 s back; at that age the float stays hidden and its button is not
        // shown.
        ring.addProperty("createTime", System.currentTimeMillis() - 31_000L);
        MessageDetailActivity detail = openDetail(0);
        assertEquals(View.GONE, detail.findViewById(R.id.llFloat).getVisibility());
        assertFalse(detail.findViewById(R.id.llFloatVideo).isShown());
    }

    // ---- job 3: the message centre ----

    @Test
    public void messageCentre_alarmAndSystemPages_detailAndFeedback() throws Exception {
        servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", photoContent());
        // shareADeviceToMe signs in as another account and signs back in as this one, leaving a
        // share record for this user.
        shareADeviceToMe();
        // a notice of the system, filed with the shares as the system tab reads them
        servers.cloud.api().deviceAlert(code, "系统消息", "Service notice", "The cloud rests at 2:00").addProperty("recordType", "share");
        // The system notice is seeded as a device alert with recordType "share", so the system tab
        // lists it beside the real share.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)
                .putExtra("messageType", "alarmMessage");
        MessageCenterActivity centre = open(MessageCenterActivity.class, intent);

        View alarmPage = page(centre, 0);
        List<View> alarms = rows(centre, alarmPage, 1);
        assertEquals("Someone rang the doorbell", text(alarms.get(0), R.id.tvMessageContent));
        // The red dot on the alarm tab shows while an alert is unread.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ivRedDot1).getVisibility());

        centre.findViewById(R.id.rlSystemMessage).performClick();
        View systemPage = page(centre, 1);
        // The system page holds two rows: the notice first, then the share from the owner's
        // account.
        List<View> system = rows(centre, systemPage, 2);
        View notice = system.get(0), share = system.get(1);
        assertTrue(text(share, R.id.tvMessageContent).startsWith("owner@example.com"));
        // leaving the alarm page marks it read
        TestServers.idleUntil(() -> countUnread("alert") == 0);
        // Switching tabs leaves the alarm page. The server's alert records for this user become
        // read, and the dot is hidden.
        assertEquals(View.GONE, centre.findViewById(R.id.ivRedDot1).getVisibility());

        notice.performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageCenterDetailActivity.class.getName(), open.getComponent().getClassName());
        MessageCenterDetailActivity detail = open(MessageCenterDetailActivity.class, open);
        assertEquals("Service notice", ((TextView) detail.findViewById(R.id.tvMessageTitle)).getText().toString());
        // The feedback button on the notice detail opens SubmitFeedbackActivity.
        detail.findViewById(R.id.btnToFeedback).performClick();
        assertEquals(SubmitFeedbackActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // a share is marked read and opens no detail: its row says it in words, the detail would show the raw JSON
        share.performClick();
        TestServers.idleUntil(() -> countUnread("share") == 0);
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    // ---- job 4: a push becomes a notification that opens the device's alerts ----

    @Test
    public void push_becomesANotification_thatOpensTheDevicesAlerts() {
        JsonObject rec = servers.cloud.api().deviceAlert(code, DOORBELL, "有人在门前按铃", photoContent());
        Context app = RuntimeEnvironment.getApplication();
        // deliverMessage hands the payload bytes to the push SDK, which starts a service. That
        // started intent is then run once through MyIntentService.
        PushManager.getInstance().deliverMessage(app, pushPayload(rec).getBytes());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MyIntentService.class, service).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 2. Its title is the alert's content and its text
        // names the device type.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("有人在门前按铃", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alert from X3C", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification's content intent opens MessageActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

        MessageActivity screen = open(MessageActivity.class, open);
        // Focus is given by hand; the screen then lists exactly the pushed record and titles
        // itself with the push's devicesName "Door".
        screen.onWindowFocusChanged(true);
        TestServers.idleUntil(() -> screen.messageList.size() == 1);
        assertEquals(rec.get("id").getAsString(), screen.messageList.get(0).getId());
        assertEquals("Door", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theSecondDevicesNotificationOpensTheSecondDevice() {
        String feeder = servers.bindDevice("FD-CAT-1", "W9C");
        Context app = RuntimeEnvironment.getApplication();
        for (String[] d : new String[][]{{code, "X3C", "Hallway"}, {feeder, "W9C", "Cat bowl"}}) {
            // Each push carries its own device code, type and name. Both are posted under
            // notification id 2, so id 2 ends up holding the second push.
            String push = "{\"wsType\":\"DoorBellAlert\",\"devicesCode\":\"" + d[0] + "\",\"devType\":\"" + d[1]
                    + "\",\"devicesName\":\"" + d[2] + "\",\"title\":\"motion\",\"createTime\":" + System.currentTimeMillis() + "}";
            PushManager.getInstance().deliverMessage(app, push.getBytes());
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(MyIntentService.class, service).create().startCommand(0, 1);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's saved intent opens the second device, titled "Cat bowl".
        MessageActivity screen = open(MessageActivity.class, shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent());
        assertEquals("Cat bowl", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    // ---- helpers ----

    private String photoContent() {
        // Uploads three bytes as p.jpg and returns alert content whose img list holds the upload's
        // id.
        return "{\"img\":[\"" + servers.cloud.api().deviceUpload("p.jpg", "image/jpeg", new byte[]{1, 2, 3}).get("id").getAsString() + "\"]}";
    }

    private String pushPayload(JsonObject rec) {
        // data copies six fields of the seeded record. The top level adds wsType DoorBellAlert,
        // the X3C type, the device code, the name "Door", the title and the createTime.
        JsonObject data = new JsonObject();
        for (String k : new String[]{"title", "content", "createTime", "devicesCode", "devicesName", "id"}) data.add(k, rec.get(k));
        JsonObject msg = new JsonObject();
        msg.addProperty("wsType", "DoorBellAlert");
        msg.addProperty("devType", "X3C");
        msg.addProperty("devicesCode", code);
        msg.addProperty("devicesName", "Door");
        msg.addProperty("title", rec.get("title").getAsString());
        msg.addProperty("createTime", rec.get("createTime").getAsLong());
        msg.add("data", data);
        return msg.toString();
    }

    private DeviceListBean.DeviceDataBean device() {
        // The device bean passed to MessageActivity in its "device" extra, with the bound code,
        // type X3C and name "Door".
        DeviceListBean.DeviceDataBean d = new DeviceListBean.DeviceDataBean();
        d.setDevicesCode(code);
        d.setDevicesType("X3C");
        d.setDevicesName("Door");
        return d;
    }

    private MessageActivity openAlerts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("device", device()).putExtra("action", "click");
        MessageActivity screen = open(MessageActivity.class, intent);
        // the service days (227) come first: their reply scrolls the calendar to today again
        TestServers.idleUntil(() -> field(screen, "devServiceDaysBean") != null);
        // Focus is given by hand only after the service days are in; the screen's day request
        // follows from it.
        screen.onWindowFocusChanged(true);
        return screen;
    }

    private MessageDetailActivity openDetail(int position) {
        MessageActivity list = openAlerts();
        // Taps the row at position and opens the detail from the intent that tap started.
        rows(list, R.id.recyclerView, position + 1).get(position).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return open(MessageDetailActivity.class, intent);
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks at the runtime class only, so the field must be declared on
            // that exact class. A missing field fails the test instead of waiting on.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isLoading(MessageActivity screen) {
        // True while the pull-to-refresh spinner runs, meaning a load is still going.
        return ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** The rows of a list once it holds n messages, laid out so they can be tapped. */
    private static List<View> rows(android.app.Activity a, int listId, int n) {
        return rows(a, a.findViewById(listId), n);
    }

    private static List<View> rows(android.app.Activity a, View container, int n) {
        // Each poll measures the list at exactly 1080 × 4000 px and lays it out, so holders for
        // positions 0 to n−1 exist. out is rebuilt on every poll, and the wait ends when all n are
        // message rows.
        RecyclerView rv = TestServers.findList(container);
        List<View> out = new ArrayList<>();
        TestServers.idleUntil(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            out.clear();
            for (int i = 0; i < n; i++) {
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                // a row of a message, not the list's empty view
                if (h != null && (h.itemView.findViewById(R.id.tv_msg_content) != null
                        || h.itemView.findViewById(R.id.tvMessageTitle) != null)) out.add(h.itemView);
            }
            return out.size() == n;
        });
        return out;
    }

    private static View page(MessageCenterActivity centre, int index) {
        androidx.viewpager.widget.ViewPager pager = centre.findViewById(R.id.viewPager);
        // Waits until the pager shows index, then takes the MessageCenterFragment whose
        // messageType argument matches: alarmMessage for 0, systemMessage otherwise. The "" +
        // turns a null argument into "null", which matches neither.
        TestServers.idleUntil(() -> pager.getCurrentItem() == index);
        androidx.fragment.app.Fragment f = centre.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof com.syrerix.home.fragment.MessageCenterFragment)
                .filter(x -> ("" + x.getArguments().getString("messageType")).equals(index == 0 ? "alarmMessage" : "systemMessage"))
                .findFirst().get();
        return f.getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the day daysFromToday in the calendar's week row, paging weeks as a swipe would. */
    private static boolean clickDay(CalendarView calendar, int daysFromToday) {
        // weeks greater than 0 means the target's week lies before the selected week. If the
        // selected calendar object is the same after the click, the day was refused, and the view
        // is paged forward by the same number of weeks to where it started.
        int weeks = weeksBack(calendar, daysFromToday);
        TextView cell = dayCell(calendar, daysFromToday, weeks);
        if (cell == null) return false;
        com.haibin.calendarview.Calendar before = calendar.getSelectedCalendar();
        cell.performClick();
        if (calendar.getSelectedCalendar() == before) page(calendar, -weeks);
        return true;
    }

    private static boolean isSelectable(CalendarView calendar, int daysFromToday) {
        // The view is always paged back to its starting week after the lookup.
        int weeks = weeksBack(calendar, daysFromToday);
        TextView cell = dayCell(calendar, daysFromToday, weeks);
        page(calendar, -weeks);
        return cell != null && cell.getCurrentTextColor() != android.graphics.Color.LTGRAY;
    }

    /** Pages from the selected day's week to the target's week and finds the target's cell. */
    private static TextView dayCell(CalendarView calendar, int daysFromToday, int weeks) {
        page(calendar, weeks);
        // Child 1 of the CalendarView is read as the row of the week on show.
        ViewGroup week = (ViewGroup) calendar.getChildAt(1);
        for (int i = 0; i < week.getChildCount(); i++) {
            TextView cell = (TextView) week.getChildAt(i);
            // Cells are matched by day-of-month number only, within the one week row on show.
            if (cell.getText().toString().equals(String.valueOf(day(daysFromToday).get(Calendar.DAY_OF_MONTH)))) return cell;
        }
        return null;
    }

    private static void page(CalendarView calendar, int weeksBack) {
        // A positive count pages to earlier weeks, a negative count to later ones, and 0 does
        // nothing.
        for (int i = 0; i < weeksBack; i++) calendar.scrollToPre();
        for (int i = 0; i < -weeksBack; i++) calendar.scrollToNext();
    }

    private static int weeksBack(CalendarView calendar, int daysFromToday) {
        com.haibin.calendarview.Calendar sel = calendar.getSelectedCalendar();
        Calendar from = Calendar.getInstance();
        // The month is reduced by 1 because the library's month counts from 1, while
        // java.util.Calendar's counts from 0. The time of day stays that of now, as it does in
        // day().
        from.set(sel.getYear(), sel.getMonth() - 1, sel.getDay());
        // The two week starts are subtracted and divided by 7 days, then rounded, which absorbs an
        // hour lost or gained to daylight saving. Example: selected Wednesday the 10th, target −4,
        // Saturday the 6th. The week starts are Sunday the 7th and Sunday the 31st of the month
        // before, 7 days apart, so the result is 1.
        return (int) Math.round((weekStart(from) - weekStart(day(daysFromToday))) / (7.0 * DAY));
    }

    private static long weekStart(Calendar c) {
        Calendar w = (Calendar) c.clone();
        // SUNDAY minus the day of week moves back to Sunday. For a Wednesday that is 1 − 4 = −3
        // days.
        w.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - w.get(Calendar.DAY_OF_WEEK));
        return w.getTimeInMillis();
    }

    private static Calendar day(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return day;
    }

    private static String dateText(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // No zero padding, and month + 1 because Calendar.MONTH starts at 0. So month index 2, day
        // 2 gives "…-3-2".
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    private JsonObject record(String id) {
        // A linear search over every server record; null once the record is deleted.
        for (JsonObject x : servers.cloud.api().records()) if (id.equals(x.get("id").getAsString())) return x;
        return null;
    }

    private int unread() {
        return countUnread("alert");
    }

    private int countUnread(String recordType) {
        int n = 0;
        // Counts this user's records of the given type whose isRead is "0".
        for (JsonObject x : servers.cloud.api().records()) {
            if (servers.userId.equals(x.get("userId").getAsString()) && recordType.equals(x.get("recordType").getAsString())
                    && "0".equals(x.get("isRead").getAsString())) n++;
        }
        return n;
    }

    private static File awaitFile(File dir) {
        File[] found = new File[1];
        TestServers.idleUntil(() -> {
            File[] files = listAll(dir);
            // The wait ends once some non-empty file exists anywhere under dir. If several exist,
            // the last one listed is returned.
            for (File f : files) if (f.isFile() && f.length() > 0) found[0] = f;
            return found[0] != null;
        });
        return found[0];
    }

    private static File[] listAll(File dir) {
        List<File> out = new ArrayList<>();
        File[] children = dir.listFiles();
        // listFiles gives null when dir is missing or not a directory, which yields an empty
        // array.
        if (children != null) for (File f : children) {
            if (f.isDirectory()) java.util.Collections.addAll(out, listAll(f));
            else out.add(f);
        }
        return out.toArray(new File[0]);
    }

    /** Buys the 7-day cloud service for the device; the billing stand-in is set paid by this test. */
    private void buySevenDays() throws Exception {
        // Reads the first page, 20 products, and takes the one whose productInfo JSON string has
        // days 7. If several match, the last one is kept.
        JsonObject products = post("app/api/ApiProductInfo/search", "{\"pageNum\":1,\"pageSize\":20,\"condition\":{}}", servers.token);
        String productId = null;
        for (com.google.gson.JsonElement e : products.getAsJsonObject("data").getAsJsonArray("list")) {
            JsonObject p = e.getAsJsonObject();
            if (JsonParser.parseString(p.get("productInfo").getAsString()).getAsJsonObject().get("days").getAsInt() == 7) {
                productId = p.get("id").getAsString();
            }
        }
        // Creates a Google order for that product and this device. Its data field is the order id,
        // which is then marked paid on the server directly.
        String order = post("app/api/payApi/createGoogleOrder?productId=" + productId + "&devicesCode=" + code, null, servers.token)
                .get("data").getAsString();
        servers.cloud.api().setOrderPaidForTest(order);
    }

    /** Another user binds a device and shares it to this user by account: a share message. */
    private void shareADeviceToMe() throws Exception {
        // The token and user id are kept so the check after signing back in shows it is the same
        // user again.
        String me = servers.token;
        String myId = servers.userId;
        servers.signIn("owner@example.com");
        servers.bindDevice("DEV-SHARED-1", "X3C");
        String deviceId = servers.cloud.api().device("DEV-SHARED-1").get("id").getAsString();
        // Signed in as the owner, the device is shared with this user's email, with isMdf=0.
        post("app/api/ApiSysDevices/shareDevicesByAccountByMag?devicesId=" + deviceId + "&phone=alerts@example.com&isMdf=0", null, servers.token);
        servers.signIn("alerts@example.com");
        assertEquals(myId, servers.userId);
        assertFalse(me.isEmpty());
    }

    private JsonObject post(String path, String json, String token) throws Exception {
        // The raw token goes in the Authorization header. A null json posts an empty body;
        // otherwise the body is sent as application/json.
        Request req = new Request.Builder().url(servers.cloud.baseUrl() + path).header("Authorization", token)
                .post(json == null ? RequestBody.create(new byte[0])
                        : RequestBody.create(json, okhttp3.MediaType.get("application/json"))).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            JsonObject o = JsonParser.parseString(r.body().string()).getAsJsonObject();
            // Fails with the whole response as its message unless code is 200. try-with-resources
            // closes the response.
            assertEquals(o.toString(), 200, o.get("code").getAsInt());
            return o;
        }
    }
}
