/*
 * Tests the device info screen opened from the device settings, and the user-name edit on the main
 * screen's third tab, against TestServers. Each test clicks through screens in the order a user
 * would, waits with idleUntil for server data to show, then checks both the widgets and the test
 * cloud's records. The info helper is the common entry path. It returns only once the firmware
 * version has loaded, so tests can read it at once. Firmware tests publish a newer version with
 * setFirmware before the screen opens, and updating asks the server directly whether an update is
 * in progress.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.dialog.TipHomeCommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Device info (job 2): copy the code, rename, firmware version and update with its progress, cancel; the user's own name. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest extends DeviceScreens {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private DeviceInfoActivity info(SettingsActivity s) {
        s.findViewById(R.id.rl_device_manage).performClick();
        DeviceInfoActivity info = next(s, DeviceInfoActivity.class);
        // Waits until the version text is digits only, such as 000001, so it holds the server's
        // value before any test reads it.
        TestServers.idleUntil(() -> text(info, R.id.tv_device_version).matches("\\d+"));
        return info;
    }

    @Test
    public void theCodeIsCopiedAndTheRenameReachesTheSettings() throws Exception {
        start("info@example.com", "H2C101", "H2C");
        SettingsActivity s = settings();
        DeviceInfoActivity info = info(s);
        assertEquals(code, text(info, R.id.tv_device_no));
        // A fresh device in the test cloud reports firmware 000001.
        assertEquals("000001", text(info, R.id.tv_device_version));

        info.findViewById(R.id.iv_device_no).performClick();
        ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy icon puts the device code on the system clipboard as the first item of the
        // primary clip.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(info.getString(R.string.NAX_text_94), ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.ll_device_name).performClick();
        // The rename dialog opened by the row click is taken as the latest dialog.
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.device_name_input)).setText("Front door");
        d.findViewById(R.id.confirm_button).performClick();
        TestServers.idleUntil(() -> text(info, R.id.tv_device_name).equals("Front door"));
        // The rename must reach the server's devicesName, not only the label on this screen.
        assertEquals("Front door", servers.cloud.api().device(code).get("devicesName").getAsString());
        back(s, info);
        // The settings screen must show the new name once the user returns to it.
        TestServers.idleUntil(() -> text(s, R.id.tv_device_manage).equals("Front door"));
    }

    @Test
    public void theManagerUpdatesTheFirmwareAndSeesItFinish() throws Exception {
        start("firmware@example.com", "H2C102", "H2C");
        // Publishing 000002 for the H2C model leaves the device's 000001 behind, so an update is
        // offered.
        servers.cloud.api().setFirmware("H2C", "000002");
        DeviceInfoActivity info = info(settings());
        // the update marker shows once the manager's check finds the new firmware
        View marker = info.findViewById(R.id.iv_device_update);
        assertFalse(marker.isShown());
        info.findViewById(R.id.llDeviceUpdate).performClick();
        // All three conditions are awaited together: the confirmation is a TipHomeCommonDialog, it
        // is showing, and the update marker became visible from the same check.
        TestServers.idleUntil(() -> latest() instanceof TipHomeCommonDialog && latest().isShowing() && marker.isShown());
        // The dialog's right button confirms and opens the update screen.
        latest().findViewById(R.id.tv_home_common_right).performClick();
        DeviceUpdateMdfActivity update = next(info, DeviceUpdateMdfActivity.class);
        // the device installs it and reports the new version on the socket; Close shows then
        assertFalse(update.findViewById(R.id.app_version_6).isShown());
        // The status text and the close view appear only after the device reports the new version,
        // so both are polled.
        TestServers.idleUntil(() -> text(update, R.id.app_version_5).equals(update.getString(R.string.view_video_ap_62))
                && update.findViewById(R.id.app_version_6).isShown());
        assertEquals("000002", servers.cloud.api().device(code).getAsJsonObject("state").get("version").getAsString());
    }

    @Test
    public void anUpdateCanBeCancelled() throws Exception {
        start("cancel@example.com", "H2C103", "H2C");
        servers.cloud.api().setFirmware("H2C", "000002");
        DeviceInfoActivity info = info(settings());
        info.findViewById(R.id.llDeviceUpdate).performClick();
        TestServers.idleUntil(() -> latest() instanceof TipHomeCommonDialog && latest().isShowing());
        latest().findViewById(R.id.tv_home_common_right).performClick();
        DeviceUpdateMdfActivity update = next(info, DeviceUpdateMdfActivity.class);
        // Cancel is pressed only once the server reports an update under way.
        TestServers.idleUntil(this::updating);
        update.findViewById(R.id.app_version_4).performClick();
        TestServers.idleUntil(update::isFinishing);
        assertEquals(update.getString(R.string.view_video_ap_61), ShadowToast.getTextOfLatestToast());
        // The 3.5 s pause gives any late version report time to arrive; the state version must
        // still be absent afterwards.
        Thread.sleep(3500);
        assertNull(servers.cloud.api().device(code).getAsJsonObject("state").get("version"));
    }

    @Test
    public void theUserRenamesThemselvesOnTheMeTab() throws Exception {
        start("nick@example.com", "H2C105", "H2C");
        // The third tab is reached by reflection through MainActivity's declared field ll_item3
        // and then clicked.
        java.lang.reflect.Field tab = MainActivity.class.getDeclaredField("ll_item3");
        tab.setAccessible(true);
        ((android.view.View) tab.get(main)).performClick();
        TestServers.idleUntil(() -> shown(main.getWindow().getDecorView(), R.id.tvUserName) != null);
        TextView name = (TextView) shown(main.getWindow().getDecorView(), R.id.tvUserName);
        name.performClick();
        Dialog d = latest();
        // The name dialog starts with the sign-in address as the user's name.
        assertEquals("nick@example.com", ((EditText) d.findViewById(R.id.etName)).getText().toString());
        ((EditText) d.findViewById(R.id.etName)).setText("Nick");
        d.findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(() -> name.getText().toString().equals("Nick"));
        assertEquals("Nick", servers.cloud.api().user(servers.userId).get("userName").getAsString());
    }

    /** Whether the server has an update of the device under way. */
    private boolean updating() {
        try {
            // The check is true only when the server's isOpen field is the string "1".
            return "1".equals(servers.call(servers.token, "app/api/SysDevicesVersion/getNewVersion?devicesCode=" + code)
                    .getAsJsonObject("data").get("isOpen").getAsString());
        } catch (Exception e) {
            // servers.call throws checked exceptions, and updating is used as a method reference
            // with no throws clause, so failures are rethrown as an unchecked AssertionError.
            throw new AssertionError(e);
        }
    }

    @Test
    public void onlyTheManagerMayUpdate() throws Exception {
        servers = TestServers.start();
        servers.signIn("viewer@example.com");
        sharedDevice("maker@example.com", "H2C104", "H2C", "1");
        servers.cloud.api().setFirmware("H2C", "000002");
        openMain();
        DeviceInfoActivity info = info(settings());
        info.findViewById(R.id.llDeviceUpdate).performClick();
        // Even with newer firmware published, a viewer pressing update gets the setTing_newest
        // toast and no confirmation dialog.
        assertEquals(info.getString(R.string.setTing_newest), ShadowToast.getTextOfLatestToast());
        assertTrue(!(latest() instanceof TipHomeCommonDialog));
    }
}
