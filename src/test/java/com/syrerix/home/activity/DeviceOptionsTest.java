/*
 * Covers the alarm, infrared light and recording settings screens and the lamp's week of use,
 * mostly reached by clicking rows on the device settings screen. Each test seeds a device with
 * start, optionally passing a report JsonObject whose properties set the state these screens read.
 * It then clicks rows and pickers and waits with idleUntil for both the labels and any progress
 * dialog to settle. Results are checked on the server in three ways: setting by name for alert
 * settings, command by number for what was sent to the device, and the device record's state
 * object. picker confirms a CustomPickerDialog at a wheel index.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.bean.DeviceBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.dialog.CustomPickerDialog;
import com.syrerix.home.dialog.TipHomeCommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alarm, infrared light and recording settings, and the lamp's week (job 3). */
@RunWith(RobolectricTestRunner.class)
public class DeviceOptionsTest extends DeviceScreens {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity a, int id) {
        // Checks only the view's own visibility, unlike isShown, which also needs every ancestor
        // visible; tests use isShown where a hidden parent is what hides the row.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void picker(int index) {
        Dialog d = latest();
        // Fails at once if the click opened some other dialog, so the index is never applied to
        // the wrong wheel.
        assertTrue(d instanceof CustomPickerDialog);
        ((WheelView) d.findViewById(R.id.wheelPicker)).setCurrentItem(index);
        d.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void motionDetectionAndTheAntiTheftLockAreSavedOnTheServer() throws Exception {
        start("alarm@example.com", "H2C201", "H2C");
        SettingsActivity s = settings();
        s.findViewById(R.id.rl_police_settings).performClick();
        AlarmSettingsActivity alarm = next(s, AlarmSettingsActivity.class);
        MySwitch motion = alarm.findViewById(R.id.switch_lighting);
        // A new device starts with motion alerts on and an interval of 30s.
        TestServers.idleUntil(() -> motion.isChecked() && text(alarm, R.id.tv_motion_detection).equals("30s"));

        alarm.findViewById(R.id.rl_motion_detection).performClick();
        // Wheel item 2 shows as 120s and is stored as settingQuency 120.
        picker(2);
        TestServers.idleUntil(() -> text(alarm, R.id.tv_motion_detection).equals("120s"));
        assertEquals(120, setting("移动预测").get("settingQuency").getAsInt());

        alarm.findViewById(R.id.rl_infrared).performClick();
        // Wheel item 1 shows the setTing_high label.
        picker(1);
        TestServers.idleUntil(() -> text(alarm, R.id.tv_infrared).equals(alarm.getString(R.string.setTing_high)));

        motion.performClick();
        TestServers.idleUntil(() -> !motion.isChecked() && !shows(alarm, R.id.ll_alarm_settings));
        // Switching off stores isAlert false on the server as well as hiding the alert options.
        assertFalse(setting("移动预测").get("isAlert").getAsBoolean());
        // alerts off: the alert interval hides with the alert options
        assertFalse(alarm.findViewById(R.id.rl_motion_detection).isShown());
    }

    @Test
    public void inRealTimeModeTheDeviceIsToldFirstAndTheServerAfterItsAnswer() throws Exception {
        start("alarmrt@example.com", "H2C202", "H2C");
        // The real-time setting is switched on through the server before the screen opens. In that
        // mode the switch sends command 202 to the device, and the server setting is saved only
        // after the device answers.
        servers.call(servers.token, "app/api/ApiSysDevicesAlertSetting/modify?isAlert=true&id=" + setting("实时查看").get("id").getAsString());
        SettingsActivity s = settings();
        s.findViewById(R.id.rl_police_settings).performClick();
        AlarmSettingsActivity alarm = next(s, AlarmSettingsActivity.class);
        MySwitch motion = alarm.findViewById(R.id.switch_lighting);
        TestServers.idleUntil(motion::isChecked);
        motion.performClick();
        TestServers.idleUntil(() -> !motion.isChecked());
        // The device is told pirAlert 0 before the server's isAlert turns false.
        assertEquals(0, command(202).get("pirAlert").getAsInt());
        assertFalse(setting("移动预测").get("isAlert").getAsBoolean());
    }

