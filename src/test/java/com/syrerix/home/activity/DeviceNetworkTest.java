/*
 * Covers the power mode screen, notification settings, the device's Wi-Fi change and the
 * no-network page. Each screen is opened directly with Robolectric.buildActivity and the intent
 * extras it needs, not through the settings list. Changes meant for the device are checked through
 * command with the number the test expects. Server-side alert settings are read back with setting
 * by name. notificationSettings fetches the settings list from the server first, so that screen
 * starts from server data. The network test drives its page by swapping the shadow
 * ConnectivityManager's active network.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.bean.DeviceBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.DeviceSettingBean;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.view.MySwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Power mode, notification settings, the device's Wi-Fi change and the no-network page (job 4). */
@RunWith(RobolectricTestRunner.class)
public class DeviceNetworkTest extends DeviceScreens {
    /**
     * Application context used to build the intents and to look up the connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void thePowerModeIsSentToTheDevice() throws Exception {
        JsonObject report = new JsonObject();
        report.addProperty("pirSysMode", "2");
        // The device's report sets pirSysMode to 2, which the mode screen shows as
        // deviceInfo_lowPowerLongConnect.
        start("mode@example.com", "46A301", "H2C", report);
        // The device record keeps remark as JSON text, which is parsed into DeviceRemarkBean with
        // the app's Gson and passed as an extra.
        DeviceRemarkBean remark = GsonUtil.get().fromJson(servers.cloud.api().device(code).get("remark").getAsString(), DeviceRemarkBean.class);
        DeviceModeSettingsActivity mode = open(Robolectric.buildActivity(DeviceModeSettingsActivity.class,
                new Intent(app, DeviceModeSettingsActivity.class).putExtra("remark", remark).putExtra("devicesCode", code)));
        assertEquals(mode.getString(R.string.deviceInfo_lowPowerLongConnect), text(mode, R.id.tv_sys_mode_name));
        mode.findViewById(R.id.rl_motion_detection).performClick();
        Dialog d = latest();
        ((WheelView) d.findViewById(R.id.wheelPicker)).setCurrentItem(0);
        d.findViewById(R.id.btn_confirm).performClick();
        // Waiting for the progress dialog to close as well ensures the exchange with the device
        // has ended before command 212 is read.
        TestServers.idleUntil(() -> text(mode, R.id.tv_sys_mode_name).equals(mode.getString(R.string.deviceInfo_powerSupply))
                && !mode.isProgressDialogShowing());
        assertEquals(0, command(212).get("pirSysMode").getAsInt());
    }

    @Test
    public void pushesAndTheQuietHoursAreSavedOnTheServer() throws Exception {
        start("notify@example.com", "H2C302", "H2C");
        NotificationSettingsActivity n = notificationSettings();
        assertEquals(n.getString(R.string.close), text(n, R.id.tv_do_not_disturb_period));
        n.findViewById(R.id.rl_do_not_disturb_period).performClick();
        Dialog d = latest();
        ((WheelView) d.findViewById(R.id.leftWheelPicker)).setCurrentItem(22);
        ((WheelView) d.findViewById(R.id.rightWheelPicker)).setCurrentItem(7);
        // Wheel indexes map straight to hours: left item 22 and right item 7 give the label
        // "22:00-07:00".
        d.findViewById(R.id.btn_confirm).performClick();
        TestServers.idleUntil(() -> text(n, R.id.tv_do_not_disturb_period).equals("22:00-07:00"));
        // The server keeps settingParam as JSON text, so a substring match on startTime is used.
        assertTrue(setting("app推送").get("settingParam").getAsString().contains("\"startTime\":\"22:00\""));
        // off: the row reads off, also on the screen opened again
        n.findViewById(R.id.rl_do_not_disturb_period).performClick();
        // Cancel in the period picker is what switches the quiet hours off.
        latest().findViewById(R.id.btnCancel).performClick();
        TestServers.idleUntil(() -> text(n, R.id.tv_do_not_disturb_period).equals(n.getString(R.string.close)));
        n.findViewById(R.id.closeWebview).performClick();
        assertTrue(n.isFinishing());
        // The reopened screen loads the list from the server again, so its off label proves the
        // server kept the change.
        NotificationSettingsActivity again = notificationSettings();
        assertEquals(n.getString(R.string.close), text(again, R.id.tv_do_not_disturb_period));

        MySwitch push = again.findViewById(R.id.apppush_switch);
        // Push is on for a newly set up device.
        assertTrue(push.isChecked());
        push.performClick();
        TestServers.idleUntil(() -> !push.isChecked());
        assertFalse(setting("app推送").get("isAlert").getAsBoolean());
        // After the switch changes, the screen's result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /** Opened as the settings list opens it: with the server's settings list. */
    private NotificationSettingsActivity notificationSettings() throws Exception {
        // The JSON response is turned back into text and parsed as DeviceSettingBean for the
        // intent extra.
        DeviceSettingBean list = GsonUtil.get().fromJson(servers.call(servers.token,
                "app/api/ApiSysDevicesAlertSetting/getSettingList?devicesCode=" + code).toString(), DeviceSettingBean.class);
        return open(Robolectric.buildActivity(NotificationSettingsActivity.class,
                new Intent(app, NotificationSettingsActivity.class).putExtra("deviceSettingBean", list).putExtra("devicesCode", code)));
    }

    @Test
    public void theDeviceMovesToTheNewWifi() throws Exception {
        start("wifi@example.com", "H2C303", "H2C");
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId(code);
        NetworkChangeActivity change = open(Robolectric.buildActivity(NetworkChangeActivity.class,
                new Intent(app, NetworkChangeActivity.class).putExtra("deviceBean", bean)));
        // With the Wi-Fi name empty, next only shows the setTing_SSID toast and goes no further.
        change.findViewById(R.id.next).performClick();
        assertEquals(change.getString(R.string.setTing_SSID), ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et_num2)).setText("HomeNet");
        ((EditText) change.findViewById(R.id.passwordEditText)).setText("secret123");
        change.findViewById(R.id.next).performClick();
        // Confirming the dialog sends the new network to the device.
        latest().findViewById(R.id.btn_confirm).performClick();
        TestServers.idleUntil(change::isFinishing);
        assertEquals(change.getString(R.string.setTing_setSuccess), ShadowToast.getTextOfLatestToast());
        // Command 204 carries the password in field p, and the server's device state takes the new
        // Wi-Fi name.
        assertEquals("secret123", command(204).get("p").getAsString());
        assertEquals("HomeNet", servers.cloud.api().device(code).getAsJsonObject("state").get("wifiName").getAsString());
    }

    @Test
    public void theNoNetworkPageClosesWhenTheNetworkIsBack() throws Exception {
        start("nonet@example.com", "H2C304", "H2C");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network is set as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        NetworkErrorActivity page = open(Robolectric.buildActivity(NetworkErrorActivity.class));
        // Retry while offline only shows the NAX_text_735 toast.
        page.findViewById(R.id.btnRetry).performClick();
        assertEquals(page.getString(R.string.NAX_text_735), ShadowToast.getTextOfLatestToast());
        // After 2.5 s, idling the main looper runs any delayed work that has come due; the page
        // must stay open while the network is still down.
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        // Restoring the connected network is what lets the page finish.
        shadowOf(cm).setActiveNetworkInfo(connected);
        TestServers.idleUntil(page::isFinishing);
    }
}
