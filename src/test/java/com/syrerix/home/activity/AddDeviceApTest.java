/*
 * Drives adding a device through its Wi-Fi hotspot under Robolectric: scan results are planted on
 * the shadow WifiManager, WiFiDirectActivity is opened, and the test answers the app's network
 * request by calling each registered NetworkCallback's onAvailable. Each test then checks which
 * screen follows: ApDeviceActivity when the device answers its probe, WiFiDirectConnectionActivity
 * when nothing listens on the device port, and a hotspot list dialog when more than one device
 * hotspot is seen. setUp signs a user in, starts the device and grants location before any screen
 * opens; tearDown destroys the screens still open, then stops the servers.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.dialog.WifiNaxDialog;
import com.syrerix.standin.device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Adding a device through its own access point (job 2), against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceApTest {
    /**
     * The one application used for system services and permission grants throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private TestServers servers;
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("ap@example.com");
        device = servers.startDevice();
        // Granted on the application shadow before any screen opens, so screens that check
        // location find it granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        servers.stop();
    }

    /**
     * An open network ("[ESS]") at -40 dBm on 2412 MHz, channel 1 of the 2.4 GHz band.
     */
    private static ScanResult ap(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = "[ESS]";
        r.level = -40;
        r.frequency = 2412;
        return r;
    }

    /**
     * Same as in the account tests: setup() brings the screen to resumed and visible, and the
     * controller is kept for tearDown.
     */
    private <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        opened.add(ctl);
        return ctl.get();
    }

    @Test
    public void joinsTheDeviceHotspotProbesItAndShowsItsInfo() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two networks are seen, of which only "Nax_A1B2" is a device hotspot; the model is set
        // before the screen's probe so the reply carries "W1".
        shadowOf(wifi).setScanResults(Arrays.asList(ap("HomeNet", "00:11:22:33:44:55"), ap("Nax_A1B2", "02:00:00:00:00:01")));
        device.device().setDevModel("W1");

        WiFiDirectActivity direct = open(WiFiDirectActivity.class, new Intent(app, WiFiDirectActivity.class));
        // the only device hotspot is joined at once (the system grants the app's network request)
        joinRequestedNetwork();
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
        // array for use after the wait.
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(direct).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertNotNull(next);
        assertEquals(ApDeviceActivity.class.getName(), next.getComponent().getClassName());
        ApDeviceActivity apDevice = open(ApDeviceActivity.class, next);
        // The four fields show the device's id, model, battery and name as the probe reported
        // them.
        assertEquals(device.device().getDevId(), ((TextView) apDevice.findViewById(R.id.tv_device_ap_3)).getText().toString());
        assertEquals(device.device().getDevModel(), ((TextView) apDevice.findViewById(R.id.tv_device_ap_6)).getText().toString());
        assertEquals(String.valueOf(device.device().getBattery()), ((TextView) apDevice.findViewById(R.id.tv_device_ap_9)).getText().toString());
        assertEquals(device.device().getDevName(), ((TextView) apDevice.findViewById(R.id.tv_device_ap_12)).getText().toString());
        // Exactly one probe was sent, and the hotspot screen finishes once it hands over.
        assertEquals(1, device.getCount("probe"));
        assertTrue(direct.isFinishing());

        // start: the live view of the device over its access point
        apDevice.findViewById(R.id.bt_start).performClick();
        Intent live = shadowOf(apDevice).getNextStartedActivity();
        assertEquals(UdpDeviceActivity.class.getName(), live.getComponent().getClassName());
        // The live screen is told it runs in AP mode and gets data naming this device.
        assertTrue(live.getBooleanExtra("apMode", false));
        assertTrue(live.getStringExtra("data").contains(device.device().getDevId()));
        // the user's own device: the live screen plays what it sends through the relay, and leaves without a throw
        servers.bindDevice(device.device().getDevId(), device.device().getDevModel());
        UdpDeviceActivity udp = open(UdpDeviceActivity.class, live);
        // Waits for the loader to hide and a rate such as "12KB/s", whose leading digit is not
        // zero.
        TestServers.idleUntil(() -> udp.findViewById(R.id.ll_play_load).getVisibility() == View.GONE
                && ((TextView) udp.findViewById(R.id.tv_device_bit)).getText().toString().matches("[1-9][0-9]*KB/s"));
        // a feed from here goes to the feeder under its code: the server relays it and records it
        udp.findViewById(R.id.ivGrid12).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(() -> servers.cloud.api().feedRecords().stream()
                .anyMatch(r -> device.device().getDevId().equals(r.get("devicesCode").getAsString())));
        // Takes the live screen, opened last, out of opened and destroys it so tearDown leaves it
        // alone.
        opened.remove(opened.size() - 1).pause().stop().destroy();

        // end: the screen closes and the phone leaves the device's hotspot
        shadowOf(wifi).setConnectionInfo(new android.net.wifi.WifiInfo.Builder()
                .setSsid("Nax_A1B2".getBytes(java.nio.charset.StandardCharsets.UTF_8)).build());
        apDevice.findViewById(R.id.bt_end).performClick();
        // Ending sets result code 112 on the device screen.
        assertEquals(112, shadowOf(apDevice).getResultCode());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network callback stays registered until the device screen is destroyed, and none is
        // left after.
        assertFalse(shadowOf(cm).getNetworkCallbacks().isEmpty());
        opened.get(opened.size() - 1).pause().stop().destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    /**
     * Waits for the app to register a callback, then answers each with the active network; a copy
     * is iterated because onAvailable may add or remove callbacks.
     */
    private void joinRequestedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TestServers.idleUntil(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            cb.onAvailable(cm.getActiveNetwork());
        }
    }

    @Test
    public void severalHotspotsAreOfferedAndOnlyTheDevicesOnes() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Nax_A1", "02:00:00:00:00:01"), ap("HomeNet", "00:11:22:33:44:55"),
                ap("Nax_B2", "02:00:00:00:00:02")));
        WiFiDirectActivity direct = open(WiFiDirectActivity.class, new Intent(app, WiFiDirectActivity.class));
        // Several device hotspots bring up the WifiNaxDialog list instead of joining one at once.
        TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof WifiNaxDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog list = ShadowDialog.getLatestDialog();
        // Rows may fill in after the dialog shows; the other network, HomeNet, is never listed.
        TestServers.idleUntil(() -> withText(list.getWindow().getDecorView(), "Nax_B2") != null);
        assertNotNull(withText(list.getWindow().getDecorView(), "Nax_A1"));
        assertNull(withText(list.getWindow().getDecorView(), "HomeNet"));
        ((View) withText(list.getWindow().getDecorView(), "Nax_B2").getParent()).performClick();
        assertFalse(list.isShowing());
        joinRequestedNetwork();
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(direct).getNextStartedActivity()) != null);
        assertEquals(ApDeviceActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void aDeviceThatDoesNotAnswerLeadsToJoiningInTheSettingsThenItsModelsView() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(ap("Nax_A1", "02:00:00:00:00:01")));
        // nothing answers at the device's address
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            SyrerixSdkUtil.DEVICE_AP_PORT = free.getLocalPort();
        }
        WiFiDirectActivity direct = open(WiFiDirectActivity.class, new Intent(app, WiFiDirectActivity.class));
        joinRequestedNetwork();
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(direct).getNextStartedActivity()) != null);
        assertEquals(WiFiDirectConnectionActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(direct.isFinishing());

        // the user joins the hotspot in the system settings; the device, a rotating camera, is up now
        WiFiDirectConnectionActivity connection = open(WiFiDirectConnectionActivity.class, started[0]);
        // Before the user returns from settings, the port points at the device and its model
        // becomes a rotating one.
        SyrerixSdkUtil.DEVICE_AP_PORT = device.getApPort();
        device.device().setDevModel("S8_PRO");
        connection.findViewById(R.id.btn_go_connect).performClick();
        Intent settings = shadowOf(connection).getNextStartedActivity();
        assertEquals("android.settings.WIFI_SETTINGS", settings.getAction());
        // A cancelled result with no data still leads the screen to probe again.
        shadowOf(connection).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestServers.idleUntil(() -> (started[0] = shadowOf(connection).getNextStartedActivity()) != null);
        assertEquals(ApRotateDeviceActivity.class.getName(), started[0].getComponent().getClassName());
        // The rotating model selects ApRotateDeviceActivity, and its data carries the model.
        assertTrue(started[0].getStringExtra("data").contains("S8_PRO"));
    }

    /**
     * Depth-first search in child order for a TextView whose whole text matches; returns the first
     * found, or null if none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
