/*
 * Opens the main screen on a session signed in at the local cloud server and checks what it loads
 * and keeps up: the bound device card, the alert count, a waiting share banner, the WebSocket and
 * its status events, the push client id, a nearby unbound device found by a Bluetooth scan, and
 * logout when the stored token is unknown. setUp signs in and stores isPermissionFirst as true
 * before any screen opens. open keeps the controller in a field so tearDown can end the screen
 * before the servers stop.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.common.push.MyIntentService;
import com.syrerix.home.common.push.MyPushService;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.dialog.TipHomeDeviceDialog;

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

/** The main screen (job 4) on a stored session, against the cloud server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestServers servers;
    private ActivityController<MainActivity> controller;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("main@example.com");
        // This is stored before the screen is built, because every test opens MainActivity only
        // after setUp.
        SharedPreUtil.saveBoolean(app, "isPermissionFirst", true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        servers.stop();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        return controller.get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersDeviceAlertsShareBannerAndKeepsTheWebSocket() throws Exception {
        String code = servers.bindDevice("46A100", "W1");
        // Two alerts for the bound device give the "2" checked on the message count.
        servers.cloud.api().deviceAlert(code, "告警消息", "motion", null);
        servers.cloud.api().deviceAlert(code, "告警消息", "motion", null);
        // someone else shares a device with this user: a share message waits
        JsonObject owner = servers.account("owner@example.com");
        // A second account binds S200 and shares it by email with this user through the app API,
        // using its own token; that leaves a share message for the main screen's banner.
        servers.cloud.api().bindDevice("S200", "W1", owner.get("userId").getAsString());
        servers.call(owner.get("token").getAsString(), "app/api/ApiSysDevices/shareDevicesByAccountByMag?devicesId="
                + servers.cloud.api().device("S200").get("id").getAsString() + "&phone=main@example.com&isMdf=0");

        MainActivity main = open();
        // The card name and the banner are waited for together, so neither check runs before the
        // other has loaded.
        TestServers.idleUntil(() -> text(main, R.id.tv_device_name).equals("W1")
                && main.findViewById(R.id.rl_main_press).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.tv_msg_num));
        // The banner shows the app's share string. The wait below then needs status 1 on
        // webSocketUtil and exactly one socket for this user on the server, which together show a
        // single open connection.
        assertEquals(main.getString(R.string.NAX_text_603), text(main, R.id.tv_main_press));

        // the WebSocket is open and answers the heartbeat
        TestServers.idleUntil(() -> main.webSocketUtil.status == 1 && servers.cloud.socketCount(servers.userId) == 1);

        // a status event from the server updates the card
        servers.cloud.api().setDeviceOnline(code, false);
        // Setting the device offline on the server is seen on the card only through the open
        // socket, because nothing reloads the screen here; the online text changes to
        // index_devOffline.
        TestServers.idleUntil(() -> text(main, R.id.lan_device_online_text).equals(main.getString(R.string.index_devOffline)));
    }

    @Test
    public void thePushClientIdIsSentWithSetCid() throws Exception {
        MainActivity main = open();
        // MyApp starts the push client on a stored session; the push SDK starts the app's services
        ((MyApp) app).initPushManager("app");
        Intent started;
        // After initPushManager the loop drains every service the push SDK started.
        // MyIntentService is built for its own intents and MyPushService for any other, and each
        // is run once.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(MyIntentService.class.getName())) {
                Robolectric.buildService(MyIntentService.class, started).create().startCommand(0, 1);
            } else {
                Robolectric.buildService(MyPushService.class, started).create().startCommand(0, 1);
            }
        }
        // cid must be neither absent nor JSON null before it is compared with Config.CID, because
        // both mean it has not been sent yet.
        TestServers.idleUntil(() -> servers.cloud.api().user(servers.userId).get("cid") != null
                && !servers.cloud.api().user(servers.userId).get("cid").isJsonNull());
        assertEquals(com.syrerix.home.common.config.Config.CID,
                servers.cloud.api().user(servers.userId).get("cid").getAsString());
        assertNotNull(main);
    }

    @Test
    public void aNearbyUnboundDeviceIsOffered() throws Exception {
        // The scan, connect and fine-location permissions and an enabled adapter are set before
        // the screen opens, because the scan needs all of them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity main = open();
        // Waits for the first load to finish: either a device name is shown or the no-device view
        // is visible.
        TestServers.idleUntil(() -> text(main, R.id.tv_device_name).length() > 0 || main.findViewById(R.id.no_device).isShown());
        // the scan starts when the main screen comes back to the front with the permissions held
        // (leaving it stops the scan on a worker thread: let that end first)
        controller.pause();
        // A 300 ms real sleep after pause lets the worker thread that stops the scan end before
        // resume starts a new scan. The wait after resume holds until an LE scan callback is
        // registered.
        Thread.sleep(300);
        controller.resume();
        TestServers.idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());

        BluetoothDevice found = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
        shadowOf(found).setName("PetDevice_A1");
        // The found device, named PetDevice_A1, is handed to the first registered callback with an
        // RSSI of -40 and an empty scan record. The screen answers with a TipHomeDeviceDialog.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(found, -40, new byte[0]);
        TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TipHomeDeviceDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(main);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOut() {
        // Both "tocket" and "token" get a token the server never issued. The screen clears
        // "tocket", and the loop below skips every other started screen until it reaches
        // LoginActivity.
        SharedPreUtil.saveString(app, "tocket", "expired-token");
        SharedPreUtil.saveString(app, "token", "expired-token");
        MainActivity main = open();
        TestServers.idleUntil(() -> SharedPreUtil.getString(app, "tocket", "").isEmpty());
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
    }
}
