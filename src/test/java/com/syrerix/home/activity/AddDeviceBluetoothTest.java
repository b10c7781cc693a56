/*
 * Drives the Bluetooth add-device flow under Robolectric. setUp starts the test servers, signs a
 * user in, grants the Bluetooth and location permissions, turns on the shadow adapter and GPS, and
 * seeds one Wi-Fi scan result. Tests then click through the screens, and next follows each started
 * intent into a freshly built activity. BleDevice plays the peripheral: advertise hands it to the
 * registered LE scan callbacks, and takeProvisioning, which needs the app to have opened a GATT
 * connection already, reads the JSON the app wrote and binds the device on the cloud side.
 * tearDown destroys every activity kept in opened and then stops the servers.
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
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.dialog.WifiListDialog;
import com.syrerix.home.dialog.WifiPasswordDialog;
import com.syrerix.home.dialog.WifiTypeConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Adding a device over Wi-Fi with Bluetooth provisioning (job 1): Robolectric's Bluetooth shadows are
 * the radio; the device on the Bluetooth side is {@link BleDevice}, which takes what the app writes
 * and registers with the cloud server replacement for the user written to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceBluetoothTest {
    /**
     * Shared Robolectric application; SharedPreUtil, the permission shadow and the system services
     * are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller a test builds goes here, so tearDown can destroy it and next can find the
     * screen being left.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Created fresh in setUp for each test and stopped in tearDown; BleDevice also uses it to bind
     * on the cloud side.
     */
    private TestServers servers;
    /**
     * Default adapter, enabled in setUp; advertise reads the scan callbacks the app has registered
     * on its shadow.
     */
    private BluetoothAdapter adapter;

    /** The device on the Bluetooth side: it advertises, offers its GATT service and takes the write. */
    private final class BleDevice {
        /**
         * Every instance uses the same fixed address, and each test creates only one device.
         */
        final BluetoothDevice radio = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        /**
         * Device code sent to bindDevice; the screens later show it as devId.
         */
        final String code;
        /**
         * Null until takeProvisioning parses the app's write; holds keys s, p and u.
         */
        JsonObject written;

        /**
         * The name set on the shadow is what the search screen shows in tv_device_name once the
         * device is found.
         */
        BleDevice(String name, String code) {
            shadowOf(radio).setName(name);
            this.code = code;
        }

        /**
         * Reaches only callbacks that are already registered, so tests first wait until the scan
         * list is non-empty.
         */
        void advertise() {
            // Walks a copy, so a callback that stops or restarts the scan while being called
            // cannot change the list being iterated; each callback gets RSSI -50 and an empty scan
            // record.
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                cb.onLeScan(radio, -50, new byte[0]);
            }
        }

        /** Accepts the app's GATT connection, takes {s, p, u} and registers for user u. */
        void takeProvisioning() {
            // Takes the first GATT the app opened on this radio; if the app has not connected yet,
            // the list is empty and get(0) throws, which is why callers wait for a non-empty list.
            BluetoothGatt gatt = shadowOf(radio).getBluetoothGatts().get(0);
            // Builds a primary service with one writable characteristic and makes it discoverable,
            // so the app's service discovery finds somewhere to write.
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString("0000FFF9-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000FFF8-0000-1000-8000-00805F9B34FB"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
            // Reports the connection and then reads the latest written bytes straight away, so the
            // app's write has to happen within the callbacks this call triggers.
            shadowOf(gatt).notifyConnection(radio.getAddress());
            // Decodes the bytes as UTF-8 JSON; the first test checks that s is the SSID, p is the
            // password and u is the signed-in user id.
            written = JsonParser.parseString(new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Binds this device code to user u on the cloud replacement. If another owner already
            // holds the code, as in the fail-tips test, the owner stays unchanged.
            servers.cloud.api().bindDevice(code, "W1", written.get("u").getAsString());
        }
    }

    /**
     * Gives every test a signed-in user, granted permissions, Bluetooth and GPS turned on, and one
     * WPA2 network in the scan results; the permission test undoes some of this itself.
     */
    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("ble@example.com");
        // Saved before any screen is built, so screens read it when they start.
        SharedPreUtil.saveBoolean(app, "isPermissionFirst", true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The only scan result, so "HomeNet" is the single network the Wi-Fi list dialog can
        // offer.
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.BSSID = "00:11:22:33:44:55";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.frequency = 2437;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(home));
    }

    @After
    public void tearDown() {
        // Skips activities that are already destroyed; the rest, including ones next only stopped,
        // are paused, stopped and destroyed.
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        servers.stop();
    }

    /**
     * Returns the started screen and also writes its intent into request[0], so a test can check
     * the extras. For example, next(main, DeviceTypeSelectionActivity.class, r) leaves r[0]
     * holding main's intent. It fails when nothing was started or the wrong class was started.
     */
    private <T extends Activity> T next(Activity from, Class<T> expected, Intent[] request) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        request[0] = intent;
        // The screen being left is paused and stopped, as happens when a new screen covers it, but
        // it is not destroyed.
        for (ActivityController<?> c : opened) {
            if (c.get() == from) c.pause().stop();
        }
        // Built from the very intent that was started, so its extras reach the new screen.
        ActivityController<T> ctl = Robolectric.buildActivity(expected, intent).setup();
        opened.add(ctl);
        return ctl.get();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null when
     * nothing matches.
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

    /**
     * Only the most recent dialog is checked, so a dialog of the wanted type hidden behind a newer
     * one is never found and the wait does not end.
     */
    private static <D extends Dialog> D dialog(Class<D> type) {
        TestServers.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addsADeviceFromTheMainScreenThroughBluetoothProvisioning() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(mainCtl);
        MainActivity main = mainCtl.get();
        // Waits for the empty device list and an open socket, counted both by the app and by the
        // cloud, because the bind result later reaches the app over that socket.
        TestServers.idleUntil(() -> main.findViewById(R.id.no_device).isShown()
                && main.webSocketUtil.status == 1 && servers.cloud.socketCount(servers.userId) == 1);

        main.findViewById(R.id.menu_option).performClick();
        // The add-device entry sits in the popup that the menu button opens.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rl_add_device).performClick();
        // req keeps the intent of each step for later checks; r is the out slot that next reuses.
        Intent[] req = new Intent[5];
        Intent[] r = new Intent[1];

        DeviceTypeSelectionActivity type = next(main, DeviceTypeSelectionActivity.class, r);
        type.findViewById(R.id.add_device_layout).performClick();
        NetworkSelectionActivity network = next(type, NetworkSelectionActivity.class, r);
        req[0] = r[0];
        // The network screen receives addType -3, while the search screen later gets 3.
        assertEquals(-3, req[0].getIntExtra("addType", 0));

        // the Wi-Fi list opens by itself; the user picks the home network and types its password
        WifiListDialog list = dialog(WifiListDialog.class);
        TestServers.idleUntil(() -> withText(list.getWindow().getDecorView(), "HomeNet") != null);
        ((View) withText(list.getWindow().getDecorView(), "HomeNet").getParent()).performClick();
        TestServers.idleUntil(() -> !list.isShowing());
        // Choosing a row fills the SSID field with that network's name.
        assertEquals("HomeNet", ((EditText) network.findViewById(R.id.et_num2)).getText().toString());
        ((EditText) network.findViewById(R.id.passwordEditText)).setText("secret123");
        // The tick has to be set before Next goes on; without it Next only shows a toast, as the
        // saved-network test shows.
        network.findViewById(R.id.mute).performClick();
        network.findViewById(R.id.next).performClick();
        // Two confirmations follow in order: the password dialog, then the Wi-Fi type dialog.
        dialog(WifiPasswordDialog.class).findViewById(R.id.btn_confirm).performClick();
        dialog(WifiTypeConfirmDialog.class).findViewById(R.id.btnConfirm).performClick();

        // the network is kept as the code keeps it, then the reset steps follow
        assertEquals("[{\"HomeNet\":\"secret123\"}]", SharedPreUtil.getString(app, "wifi_list", ""));
        ResetDeviceActivity reset = next(network, ResetDeviceActivity.class, r);
        req[1] = r[0];
        reset.findViewById(R.id.mute).performClick();
        reset.findViewById(R.id.tv_immediate_exchange).performClick();
        SearchDevicesActivity search = next(reset, SearchDevicesActivity.class, r);
        req[2] = r[0];
        assertEquals(3, req[2].getIntExtra("addType", 0));

        // Created before the scan starts, but it only advertises once a scan callback exists.
        BleDevice device = new BleDevice("XiaoFang_46A1", "46A1B2");
        TestServers.idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // no device's name shows while nothing is found
        assertFalse(search.findViewById(R.id.tv_device_name).isShown());
        device.advertise();
        // Waits until the connection panel shows and the app has opened a GATT to the radio, which
        // takeProvisioning needs.
        TestServers.idleUntil(() -> search.findViewById(R.id.connDevLL).isShown()
                && !shadowOf(device.radio).getBluetoothGatts().isEmpty());
        assertEquals("XiaoFang_46A1", ((TextView) search.findViewById(R.id.tv_device_name)).getText().toString());
        device.takeProvisioning();
        assertEquals("HomeNet", device.written.get("s").getAsString());
        assertEquals("secret123", device.written.get("p").getAsString());
        assertEquals(servers.userId, device.written.get("u").getAsString());

        // the server's wsDevicesBind leads to the install guide
        TestServers.idleUntil(() -> search.isFinishing());
        InstallGuideActivity guide = next(search, InstallGuideActivity.class, r);
        // The guide receives the bound device's code as devId.
        assertEquals("46A1B2", r[0].getStringExtra("devId"));
        // Tapping a room chip copies its label into the device-name field.
        guide.findViewById(R.id.bedroom).performClick();
        assertEquals(((TextView) guide.findViewById(R.id.bedroom)).getText().toString(),
                ((EditText) guide.findViewById(R.id.device_name)).getText().toString());
        String room = ((TextView) guide.findViewById(R.id.bedroom)).getText().toString();
        guide.findViewById(R.id.btn_finish).performClick();
        TestServers.idleUntil(guide::isFinishing);
        // Finishing the guide renames the device on the server to the chosen room.
        assertEquals(room, servers.cloud.api().device("46A1B2").get("devicesName").getAsString());

        // the main screen reloads with the new device under its new name
        TestServers.idleUntil(() -> room.equals(((TextView) main.findViewById(R.id.tv_device_name)).getText().toString()));
        // The new device's code is kept locally under deviceCode.
        assertEquals("46A1B2", SharedPreUtil.getString(app, "deviceCode", ""));
    }

    /**
     * Opens the search screen directly with the extras the network screen would pass: the type,
     * SSID s and password p. It then waits until the LE scan is registered, so advertise reaches a
     * callback.
     */
    private SearchDevicesActivity openSearch(int addType) {
        Intent intent = new Intent(app, SearchDevicesActivity.class);
        intent.putExtra("addType", addType);
        intent.putExtra("s", "HomeNet");
        intent.putExtra("p", "secret123");
        ActivityController<SearchDevicesActivity> ctl = Robolectric.buildActivity(SearchDevicesActivity.class, intent).setup();
        opened.add(ctl);
        TestServers.idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        return ctl.get();
    }

    @Test
    public void aDeviceThatBelongsToSomeoneElseLeadsToTheFailTips() throws Exception {
        // A second account claims F00D01 first, so the signed-in user's later bind meets a device
        // that already has an owner.
        String owner = servers.account("owner@example.com").get("userId").getAsString();
        servers.cloud.api().bindDevice("F00D01", "W1", owner);
        // The main screen is started only to open the socket over which the bind result arrives.
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(mainCtl);
        TestServers.idleUntil(() -> servers.cloud.socketCount(servers.userId) == 1);

        SearchDevicesActivity search = openSearch(4);
        BleDevice device = new BleDevice("PotDavice_F1", "F00D01");
        device.advertise();
        TestServers.idleUntil(() -> !shadowOf(device.radio).getBluetoothGatts().isEmpty());
        device.takeProvisioning();
        TestServers.idleUntil(search::isFinishing);
        Intent[] r = new Intent[1];
        InstallGuideFailActivity fail = next(search, InstallGuideFailActivity.class, r);
        // The fail screen shows a fixed string followed by the device code, for example that
        // string plus F00D01.
        assertEquals(fail.getString(R.string.NAX_text_376) + "F00D01",
                ((TextView) fail.findViewById(R.id.device_name_text)).getText().toString());
        assertTrue(fail.findViewById(R.id.device_name_text_5).isShown());
        // The failed bind leaves the first owner in place on the server.
        assertEquals(owner, servers.cloud.api().device("F00D01").get("owner").getAsString());
    }

    @Test
    public void noBindWithinNinetySecondsEndsTheSearch() {
        SearchDevicesActivity search = openSearch(3);
        BleDevice device = new BleDevice("Smart-Doorbell_7", "D00R07");
        device.advertise();
        TestServers.idleUntil(() -> search.findViewById(R.id.connDevLL).isShown());
        // Idles 89 seconds and then 2 more, which brackets the limit: the screen is still open at
        // 89 s and finishing by 91 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(89));
        assertFalse(search.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(search.isFinishing());
        // The exact toast text the search screen shows when the wait runs out.
        assertEquals("配网超时", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermissionsAndBluetoothOffAreAskedFor() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(adapter).setEnabled(false);
        // Gives ACTION_REQUEST_ENABLE an activity to resolve to in the shadow package manager.
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "BluetoothRequest";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), settings);
        Intent intent = new Intent(app, DeviceTypeSelectionActivity.class).putExtra("addType", 1);
        ActivityController<DeviceTypeSelectionActivity> ctl = Robolectric.buildActivity(DeviceTypeSelectionActivity.class, intent).setup();
        opened.add(ctl);
        DeviceTypeSelectionActivity type = ctl.get();
        assertTrue(type.findViewById(R.id.rl_device_found_3).isShown());
        assertTrue(type.findViewById(R.id.rl_device_found_2).isShown());
        assertTrue(type.findViewById(R.id.rl_device_found_4).isShown());

        // choosing a type first asks for the Bluetooth permissions
        type.findViewById(R.id.add_device_layout).performClick();
        // Each request is preceded by a tip dialog; its right button goes on to the request.
        dialog(com.syrerix.home.dialog.TipHomeCommonDialog.class).findViewById(R.id.tv_home_common_right).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(type).getLastRequestedPermission();
        // The first request asks for scan and connect only, without location.
        assertEquals(java.util.Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                java.util.Arrays.asList(asked.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Zeros are PERMISSION_GRANTED; the result is fed back by hand, and the Bluetooth
        // permission banner then hides.
        type.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertFalse(type.findViewById(R.id.rl_device_found_3).isShown());

        // then to turn Bluetooth on
        type.findViewById(R.id.add_device_layout).performClick();
        dialog(com.syrerix.home.dialog.TipHomeCommonDialog.class).findViewById(R.id.tv_home_common_right).performClick();
        // With Bluetooth off, the next tap starts the system enable request instead.
        Intent enable = shadowOf(type).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        // The adapter is enabled before the OK result is delivered, so the screen finds Bluetooth
        // on and hides that banner.
        shadowOf(type).receiveResult(enable, Activity.RESULT_OK, null);
        assertFalse(type.findViewById(R.id.rl_device_found_2).isShown());

        // then for the location; with it the scan for nearby devices starts
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        type.findViewById(R.id.rl_device_found_4).performClick();
        dialog(com.syrerix.home.dialog.TipHomeCommonDialog.class).findViewById(R.id.tv_home_common_right).performClick();
        asked = shadowOf(type).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        type.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertFalse(type.findViewById(R.id.rl_device_found_4).isShown());
        // Granting location starts the scan for nearby devices.
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aSavedNetworkComesBackWithItsPasswordAndNextWaitsForTheResetTick() {
        // A saved list in the same JSON shape the first test checks for.
        SharedPreUtil.saveString(app, "wifi_list", "[{\"HomeNet\":\"oldpass\"}]");
        // addType 4 is the feeder case, which skips the reset screen.
        Intent intent = new Intent(app, NetworkSelectionActivity.class).putExtra("addType", 4);
        ActivityController<NetworkSelectionActivity> ctl = Robolectric.buildActivity(NetworkSelectionActivity.class, intent).setup();
        opened.add(ctl);
        NetworkSelectionActivity network = ctl.get();
        WifiListDialog list = dialog(WifiListDialog.class);
        TestServers.idleUntil(() -> withText(list.getWindow().getDecorView(), "HomeNet") != null);
        // The saved-section heading is in the dialog next to the saved network.
        assertNotNull(withText(list.getWindow().getDecorView(), network.getString(R.string.NAX_text_32)));
        // the saved section comes first
        ((View) withText(list.getWindow().getDecorView(), "HomeNet").getParent()).performClick();
        EditText password = network.findViewById(R.id.passwordEditText);
        // Choosing a saved network fills in its stored password.
        assertEquals("oldpass", password.getText().toString());

        // Without the tick, Next shows a toast and opens no password dialog.
        network.findViewById(R.id.next).performClick();
        assertEquals(network.getString(R.string.ADD_CompleteOperation), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof WifiPasswordDialog);

        password.setText("newpass");
        network.findViewById(R.id.mute).performClick();
        network.findViewById(R.id.next).performClick();
        WifiPasswordDialog shown = dialog(WifiPasswordDialog.class);
        // The password dialog shows the password that is about to be used.
        assertEquals("newpass", ((TextView) shown.findViewById(R.id.tv_wifi_pwd)).getText().toString());
        shown.findViewById(R.id.btn_confirm).performClick();
        dialog(WifiTypeConfirmDialog.class).findViewById(R.id.btnConfirm).performClick();
        // The stored entry for HomeNet is replaced with the new password, not added as a second
        // entry.
        assertEquals("[{\"HomeNet\":\"newpass\"}]", SharedPreUtil.getString(app, "wifi_list", ""));
        // a feeder needs no reset steps: straight to the search
        Intent search = shadowOf(network).getNextStartedActivity();
        assertEquals(SearchDevicesActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(4, search.getIntExtra("addType", 0));
        // The new password goes on to the search screen as extra p.
        assertEquals("newpass", search.getStringExtra("p"));
    }

    @Test
    public void theGuideOffersACameraToTryItNowAndALampOnlyDone() {
        // Camera case: the Done button is hidden and the try-it-now button leads to the finish
        // screen.
        Intent camera = new Intent(app, InstallGuideActivity.class).putExtra("devId", "C4M001").putExtra("bluetoothName", "XiaoFang_1");
        ActivityController<InstallGuideActivity> ctl = Robolectric.buildActivity(InstallGuideActivity.class, camera).setup();
        opened.add(ctl);
        InstallGuideActivity guide = ctl.get();
        assertFalse(guide.findViewById(R.id.btnDone).isShown());
        guide.findViewById(R.id.btn_immediate_exchange).performClick();
        Intent[] r = new Intent[1];
        InstallGuideFinishActivity finish = next(guide, InstallGuideFinishActivity.class, r);
        finish.findViewById(R.id.complete).performClick();
        assertTrue(finish.isFinishing());

        // Lamp case: the try-it-now button is hidden and Done is the only way out.
        Intent lamp = new Intent(app, InstallGuideActivity.class).putExtra("devId", "L4MP01").putExtra("bluetoothName", "Lamp_1");
        ActivityController<InstallGuideActivity> lampCtl = Robolectric.buildActivity(InstallGuideActivity.class, lamp).setup();
        opened.add(lampCtl);
        assertFalse(lampCtl.get().findViewById(R.id.btn_immediate_exchange).isShown());
        // with no name chosen the server refuses the rename, and the guide still closes
        lampCtl.get().findViewById(R.id.btnDone).performClick();
        TestServers.idleUntil(lampCtl.get()::isFinishing);
    }
}