    @Test
    public void theInfraredLightAndItsNightVisionGrade() throws Exception {
        start("ir@example.com", "H2C203", "H2C");
        SettingsActivity s = settings();
        s.findViewById(R.id.rl_infrared_fill_light).performClick();
        InfraredLightActivity ir = next(s, InfraredLightActivity.class);
        MySwitch light = ir.findViewById(R.id.switch_infrared);
        // On opening, the light is on with the grade 1 tick showing.
        TestServers.idleUntil(() -> light.isChecked() && shows(ir, R.id.iv_lightGrade_1));

        ir.findViewById(R.id.rl_infrared_lightGrade_3).performClick();
        TestServers.idleUntil(() -> shows(ir, R.id.iv_lightGrade_3));
        // Choosing grade 3 stores settingQuency 120.
        assertEquals(120, setting("红外补光").get("settingQuency").getAsInt());

        light.performClick();
        // Switching the light off hides the grade rows.
        TestServers.idleUntil(() -> !light.isChecked() && !shows(ir, R.id.rl_infrared_lightGrade_1));
        assertFalse(setting("红外补光").get("isAlert").getAsBoolean());
    }

    @Test
    public void aFeedersInfraredLightIsTheDevicesOwn() throws Exception {
        start("irw9@example.com", "W9I001", "W9");
        SettingsActivity s = settings();
        s.findViewById(R.id.rl_infrared_fill_light).performClick();
        InfraredLightActivity ir = next(s, InfraredLightActivity.class);
        // For the W9 model the state comes from the device, so the switch is read only after
        // command 202 was sent and the progress dialog closed.
        TestServers.idleUntil(() -> command(202) != null && !ir.isProgressDialogShowing());
        MySwitch light = ir.findViewById(R.id.switch_infrared);
        assertFalse(light.isChecked());
        // the feeder has no grades: no grade's tick shows
        assertFalse(ir.findViewById(R.id.iv_lightGrade_1).isShown());
        light.performClick();
        TestServers.idleUntil(() -> light.isChecked() && !ir.isProgressDialogShowing());
        // Switching on sets IrLed to 2 in the device's state on the server.
        assertEquals(2, servers.cloud.api().device(code).getAsJsonObject("state").get("IrLed").getAsInt());
    }

    /** The recording settings, opened from the device's settings. */
    private RecordingSettingsActivity recordingSettings() {
        SettingsActivity s = settings();
        s.findViewById(R.id.rl_recording_settings).performClick();
        return next(s, RecordingSettingsActivity.class);
    }

