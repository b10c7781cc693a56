/*
 * Drives the device settings screen under Robolectric against the test servers, and checks every
 * change on two sides: the widgets' state, and what the cloud stored or the relay received. Each
 * test sets up an account and device with the inherited start or sharedDevice helpers, opens the
 * screen with settings(), and clicks views. It then polls with TestServers.idleUntil until screen
 * and server agree, because answers arrive asynchronously. command(n) and setting(name), from
 * DeviceScreens, read what the relay and the server hold, so asserting on them only holds after
 * the matching wait.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.dialog.SetSysModeDialog;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.dialog.TipsDialog;
import com.syrerix.home.dialog.TipsMqttSyncFailDialog;
import com.syrerix.home.dialog.UnWechatOfficeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The device settings list (job 1): switches on the server, commands through the relay, restart, unbind. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends DeviceScreens {

    /**
     * Reads the text of the view with that id on the settings screen; the cast fails if the id
     * names a view that is not a TextView.
     */
    private static String text(SettingsActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** Whether v, or a view in it, is a text that shows on screen. */
    private static boolean showsText(View v) {
        // Depth-first search. A TextView counts only when it is shown (it and every ancestor
        // visible) and non-empty. A group is true as soon as any child is, so a shown empty label
        // or a hidden filled one does not count.
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Test
    public void theListShowsTheServersSettingsAndTheSwitchesChangeThem() throws Exception {
        start("settings@example.com", "H2C001", "H2C");
        SettingsActivity s = settings();
        assertEquals(s.getString(R.string.NAX_text_415), text(s, R.id.tv_infrared_fill));
        assertEquals(s.getString(R.string.NAX_text_415), text(s, R.id.tv_police_settings));
        assertEquals(s.getString(R.string.setTing_powerSavingMode), text(s, R.id.tv_sys_mode_status));
        // Cloud storage status comes from a separate request, so it is polled for rather than
        // asserted at once.
        TestServers.idleUntil(() -> text(s, R.id.tv_cloud_storage_status).equals(s.getString(R.string.deviceInfo_notOpened)));

        MySwitch push = s.findViewById(R.id.switch_push_setting);
        assertTrue(push.isChecked());
        push.performClick();
        // Both conditions are awaited together, since the server's isAlert flag and the switch
        // state can settle in either order.
        TestServers.idleUntil(() -> !setting("app推送").get("isAlert").getAsBoolean() && !push.isChecked());

        // WeChat pushes: no one follows the official account, so the switch stays off and the
        // account's QR code is offered
        MySwitch wx = s.findViewById(R.id.switch_push_wx);
        assertFalse(wx.isChecked());
        wx.performClick();
        // Polling on latest() allows for the dialog appearing only after a network answer;
        // isShowing rules out a dialog already dismissed.
        TestServers.idleUntil(() -> latest() instanceof UnWechatOfficeDialog && latest().isShowing());
        assertFalse(setting("微信推送").get("isAlert").getAsBoolean());

        // the fall-off alarm: the device first, then the server
        MySwitch alarm = s.findViewById(R.id.switch_lighting);
        assertTrue(alarm.isChecked());
        alarm.performClick();
        TestServers.idleUntil(() -> !alarm.isChecked());
        // The one click must yield command 202 with antiDisaAlarm 0, the stored setting off, and
        // the success toast.
        assertEquals(0, command(202).get("antiDisaAlarm").getAsInt());
        assertFalse(setting("脱落通知").get("isAlert").getAsBoolean());
        assertEquals(s.getString(R.string.setTing_setSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePushRowOpensTheDevicesNotificationSettings() throws Exception {
        start("pushrow@example.com", "H2C005", "H2C");
        SettingsActivity s = settings();
        s.findViewById(R.id.llPushSet).performClick();
        NotificationSettingsActivity n = next(s, NotificationSettingsActivity.class);
        MySwitch push = n.findViewById(R.id.apppush_switch);
        assertTrue(push.isChecked());
        push.performClick();
        TestServers.idleUntil(() -> !setting("app推送").get("isAlert").getAsBoolean() && !push.isChecked());
    }

    @Test
    public void realTimeViewIsSentToTheDeviceAndSavedOnTheServer() throws Exception {
        start("realtime@example.com", "H2C002", "H2C");
        SettingsActivity s = settings();
        s.findViewById(R.id.rl_sys_mode).performClick();
        Dialog d = latest();
        assertTrue(d instanceof SetSysModeDialog);
        d.findViewById(R.id.rl_sys_mode_2).performClick();
        TestServers.idleUntil(() -> text(s, R.id.tv_sys_mode_status).equals(s.getString(R.string.NAX_text_479)));
        // Picking the second mode row sends realTimePicture 1 and saves the setting on; a
        // TipsDialog is then the latest dialog.
        assertEquals(1, command(202).get("realTimePicture").getAsInt());
        assertTrue(setting("实时查看").get("isAlert").getAsBoolean());
        assertTrue(latest() instanceof TipsDialog);
    }

    @Test
    public void aCameraShowsNoLampRows() throws Exception {
        start("nolamp@example.com", "H2C006", "H2C");
        SettingsActivity s = settings();
        // Every lamp row, bar and label must be hidden for this H2C device; isShown is also false
        // when only a parent is hidden.
        for (int id : new int[]{R.id.rl_device_t1_open, R.id.rl_device_t1_3, R.id.seek_bar_t1, R.id.tv_device_t1_5, R.id.tv_device_t1_10}) {
            assertFalse(s.findViewById(id).isShown());
        }
    }

    @Test
    public void theDeskLampIsSwitchedDimmedAndItsModeSet() throws Exception {
        start("lamp@example.com", "T1C001", "T1C");
        SettingsActivity s = settings();
        // Waits until command 258 has gone out on opening and the progress dialog has closed, so
        // later clicks don't overlap the initial load.
        TestServers.idleUntil(() -> command(258) != null && !s.isProgressDialogShowing());
        View lamp = s.findViewById(R.id.iv_device_t1);
        assertFalse(lamp.isSelected());
        assertFalse(s.findViewById(R.id.rl_lighting_net).isShown());

        s.findViewById(R.id.rl_device_t1_open).performClick();
        TestServers.idleUntil(() -> lamp.isSelected() && !s.isProgressDialogShowing());
        assertEquals(s.getString(R.string.close), text(s, R.id.tv_device_t1_switch));
        // The cloud copy of the lamp must carry enable 1 once the switch has been turned on.
        assertEquals(1, servers.cloud.api().device(code).getAsJsonObject("lamp").get("enable").getAsInt());

        // a tap at three quarters of the bar sets the brightness level
        SeekBar bar = s.findViewById(R.id.seek_bar_t1);
        // x is the point 75% along the track inside the padding: paddings of 10 and a width of 110
        // give 10 + 90 × 0.75 = 77.5.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same x make a tap, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        // The tap is expected to send level 7 and leave the bar at progress 80, both from the
        // screen's own mapping of the bar.
        TestServers.idleUntil(() -> command(258).get("level").getAsInt() == 7 && !s.isProgressDialogShowing());
        assertEquals(80, bar.getProgress());

        // tv_device_t1_7 picks the mode that the cloud stores as 3.
        s.findViewById(R.id.tv_device_t1_7).performClick();
        TestServers.idleUntil(() -> servers.cloud.api().device(code).getAsJsonObject("lamp").get("mode").getAsInt() == 3
                && !s.isProgressDialogShowing());
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_device_t1_4).getVisibility());
        // the mode's marker shows, and the usage record keeps its caption
        assertTrue(showsText(s.findViewById(R.id.tv_device_t1_4)) && showsText(s.findViewById(R.id.rl_device_t1_3)));

        // switched off: the server keeps the time it was on, and the page counts it for today
        s.findViewById(R.id.rl_device_t1_open).performClick();
        // The second click on the switch row turns the lamp off, after which tv_device_t1_9 reads
        // 1.
        TestServers.idleUntil(() -> !lamp.isSelected() && text(s, R.id.tv_device_t1_9).equals("1"));
    }

    @Test
    public void restartWaitsForTheDevicesAnswer() throws Exception {
        start("restart@example.com", "W9R001", "W9");
        SettingsActivity s = settings();
        s.findViewById(R.id.btnRestartDevice).performClick();
        // tv_home_common_right confirms the dialog. The device answers, so the toast NAX_text_740
        // shows and command 299 has been relayed.
        latest().findViewById(R.id.tv_home_common_right).performClick();
        TestServers.idleUntil(() -> s.getString(R.string.NAX_text_740).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(command(299) != null);
    }

    @Test
    public void aRestartTheDeviceNeverAnswersFailsAfterAboutNineSeconds() throws Exception {
        start("norestart@example.com", "W9R002", "W9");
        SettingsActivity s = settings();
        // With the device offline, command 299 is still relayed but nothing answers it.
        servers.cloud.api().setDeviceOnline(code, false);
        s.findViewById(R.id.btnRestartDevice).performClick();
        latest().findViewById(R.id.tv_home_common_right).performClick();
        // Eight seconds of real time pass on this thread; idleUntil then polls the rest of the way
        // to the failure toast NAX_text_741.
        Thread.sleep(8000);
        TestServers.idleUntil(() -> s.getString(R.string.NAX_text_741).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(command(299) != null);
    }

    @Test
    public void theManagerResetsTheDeviceBeforeUnbinding() throws Exception {
        start("unbind@example.com", "H2C003", "H2C");
        SettingsActivity s = settings();
        s.findViewById(R.id.btn_unregister_device).performClick();
        Dialog d = latest();
        assertTrue(d instanceof TipHomeCommonDialog);
        d.findViewById(R.id.tv_home_common_right).performClick();
        // The screen finishes with RESULT_OK once unbinding is done. Command 244 was relayed to
        // the device, and the cloud owner has become JSON null.
        TestServers.idleUntil(s::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(command(244) != null);
        assertTrue(servers.cloud.api().device(code).get("owner").isJsonNull());
    }

    @Test
    public void aSharedUserUnbindsWithoutResettingTheDevice() throws Exception {
        // Set up by hand instead of with start(): the signed-in guest receives a device shared by
        // another account, and openMain shows it.
        servers = TestServers.start();
        servers.signIn("guest@example.com");
        sharedDevice("owner@example.com", "H2C004", "H2C", "1");
        openMain();
        SettingsActivity s = settings();
        s.findViewById(R.id.btn_unregister_device).performClick();
        latest().findViewById(R.id.tv_home_common_right).performClick();
        TestServers.idleUntil(s::isFinishing);
        // No command 244 reaches the device; only the share is removed, and the device keeps its
        // owner.
        assertNull(command(244));
        assertTrue(servers.cloud.api().shares().isEmpty());
        assertFalse(servers.cloud.api().device(code).get("owner").isJsonNull());
    }

    @Test
    public void aDeviceThatDoesNotAnswerIn15sGetsTheSyncFailedTip() throws Exception {
        start("offline@example.com", "T1C002", "T1C");
        SettingsActivity s = settings();
        TestServers.idleUntil(() -> command(258) != null && !s.isProgressDialogShowing());
        // Going offline after the initial load leaves only the click's command unanswered.
        servers.cloud.api().setDeviceOnline(code, false);
        s.findViewById(R.id.rl_device_t1_open).performClick();
        // Waits for the progress dialog, so the 15 s advance starts with the click's command
        // already pending.
        TestServers.idleUntil(s::isProgressDialogShowing);
        // idleFor moves the main looper's clock 15 s ahead and runs every delayed post that falls
        // due in that span, which includes the tip's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Dialog d = latest();
        assertTrue(d instanceof TipsMqttSyncFailDialog && d.isShowing());
        assertFalse(s.isProgressDialogShowing());
        // The command was still relayed with enable 1, though no answer came.
        assertEquals(1, command(258).get("enable").getAsInt());
    }
}
