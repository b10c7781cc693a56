/*
 * Robolectric tests that drive the feeder screens: feeding now, feeding plans, the meal-call voice
 * and night mode, feeding records, the detection page and the sync failure of a silent device.
 * setUp fixes the default time zone to UTC, starts the servers, signs in, binds the device and
 * opens the main screen until its socket is up and the plan tile shows. tearDown undoes all of
 * that. Each test walks from screen to screen: next opens a screen with the Intent the one before
 * it started, and back hands a child's result to its parent. Assertions read the commands the
 * device got through the relay and the device state the server keeps.
 */
package com.syrerix.home.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.adapter.HomeFragmentAdapter;
import com.syrerix.home.base.RetrofitManager;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.dialog.TipsMqttSyncFailDialog;
import com.syrerix.home.fragment.FeedingDetectingFragment;
import com.syrerix.standin.cloud.CloudApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeederScreensTest {
    /**
     * Every command count, command lookup and device-state read in this class goes through this
     * code.
     */
    private static final String CODE = "FD0002";
    private TestServers servers;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity main;
    /**
     * The default time zone from before setUp, put back in tearDown so the UTC set here does not
     * leak into other tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // In UTC a time picked on the wheels reaches the device unchanged, so 07:45 is sent as
        // "074500". planTimesAndWeekdaysTravelInDeviceTime sets another zone to check the shift.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        servers = TestServers.start();
        servers.signIn("plan@example.com");
        servers.bindDevice(CODE, "W9C");
        main = open(Robolectric.buildActivity(MainActivity.class));
        // The tests click the tiles ll_item5, ll_item6 and ll_item7 at once, so setUp waits for
        // the socket to reach status 1 and for the plan tile to be shown.
        TestServers.idleUntil(() -> main.webSocketUtil.status == 1 && main.findViewById(R.id.ll_item7) != null
                && main.findViewById(R.id.ll_item7).isShown());
    }

    @After
    public void tearDown() {
        // The socket is unregistered before the activities are destroyed.
        main.webSocketUtil.unregister();
        // opened holds the newest screen first, so children are paused, stopped and destroyed
        // before the screens that started them.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        servers.stop();
        TimeZone.setDefault(zone);
    }

    private <T extends Activity> T open(ActivityController<T> c) {
        // Added at the front, so tearDown runs in reverse opening order.
        opened.add(0, c);
        c.setup();
        return c.get();
    }

    /** Opens the screen the activity started last, with the Intent it started it with. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // peek leaves the start request queued, so back can later take it off with getNext.
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        // Fails at once if the screen started last is of another class.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(Robolectric.buildActivity(cls, i));
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        child.finish();
        // This takes the request that next only peeked at, and receiveResult matches the child's
        // code and data to it.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The row at pos, scrolled into view, once the list has been laid out; or null. */
    private static View row(RecyclerView list, int pos) {
        // Scrolls only to positions inside the adapter. For a position past the end,
        // findViewHolderForAdapterPosition returns null, so row(alerts, 2) with two alerts gives
        // null.
        if (pos < list.getAdapter().getItemCount()) list.scrollToPosition(pos);
        // Running the main looper lets the scroll and layout finish before the holder is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView;
    }

    /**
     * The number of commands of that code the device has received. Taken before and after an
     * action, it shows whether a new send happened, which command() cannot show because it returns
     * only the last one.
     */
    private int count(int code) {
        int n = 0;
        for (JsonObject c : servers.cloud.api().commands(CODE)) if (c.get("code").getAsInt() == code) n++;
        return n;
    }

    private static JsonObject entry(JsonObject planOr252) {
        // Takes either a 252 command, which wraps the plan under "PlanFeed", or the plan object
        // stored on the device. It returns the first plantable entry only, since each test here
        // has one plan.
        JsonObject p = planOr252.has("PlanFeed") ? planOr252.getAsJsonObject("PlanFeed") : planOr252;
        return p.getAsJsonArray("plantable").get(0).getAsJsonObject();
    }

    /** The last command of that code the device received through the relay, or null. */
    private JsonObject command(int code) {
        JsonObject last = null;
        // Later matches overwrite earlier ones, so the last match wins.
        for (JsonObject c : servers.cloud.api().commands(CODE)) if (c.get("code").getAsInt() == code) last = c;
        return last;
    }

    /** Feeds now from the home tile, picking the portions on the wheel. */
    private void feed(int wheelItem) {
        // Taken first so that the wait below is not satisfied by an earlier feed.
        int before = count(251);
        main.findViewById(R.id.ll_item6).performClick();
        // The portion dialog that the home tile's click opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheelPicker)).setCurrentItem(wheelItem);
        d.findViewById(R.id.btnConfirm).performClick();
        // Returns only once a new 251 command has reached the device.
        TestServers.idleUntil(() -> count(251) > before);
    }

    @Test
    public void feedNowSendsThePortionsPickedToTheDevice() {
        // Wheel item 2 stands for 3 portions; the assertions below check exactly that.
        feed(2);
        assertEquals(3, command(251).get("feed").getAsInt());
        // The server logs the feed as well, as a record whose point is 3.
        assertEquals(3, servers.cloud.api().feedRecords().get(0).get("point").getAsInt());
    }

    private FeedingPlanActivity openPlans() {
        main.findViewById(R.id.ll_item7).performClick();
        FeedingPlanActivity plan = next(main, FeedingPlanActivity.class);
        // onWindowFocusChanged is called directly. The wait then needs the 255 command to have
        // been sent and the progress dialog to be gone.
        plan.onWindowFocusChanged(true);
        TestServers.idleUntil(() -> command(255) != null && !plan.isProgressDialogShowing());
        return plan;
    }

    /** Adds a plan on the create screen (time on the wheels, portions, weekday rows) and saves it. */
    private FeedingPlanCreateActivity addPlan(FeedingPlanActivity plan, int hour, int minute, int portionItem, int... dayRows) {
        // The wheels are zero-based. Portion item n means n + 1 portions, and day row n sets
        // position n of the seven-character date string, Sunday first, so rows 1 and 3 give
        // "0101000".
        plan.findViewById(R.id.btnAddFeedingPlan).performClick();
        FeedingPlanCreateActivity create = next(plan, FeedingPlanCreateActivity.class);
        ((WheelView) create.findViewById(R.id.wheelView1)).setCurrentItem(hour);
        ((WheelView) create.findViewById(R.id.wheelView2)).setCurrentItem(minute);
        create.findViewById(R.id.llPlanNumber).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheelPicker)).setCurrentItem(portionItem);
        d.findViewById(R.id.btnConfirm).performClick();
        create.findViewById(R.id.llPlanCycle).performClick();
        FeedingPlanCycleActivity cycle = next(create, FeedingPlanCycleActivity.class);
        RecyclerView days = cycle.findViewById(R.id.recyclerView);
        for (int day : dayRows) row(days, day).performClick();
        // The weekday screen's result goes back to the create screen before it saves.
        back(create, cycle);
        create.findViewById(R.id.btnConfirm).performClick();
        // The create screen finishes once the save has gone through.
        TestServers.idleUntil(create::isFinishing);
        return create;
    }

    @Test
    public void planIsReadAddedSwitchedEditedAndDeleted() throws Exception {
        FeedingPlanActivity plan = openPlans();
        RecyclerView list = plan.findViewById(R.id.recyclerView);
        // no plan yet: the empty-list view
        TestServers.idleUntil(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.tvPlanTime) == null);

        // add 07:45, 3 portions, Monday and Wednesday
        FeedingPlanCreateActivity create = addPlan(plan, 7, 45, 2, 1, 3);
        // Portion item 2 is shown as "3".
        assertEquals("3", ((TextView) create.findViewById(R.id.tvPlanNumber)).getText().toString());
        JsonObject sent = command(252);
        JsonObject entry = entry(sent);
        // 7 and 45 on the wheels give "074500" in UTC, and rows 1 and 3 give Monday and Wednesday.
        assertEquals("074500", entry.get("time").getAsString());
        assertEquals("0101000", entry.get("date").getAsString());
        assertEquals(3, entry.get("measure").getAsInt());

        // Back on the plan list, the new plan should take the place of the empty view.
        back(plan, create);
        TestServers.idleUntil(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.tvPlanTime) != null);
        assertEquals("07:45", text(row(list, 0), R.id.tvPlanTime));
        // The looper text starts with the number of portions.
        assertTrue(text(row(list, 0), R.id.tvPlanLooper).startsWith("3"));

        // switch it off: the whole plan goes back with sta 0
        int sends = count(252);
        // Switching off sends the whole plan again with sta 0, so the wait compares the 252 count
        // with the count taken before.
        row(list, 0).findViewById(R.id.mySwitch).performClick();
        TestServers.idleUntil(() -> count(252) > sends);
        assertEquals(0, entry(command(252)).get("sta").getAsInt());

        // edit: 08:10, 5 portions, Friday added
        TestServers.idleUntil(() -> !plan.isProgressDialogShowing() && row(list, 0) != null);
        Thread.sleep(1050); // the plan screen opens the create screen once a second (BaseActivity.canStartLauncher, on the wall clock)
        row(list, 0).performClick();
        FeedingPlanCreateActivity edit = next(plan, FeedingPlanCreateActivity.class);
        ((WheelView) edit.findViewById(R.id.wheelView1)).setCurrentItem(8);
        ((WheelView) edit.findViewById(R.id.wheelView2)).setCurrentItem(10);
        edit.findViewById(R.id.llPlanNumber).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        ((WheelView) d2.findViewById(R.id.wheelPicker)).setCurrentItem(4);
        d2.findViewById(R.id.btnConfirm).performClick();
        edit.findViewById(R.id.llPlanCycle).performClick();
        FeedingPlanCycleActivity cycle = next(edit, FeedingPlanCycleActivity.class);
        // Row 5 adds Friday to Monday and Wednesday, so "0101000" becomes "0101010".
        row(cycle.findViewById(R.id.recyclerView), 5).performClick();
        back(edit, cycle);
        edit.findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(edit::isFinishing);
        // Read from the stored device state rather than from the last command.
        JsonObject edited = servers.cloud.api().device(CODE).getAsJsonObject("plan");
        // Editing replaces the entry instead of adding one, so plantable stays at one entry.
        assertEquals(1, edited.getAsJsonArray("plantable").size());
        assertEquals("081000", entry(edited).get("time").getAsString());
        assertEquals(5, entry(edited).get("measure").getAsInt());
        assertEquals("0101010", entry(edited).get("date").getAsString());

        // delete: long press, pick the row, delete
        back(plan, edit);
        // Waits for the list to show the edited 08:10 row before the long press, so the press
        // lands on the refreshed row.
        TestServers.idleUntil(() -> !plan.isProgressDialogShowing() && row(list, 0) != null
                && ((TextView) row(list, 0).findViewById(R.id.tvPlanTime)).getText().toString().equals("08:10"));
        // The long press and then the click leave the row chosen for the delete button.
        row(list, 0).performLongClick();
        row(list, 0).performClick();
        plan.findViewById(R.id.btnDeleteFeedingPlan).performClick();
        // The delete is checked on the server: the stored plantable ends up empty.
        TestServers.idleUntil(() -> servers.cloud.api().device(CODE).getAsJsonObject("plan").getAsJsonArray("plantable").size() == 0);
        // the empty-list view takes the row's place
        TestServers.idleUntil(() -> !plan.isProgressDialogShowing() && row(list, 0) != null
                && row(list, 0).findViewById(R.id.tvPlanTime) == null);
    }

    /** Waits for the device's answers to the meal-call (256) and night-mode (257) queries. */
    private void voiceSettingsShown(CallVoiceActivity voice) {
        SeekBar volume = voice.findViewById(R.id.seekBar);
        String off = voice.getString(R.string.NAX_text_416);
        // Both the volume of 50 and the night-mode text come from the device's answers. The dialog
        // must also be gone before the screen is used.
        TestServers.idleUntil(() -> volume.getProgress() == 50 && text(voice, R.id.tvNightModeEnable).equals(off)
                && !voice.isProgressDialogShowing());
    }

    @Test
    public void callVoiceIsRecordedUploadedPlayedAndChosen() throws Exception {
        main.findViewById(R.id.iv_device_setting).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);
        settings.findViewById(R.id.rl_feed_video_settings).performClick();
        CallVoiceActivity voice = next(settings, CallVoiceActivity.class);
        voice.onWindowFocusChanged(true);
        RecyclerView list = voice.findViewById(R.id.recyclerView);
        voiceSettingsShown(voice);
        assertEquals(50, ((SeekBar) voice.findViewById(R.id.seekBar)).getProgress());
        assertTrue(row(list, 0) != null);

        // record a new call, stop it, and it is uploaded, listed and set on the device
        voice.findViewById(R.id.tvCallVoiceMade).performClick();
        CallVoiceMadeActivity made = next(voice, CallVoiceMadeActivity.class);
        // RECORD_AUDIO is granted before recording starts.
        shadowOf(made.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        made.findViewById(R.id.tvStartMade).performClick();
        // About 1.2 s of wall-clock recording, enough for the upload to reach the 8000 * 2 = 16000
        // bytes checked below.
        Thread.sleep(1200);
        made.findViewById(R.id.tvStopMode).performClick();
        TestServers.idleUntil(made::isFinishing);
        // The device's voice url holds the id of the uploaded file, which is looked up among the
        // stored files.
        String id = servers.cloud.api().device(CODE).getAsJsonObject("voice").get("url").getAsString();
        byte[] recorded = null;
        for (CloudApi.StoredFile f : servers.cloud.api().files()) if (f.id.equals(id)) recorded = f.bytes;
        assertTrue(recorded.length >= 8000 * 2);
        // The recording screen's result is handed back so the voice list reloads.
        back(voice, made);
        // the new call is listed second and shown as the chosen one
        TestServers.idleUntil(() -> row(list, 1) != null && !voice.isProgressDialogShowing()
                && row(list, 1).findViewById(R.id.ivCallVoiceCheckbox).isShown());

        // play it: the file comes down from the server
        row(list, 1).findViewById(R.id.ivPlayer).performClick();
        // The player writes the download to pcm/pcm1.pcm under the app's files. Waiting for its
        // length to equal the upload's size proves the whole file came down.
        File played = new File(voice.getFilesDir(), "pcm/pcm1.pcm");
        int size = recorded.length;
        TestServers.idleUntil(() -> played.length() == size);

        // choose the built-in call again
        row(list, 0).performClick();
        // Picking row 0 must move the device's voice url away from the recorded file's id.
        TestServers.idleUntil(() -> !"".equals(id) && !id.equals(servers.cloud.api().device(CODE).getAsJsonObject("voice").get("url").getAsString()));
        // Choosing the built-in call keeps the voice enabled.
        assertEquals(1, servers.cloud.api().device(CODE).getAsJsonObject("voice").get("enable").getAsInt());
    }

    @Test
    public void nightModeHoursGoToTheDevice() {
        main.findViewById(R.id.iv_device_setting).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);
        settings.findViewById(R.id.rl_feed_video_settings).performClick();
        CallVoiceActivity voice = next(settings, CallVoiceActivity.class);
        voice.onWindowFocusChanged(true);
        voiceSettingsShown(voice);
        voice.findViewById(R.id.llCallVoiceNightMode).performClick();
        CallVoiceNightModeActivity night = next(voice, CallVoiceNightModeActivity.class);
        // off: the hours are hidden with the rest of the night-mode settings
        assertFalse(night.findViewById(R.id.llStartTime).isShown());
        night.findViewById(R.id.mySwitch).performClick();
        View hours = night.findViewById(R.id.llCallVoiceNightModeManager);
        // After the switch the hours container must show and the progress dialog must be gone.
        TestServers.idleUntil(() -> hours.isShown() && !night.isProgressDialogShowing());
        night.findViewById(R.id.llStartTime).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheelView1)).setCurrentItem(21);
        ((WheelView) d.findViewById(R.id.wheelView2)).setCurrentItem(30);
        d.findViewById(R.id.btnConfirm).performClick();
        // Waits for the third night-mode (257) command to reach the device.
        TestServers.idleUntil(() -> count(257) == 3 && !night.isProgressDialogShowing());
        JsonObject state = servers.cloud.api().device(CODE).getAsJsonObject("night");
        assertEquals(1, state.get("enable").getAsInt());
        assertEquals("21:30-08:00", state.get("time").getAsString());
        assertEquals("21:30", ((TextView) night.findViewById(R.id.tvStartTime)).getText().toString());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void feedingRecordsByWeekDayAndMonthAndDetections() {
        // The first feed gives 3 portions (item 2) and the second gives 2 (item 1), 5 in all.
        feed(2);
        feed(1);
        // A single pet alert for the detection page to list.
        servers.cloud.api().deviceAlert(CODE, "门铃通知", "pet seen", "{}");
        main.findViewById(R.id.ll_item5).performClick();
        FeedingRecordActivity records = next(main, FeedingRecordActivity.class);
        // week: 5 portions of 15 g in 2 feeds on one day
        TestServers.idleUntil(() -> text(records, R.id.tvSingle).startsWith("75.00g"));
        assertTrue(text(records, R.id.tvAverage).startsWith("2.0"));
        RecyclerView bars = records.findViewById(R.id.recyclerView);
        // The bar labels use MM-dd. The day is formatted in the UTC default set in setUp.
        String today = new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date());
        int at = -1;
        // Finds today's bar among the seven.
        for (int i = 0; i < 7; i++) if (text(row(bars, i), R.id.tvTime).equals(today)) at = i;
        // Clicking the bar's graph shows its weight.
        row(bars, at).findViewById(R.id.llGraphWrap).performClick();
        View bar = row(bars, at);
        assertTrue(bar.findViewById(R.id.tvWeight).isShown());
        assertEquals("75g", text(bar, R.id.tvWeight));

        // The day view shows the total as "75g", without decimals.
        records.findViewById(R.id.tvDay).performClick();
        TestServers.idleUntil(() -> text(records, R.id.tvSingle).startsWith("75g"));
        assertTrue(text(records, R.id.tvAverage).startsWith("2"));
        // The month view also carries the current month as yyyy/MM.
        records.findViewById(R.id.tvMonth).performClick();
        TestServers.idleUntil(() -> text(records, R.id.tvSingle).startsWith("75.00g")
                && text(records, R.id.tvFeedingDate).equals(new java.text.SimpleDateFormat("yyyy/MM").format(new java.util.Date())));

        // the detection page lists the device's pet alerts of the day
        records.findViewById(R.id.tvDetecting).performClick();
        ViewPager pager = records.findViewById(R.id.viewPager);
        // Page 1 of the pager is the detection fragment.
        FeedingDetectingFragment detecting = (FeedingDetectingFragment) ((HomeFragmentAdapter) pager.getAdapter()).getItem(1);
        RecyclerView alerts = detecting.getView().findViewById(R.id.recyclerView);
        TestServers.idleUntil(() -> row(alerts, 0) != null && row(alerts, 0).findViewById(R.id.tv_msg_time) != null
                && !text(row(alerts, 0), R.id.tv_msg_time).isEmpty());
    }

    @Test
    public void aFeederWithoutCloudStorageHasNoDetectionTab() {
        main.findViewById(R.id.ll_item5).performClick();
        // The device extra the tile sent goes through Gson and back, which yields a separate bean
        // whose type can be changed to W9.
        DeviceListBean.DeviceDataBean device = GsonUtil.get().fromJson(GsonUtil.get().toJson(
                shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("device")), DeviceListBean.DeviceDataBean.class);
        device.setDevicesType("W9");
        // Opened with a new Intent carrying the changed device, rather than with next.
        FeedingRecordActivity records = open(Robolectric.buildActivity(FeedingRecordActivity.class,
                new Intent(main, FeedingRecordActivity.class).putExtra("device", device)));
        assertTrue(records.findViewById(R.id.tvFeeding).isShown());
        assertFalse(records.findViewById(R.id.tvDetecting).isShown());
    }

    @Test
    public void theDetectionPageListsTheDaysPetAlertsOnce() throws Exception {
        servers.cloud.api().deviceAlert(CODE, "门铃通知", "pet seen", "{}");
        // Two identical alerts, which must show up as exactly two rows.
        servers.cloud.api().deviceAlert(CODE, "门铃通知", "pet seen", "{}");
        main.findViewById(R.id.ll_item5).performClick();
        FeedingRecordActivity records = next(main, FeedingRecordActivity.class);
        // one request at a time, as on a slow link: the page asks for the service days (227) and
        // the day's alerts at once, and the service days come first
        Field retrofit = RetrofitManager.class.getDeclaredField("mRetrofit");
        // mRetrofit is static, hence get(null). Limiting its OkHttp dispatcher to one request per
        // host makes the two requests run one after the other.
        retrofit.setAccessible(true);
        ((OkHttpClient) ((Retrofit) retrofit.get(null)).callFactory()).dispatcher().setMaxRequestsPerHost(1);
        records.findViewById(R.id.tvDetecting).performClick();
        ViewPager pager = records.findViewById(R.id.viewPager);
        RecyclerView alerts = ((HomeFragmentAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerView);
        TestServers.idleUntil(() -> row(alerts, 1) != null && row(alerts, 1).findViewById(R.id.tv_msg_time) != null);
        // Half a second more gives any repeated load time to add a third row.
        Thread.sleep(500);
        View third = row(alerts, 2);
        // Any third position is either absent or is not an alert row.
        assertTrue(third == null || third.findViewById(R.id.tv_msg_time) == null);
    }

    @Test
    public void planTimesAndWeekdaysTravelInDeviceTime() {
        // UTC+8: Monday 01:30 here is Sunday 17:30 on the device, and is shown back as Monday 01:30
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        FeedingPlanActivity plan = openPlans();
        // 01:30, one portion (item 0), Monday (row 1).
        FeedingPlanCreateActivity create = addPlan(plan, 1, 30, 0, 1);
        JsonObject entry = entry(servers.cloud.api().device(CODE).getAsJsonObject("plan"));
        // 01:30 at UTC+8 is 17:30 the day before in UTC, so Monday at position 1 moves to Sunday
        // at position 0: "1000000".
        assertEquals("173000", entry.get("time").getAsString());
        assertEquals("1000000", entry.get("date").getAsString());
        back(plan, create);
        RecyclerView list = plan.findViewById(R.id.recyclerView);
        TestServers.idleUntil(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.tvPlanTime) != null);
        // The list converts back, showing Monday 01:30 again.
        assertEquals("01:30", text(row(list, 0), R.id.tvPlanTime));
        // The looper text begins with the single portion, followed by two string resources.
        assertEquals("1" + plan.getString(R.string.NAX_text_386) + ";" + plan.getString(R.string.NAX_text_387) + " ",
                text(row(list, 0), R.id.tvPlanLooper));
    }

    @Test
    public void aDeviceThatDoesNotAnswerShowsTheSyncFailureAfter15Seconds() {
        // With the device offline, the 255 query gets no answer.
        servers.cloud.api().setDeviceOnline(CODE, false);
        main.findViewById(R.id.ll_item7).performClick();
        FeedingPlanActivity plan = next(main, FeedingPlanActivity.class);
        plan.onWindowFocusChanged(true);
        TestServers.idleUntil(() -> command(255) != null && plan.isProgressDialogShowing());
        // After 14 s of looper time the dialog is still up, and the fifteenth second takes it
        // down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(plan.isProgressDialogShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(plan.isProgressDialogShowing());
        // no plan came, so there is nothing to delete
        assertFalse(plan.findViewById(R.id.btnDeleteFeedingPlan).isShown());
        // The failure dialog that shows once the wait ends.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof TipsMqttSyncFailDialog && shown.isShowing());
    }

    /**
     * The calendar library counts months from 1 while java.util.Calendar counts from 0, so a MONTH
     * of 2 becomes 3.
     */
    private static com.haibin.calendarview.Calendar cal(java.util.Calendar day) {
        com.haibin.calendarview.Calendar c = new com.haibin.calendarview.Calendar();
        c.setYear(day.get(java.util.Calendar.YEAR));
        c.setMonth(day.get(java.util.Calendar.MONTH) + 1);
        c.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
        return c;
    }

    @Test
    public void detectionCalendarOpensOnlyTheServiceDays() throws Exception {
        // a paid cloud plan gives the device its service days (the billing stand-in pays in tests only)
        JsonObject product = servers.call(servers.token, "app/api/ApiProductInfo/search")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        // productInfo is a JSON string, so it is parsed to read days.
        int days = JsonParser.parseString(product.get("productInfo").getAsString()).getAsJsonObject().get("days").getAsInt();
        String order = servers.call(servers.token, "app/api/payApi/createGoogleOrder?productId="
                + product.get("id").getAsString() + "&devicesCode=" + CODE).get("data").getAsString();
        // The order is marked paid, so the device gets its service days.
        servers.cloud.api().setOrderPaidForTest(order);

        // opened on the detection page, as the cloud storage screen does
        main.findViewById(R.id.ll_item5).performClick();
        // Built by hand so that fragmentType can be set. The device extra is the one the tile's
        // start request carried, and getNext takes that request off the queue.
        Intent intent = new Intent(main, FeedingRecordActivity.class);
        intent.putExtra("fragmentType", "feedingDetecting");
        intent.putExtra("device", shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("device"));
        FeedingRecordActivity records = open(Robolectric.buildActivity(FeedingRecordActivity.class, intent));
        ViewPager pager = records.findViewById(R.id.viewPager);
        // fragmentType makes the screen open on page 1.
        assertEquals(1, pager.getCurrentItem());
        FeedingDetectingFragment detecting = (FeedingDetectingFragment) ((HomeFragmentAdapter) pager.getAdapter()).getItem(1);
        java.util.Calendar day = java.util.Calendar.getInstance();
        // The first service day is days - 1 days back, so with 30 days it is 29 days ago and today
        // is the last.
        day.add(java.util.Calendar.DAY_OF_MONTH, -(days - 1));
        // the first of the service days is open once they have come, the day before it and tomorrow are not
        TestServers.idleUntil(() -> !detecting.onCalendarIntercept(cal(day)));
        // From -(days - 1), one more day back gives -days, the day before the service days.
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        assertTrue(detecting.onCalendarIntercept(cal(day)));
        // From -days, adding days + 1 gives +1, which is tomorrow.
        day.add(java.util.Calendar.DAY_OF_MONTH, days + 1);
        assertTrue(detecting.onCalendarIntercept(cal(day)));
    }
}
