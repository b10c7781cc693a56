package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.standin.device.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding a device through its own access point (job 2), against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceApTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private TestServers servers;
    private DeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("ap@example.com");
        device = servers.startDevice();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        servers.stop();
    }

    private static ScanResult ap(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = "[ESS]";
        r.level = -40;
        r.frequency = 2412;
        return r;
    }

    private <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        opened.add(ctl);
        return ctl.get();
    }

    @Test
    public void joinsTheDeviceHotspotProbesItAndShowsItsInfo() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ap("HomeNet", "00:11:22:33:44:55"), ap("Nax_A1B2", "02:00:00:00:00:01")));

        WiFiDirectActivity direct = open(WiFiDirectActivity.class, new Intent(app, WiFiDirectActivity.class));
        TestServers.idleUntil(() -> !shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(cm.getActiveNetwork());
        }
        Intent[] started = new Intent[1];
        TestServers.idleUntil(() -> (started[0] = shadowOf(direct).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertNotNull(next);
        assertEquals(ApDeviceActivity.class.getName(), next.getComponent().getClassName());
        ApDeviceActivity apDevice = open(ApDeviceActivity.class, next);
        assertEquals(device.device().getDevId(), ((TextView) apDevice.findViewById(R.id.tv_device_ap_3)).getText().toString());
        assertEquals(1, device.getCount("probe"));
    }
}