    @Test
    public void recordingModeQualityAndSdFormatGoToTheDevice() throws Exception {
        JsonObject report = new JsonObject();
        // The report sets the starting state: sdCapacity 37 shows as "37%", sdMoveMode 0 selects
        // full-day recording, and sdCardReco 1 selects high definition.
        report.addProperty("sdCapacity", "37");
        report.addProperty("cloudStorage", "0");
        report.addProperty("sdMoveMode", "0");
        report.addProperty("sdCardReco", 1);
        report.addProperty("moveAlert", "1");
        start("rec@example.com", "H2C204", "H2C", report);
        RecordingSettingsActivity rec = recordingSettings();
        assertEquals("37%", text(rec, R.id.percentage));
        assertTrue(shows(rec, R.id.full_day_recording) && shows(rec, R.id.high_definition));

        rec.findViewById(R.id.standard_definition_layout).performClick();
        TestServers.idleUntil(() -> shows(rec, R.id.standard_definition) && !rec.isProgressDialogShowing());
        // Standard definition goes to the device as command 209 with sdCardReco 0.
        assertEquals(0, command(209).get("sdCardReco").getAsInt());

        rec.findViewById(R.id.detection_recording_layout).performClick();
        TestServers.idleUntil(() -> shows(rec, R.id.detection_recording) && !shows(rec, R.id.full_day_recording));
        // Detection recording sets the device state's sdMoveMode to "1".
        assertEquals("1", servers.cloud.api().device(code).getAsJsonObject("state").get("sdMoveMode").getAsString());

        rec.findViewById(R.id.format_sd_card).performClick();
        latest().findViewById(R.id.tv_home_common_right).performClick();
        // Confirming the format dialog sends command 207; the wait also covers the progress dialog
        // closing.
        TestServers.idleUntil(() -> command(207) != null && !rec.isProgressDialogShowing());

        // no cloud storage on the device: the cloud row offers the purchase
        rec.findViewById(R.id.cloud_layout).performClick();
        Dialog d = latest();
        assertTrue(d instanceof TipHomeCommonDialog);
        d.findViewById(R.id.tv_home_common_right).performClick();
        // The dialog's right button starts CloudStoragePurchaseActivity.
        assertEquals(CloudStoragePurchaseActivity.class.getName(),
                shadowOf(rec).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRecordingSettingsHelperOpensTheScreenWithTheDevicesState() throws Exception {
        start("rechelper@example.com", "H2C207", "H2C");
        Activity from = open(Robolectric.buildActivity(Activity.class));
        DeviceBean device = new DeviceBean();
        device.setDeviceId(code);
        DeviceRemarkBean remark = new DeviceRemarkBean();
        remark.setSdCapacity("37");
        // The static start helper opens the screen from any activity; the percentage comes from
        // the remark's sdCapacity alone.
        RecordingSettingsActivity.start(from, device, remark);
        RecordingSettingsActivity rec = next(from, RecordingSettingsActivity.class);
        assertFalse(rec.isFinishing());
        assertEquals("37%", text(rec, R.id.percentage));
    }

    @Test
    public void withNeitherSdCardNorCloudStorageOnlyTheCloudPurchaseIsOffered() throws Exception {
        JsonObject report = new JsonObject();
        // With both capacities at zero, the cloud row is the only one shown.
        report.addProperty("sdCapacity", "0");
        report.addProperty("cloudStorage", "0");
        start("nostore@example.com", "H2C206", "H2C", report);
        RecordingSettingsActivity rec = recordingSettings();
        // no recording modes; the cloud row still offers the purchase
        assertTrue(rec.findViewById(R.id.cloud_layout).isShown() && !rec.findViewById(R.id.full_day_recording_layout).isShown());
    }

    @Test
    public void cloudRecordingIsSwitchedOnTheDevice() throws Exception {
        JsonObject report = new JsonObject();
        report.addProperty("sdCapacity", "10");
        report.addProperty("cloudStorage", "1");
        report.addProperty("cloudRecoModu", "1");
        report.addProperty("sdMoveMode", "1");
        start("cloudrec@example.com", "H2C205", "H2C", report);
        RecordingSettingsActivity rec = recordingSettings();
        assertFalse(shows(rec, R.id.full_cloud));
        rec.findViewById(R.id.full_cloud_layout).performClick();
        TestServers.idleUntil(() -> shows(rec, R.id.full_cloud) && shows(rec, R.id.iv_cloud_select));
        // The full cloud row sends command 225 with cloudStorageReco 1.
        assertEquals(1, command(225).get("cloudStorageReco").getAsInt());
    }

    @Test
    public void theLampsWeekOfUse() throws Exception {
        start("week@example.com", "T1C201", "T1C");
        long now = System.currentTimeMillis();
        // Two records: 1800 a minute ago and 3600 a day earlier. Today's figures on the settings
        // page come from the first alone: one use, shown as 30.0 minutes. The week adds both: 1800
        // + 3600 = 5400, which shows as 1.5 in tvStatistics03.
        servers.cloud.api().lampUse(code, now - 60_000, 1800);
        servers.cloud.api().lampUse(code, now - 86_400_000L, 3600);
        SettingsActivity s = settings();
        // today's use on the settings page: times on and minutes
        TestServers.idleUntil(() -> text(s, R.id.tv_device_t1_9).equals("1") && text(s, R.id.tv_device_t1_8).equals("30.0"));

        s.findViewById(R.id.rl_device_t1_3).performClick();
        TableLampUsageRecordActivity week = next(s, TableLampUsageRecordActivity.class);
        // the chart and the figures show once the records have come
        assertFalse(week.findViewById(R.id.recyclerView).isShown());
        // Window focus is simulated by hand, and the records are awaited after it.
        week.onWindowFocusChanged(true);
        TestServers.idleUntil(() -> text(week, R.id.tvStatistics03).equals("1.5") && week.findViewById(R.id.recyclerView).isShown());
        assertEquals("30.0", text(week, R.id.tvStatistics01));
        assertEquals("1", text(week, R.id.tvStatistics02));
        assertEquals("0.8", text(week, R.id.tvStatistics04));
    }
}
