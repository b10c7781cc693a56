/*
 * Tests the Wi-Fi, call-state and share modules on a page whose context is a live Robolectric
 * Activity, so permission requests and broadcasts go through that activity's shadow. Each test
 * calls a module method and then reads the reply from js.last() or from a separate JsSide. After a
 * broadcast or network callback the main looper is idled, so receivers and posted work run before
 * the assertions. Permissions are granted through the application's shadow, while the result
 * callback is driven by hand where a module asks for them.
 */
package com.syrerix.uniplugin;

import static com.syrerix.uniplugin.PluginExample.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.util.Arrays;

/** The modules on the phone's side (Wi-Fi, calls, sharing), on a page that is an Activity as in the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneModulesTest {
    /**
     * Recreated for each test, so replies and requested permissions never carry over.
     */
    private Activity activity;
    private UniSDKInstance page;
    private final JsSide js = new JsSide();

    @Before
    public void openPage() {
        // setup() drives the activity through create, start and resume, so it can request
        // permissions and send broadcasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new UniSDKInstance(activity);
        page.addEventListener(js);
    }

    /**
     * Builds one scan entry; the BSSID's last digit is -level % 10, which for -40, -70 and -80 is
     * 0 each time, so all three end in :00.
     */
    private static ScanResult ap(String ssid, int level) {
        ScanResult r = ScanResultFactory.create();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:0" + (-level % 10);
        // Marks the entry as a WPA2 personal network; 2437 MHz is 2.4 GHz channel 6.
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.level = level;
        r.frequency = 2437;
        return r;
    }

    private void scanResultsArrive() {
        ShadowWifiManager wifi = shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        // Three access points: the device's, a home network and one with an empty SSID.
        // NaxWiFiModule reports all three, while SyrerixWifiModule is expected to report two, the
        // device's among them.
        wifi.setScanResults(Arrays.asList(ap("Nax_12AB34CD", -40), ap("HomeNet", -70), ap("", -80)));
        // EXTRA_RESULTS_UPDATED set to true tells receivers the scan produced fresh results.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        // Runs the receivers registered by startScan so the list reply exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void naxWiFiModuleAsksForLocationThenScans() {
        NaxWiFiModule wifi = new NaxWiFiModule();
        wifi.mUniSDKInstance = page;
        wifi.checkLocationPermission(js);
        // Reads back what checkLocationPermission asked the activity for, which must include fine
        // location.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[asked.length];
        // The test stands in for the system here by delivering the permission result with request
        // code 1.
        wifi.onRequestPermissionsResult(1, asked, granted);
        assertEquals(0, js.last().getIntValue("code"));

        wifi.startScan(js);
        scanResultsArrive();
        JSONArray list = js.last().getJSONArray("list");
        assertEquals(3, list.size());
        // The list keeps scan order, so the device's network at -40 dBm comes first.
        assertEquals("Nax_12AB34CD", list.getJSONObject(0).getString("SSID"));
        assertEquals(-40, list.getJSONObject(0).getIntValue("level"));
        assertTrue(wifi.isWiFiEnable());

        // Joining the device's access point: the system hands the requested network over.
        JSONObject nax = list.getJSONObject(0);
        // The scan entry doubles as the connect parameters once a password is added.
        nax.put("password", "12345678");
        // A separate JsSide keeps the connect reply apart from the scan replies already in js.
        JsSide joined = new JsSide();
        wifi.connectWifi(nax, joined);
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Acts as the system granting the requested network: every registered callback is told
        // that network 7 is available.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(ShadowNetwork.newInstance(7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, joined.last().getIntValue("code"));
        // The module binds the whole process to the network it was handed.
        assertEquals(ShadowNetwork.newInstance(7), cm.getBoundNetworkForProcess());
    }

    @Test
    public void naxWiFiModuleKeepsOneWifiCallbackAndLetsGoOnDestroy() {
        NaxWiFiModule wifi = new NaxWiFiModule();
        wifi.mUniSDKInstance = page;
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi.connectWifiQ(js(), js);
        // A second connect request must not add a second network callback.
        wifi.connectWifiQ(js(), js);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(ShadowNetwork.newInstance(7));
        assertEquals(ShadowNetwork.newInstance(7), cm.getBoundNetworkForProcess());
        // destroy must unregister the callback and clear the process binding.
        wifi.destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        assertNull(cm.getBoundNetworkForProcess());
    }

    @Test
    public void syrerixWifiModuleScansAndTellsTheConnectedNetwork() {
        // Granting both location permissions first lets checkLocationPermission reply code 0 at
        // once, without a request round trip.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SyrerixWifiModule wifi = new SyrerixWifiModule();
        wifi.mUniSDKInstance = page;
        wifi.checkLocationPermission(js);
        assertEquals(0, js.last().getIntValue("code"));
        wifi.startScan(js);
        scanResultsArrive();
        // This module's reply puts the networks under wifiList rather than list.
        JSONArray list = js.last().getJSONArray("wifiList");
        assertEquals(2, list.size());
        assertTrue(list.toJSONString().contains("Nax_12AB34CD"));
        wifi.connectedWifiInfo(js);
        assertTrue(js.last().containsKey("wifiName"));
        assertTrue(wifi.isWifiEnable());
    }

    @Test
    public void naxCallModuleReportsCallStates() {
        NaxCallModule call = new NaxCallModule();
        call.mUniSDKInstance = page;
        // After binding, each PHONE_STATE broadcast is expected to reach the page with the call
        // state as code.
        call.bindOnCallStateListener(js(), js);
        activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // EXTRA_STATE_RINGING must be reported as TelephonyManager.CALL_STATE_RINGING.
        assertEquals(TelephonyManager.CALL_STATE_RINGING, js.last().getIntValue("code"));

        TelephonyManager tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        JsSide state = new JsSide();
        // Without READ_PHONE_STATE, getState first requests that permission instead of replying
        // with a state.
        call.getState(js(), state);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // A denied result, whatever the request code, must produce code -1 on the pending
        // callback.
        call.onRequestPermissionsResult(555, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(-1, state.last().getIntValue("code"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        call.getState(js(), state);
        // With the permission granted, getState replies with the shadow's call state directly.
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, state.last().getIntValue("code"));
    }

    @Test
    public void shareModuleChecksTheFileBeforeSharing() throws Exception {
        SyrerixShareModule share = new SyrerixShareModule();
        share.mUniSDKInstance = page;
        // The file is never created, so each share call below meets a missing file.
        File video = new File(activity.getFilesDir(), "clip.mp4");
        share.shareVideoFile(js("fileFullPathName", video.getPath()), js);
        // A full path to a missing file gives -1; a docPath without a file path gives -2; the WAV
        // share of a missing file gives -3.
        assertEquals(-1, js.last().getIntValue("code"));
        share.shareVideoFile(js("docPath", activity.getFilesDir().getPath()), js);
        assertEquals(-2, js.last().getIntValue("code"));
        share.shareWavBySystem(js("docPath", activity.getFilesDir().getPath(), "fileFullPathName", video.getPath()), js);
        assertEquals(-3, js.last().getIntValue("code"));
        // None of the calls may create the file they were asked to share.
        assertFalse(video.exists());
    }
}
