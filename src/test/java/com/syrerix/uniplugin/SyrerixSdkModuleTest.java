/*
 * Drives SyrerixSdkModule the way the page does, against a DeviceStandIn started for each test by
 * OnDevice. Discovery is tried by probe at the device's address, by probe at a closed port, and by
 * LAN broadcast from a second device. Other tests connect, change settings and disconnect, read
 * SD-card dates, names and album pages through a media module's callback, and check that
 * incomplete calls are rejected before anything reaches the device. Replies are matched by method
 * and code through js.await or js.deviceMessage.
 */
package com.syrerix.uniplugin;

import static com.syrerix.uniplugin.PluginExample.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.standin.device.DeviceStandIn;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;

/** SyrerixSdkModule's calls as the page makes them, against the device stand-in. */
public class SyrerixSdkModuleTest extends OnDevice {

    @Test
    public void discoversTheDeviceByProbeAndByLanBroadcast() throws Exception {
        // Probes the device at its AP address and port; the reply carries the device's id and
        // details such as camPixelX.
        sdk.startDiscovery(js("ip", standIn.getHost(), "port", standIn.getApPort()), js);
        JSONObject found = js.await(o -> o.containsKey("devId"));
        assertEquals(devId, found.getString("devId"));
        assertEquals("640", found.getString("camPixelX"));
        sdk.stopDiscovery(js(), js);
        int closed;
        // Opens a socket on any free port and closes it again, leaving a port with nothing
        // listening.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        sdk.startDiscovery(js("ip", "127.0.0.1", "port", closed), js);
        // Only the failure reply has code as its single key, which keeps the earlier discovery
        // reply from matching.
        assertTrue(js.await(o -> o.size() == 1 && o.containsKey("code")).getIntValue("code") != 0);
        sdk.stopDiscovery(js(), js);

        // A second device with its own LAN-prefixed id, which announces itself by broadcast.
        DeviceStandIn lan = new DeviceStandIn("127.0.0.1", 0, -1, 11400);
        lan.device().setDevId("LAN" + devId);
        // Broadcasts every 200 ms, so one arrives soon after the listener starts.
        lan.setBroadcastMillis(200);
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads are collected instead of being printed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The listener is registered before the second device starts, so its first broadcast is
        // not missed.
        sdk.registerDeviceBroadcast();
        lan.start();
        try {
            JSONObject seen = js.event("DeviceBroadcastEvent");
            assertEquals("LAN" + devId, seen.getString("devId"));
            // The broadcast event reports the port of the second device's AP.
            assertEquals(lan.getApPort(), seen.getIntValue("port"));
            sdk.unregisterDeviceBroadcast();
            // 300 ms covers at least one more 200 ms broadcast after unregistering, and no thread
            // may have died meanwhile.
            Thread.sleep(300);
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            sdk.unregisterDeviceBroadcast();
            lan.stop();
        }
    }

    @Test
    public void registersConnectsSetsAndDisconnects() throws Exception {
        connect();
        // connect() must have logged in exactly once.
        assertEquals(1, standIn.getCount("login"));
        sdk.setDeviceIrLed(js("devId", devId, "val", 1));
        // The IrLed value set is echoed in that reply.
        assertEquals(1, js.deviceMessage(202).getIntValue("IrLed"));
        sdk.setDeviceVideoMirrorFlip(js("devId", devId, "val", 1));
        js.deviceMessage(216);
        // The device itself must have stored the new mirror flip setting.
        assertEquals(Integer.valueOf(1), device.getSetting("mirrorFlip"));
        sdk.setDeviceApPwd(js("devId", devId, "pwd", "newpassword1"), js);
        js.deviceMessage(221);
        // A 12-character AP password is accepted and stored on the device.
        assertEquals("newpassword1", device.getApPwd());
        sdk.getDeviceBattery(js("devId", devId), js);
        // The device reports a battery level of 80.
        assertEquals(80, js.deviceMessage(223).getIntValue("battery"));

        sdk.closeConnection(devId, js);
        js.await(o -> "closeConnection".equals(o.getString("msg")));
        long end = System.currentTimeMillis() + 5000;
        while (standIn.getApConnections() > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(0, standIn.getApConnections());
    }

    @Test
    public void sdCardDatesNamesAndAlbumComeToTheMediaCallback() throws Exception {
        connect();
        NaxMediaRecordModule media = new NaxMediaRecordModule();
        media.mUniSDKInstance = page;
        // SD-card replies go to the media module's callback, so it is registered on js before the
        // queries.
        media.setDeviceMessageCallback(js("devId", devId), js);
        List<String> onCard = device.getRecordingNames();
        // The first eight characters of a recording name form its date.
        String date = onCard.get(0).substring(0, 8);

        sdk.getSdcardMediaDateList(js("devId", devId));
        JSONObject dates = js.await(o -> o.getIntValue("method") == 20003 && o.getIntValue("code") == 401);
        assertTrue(dates.getJSONArray("dates").contains(Integer.parseInt(date)));
        sdk.getSdcardMediaFileNameList(js("devId", devId, "date", date));
        JSONObject names = js.await(o -> o.getIntValue("method") == 20002);
        assertEquals(date, names.getString("date"));
        // Two recordings are listed for that date.
        assertEquals(2, names.getJSONArray("list").size());

        sdk.getSdcardAlbumInfo(js("devId", devId), js);
        // The album has two pages.
        assertEquals(2, js.await(o -> o.getIntValue("code") == 415).getIntValue("albumPageNum"));
        int first = device.getAlbumPictureIds().get(0);
        // Deletes the first picture id from page 1; the device must no longer list it.
        sdk.delSdcardAlbumSinglePicture(js("devId", devId, "pageId", 1, "picId", first), js);
        js.await(o -> o.getIntValue("code") == 421);
        assertFalse(device.getAlbumPictureIds().contains(first));

        // Deleting a recording by name must remove it from the device.
        sdk.deleteSdcardMediaFile(js("devId", devId, "fileName", onCard.get(0)));
        js.await(o -> o.getIntValue("code") == 413);
        assertFalse(device.getRecordingNames().contains(onCard.get(0)));
    }

    @Test
    public void anAlbumPagesPicturesReachThePage() throws Exception {
        connect();
        NaxMediaRecordModule media = new NaxMediaRecordModule();
        media.mUniSDKInstance = page;
        media.setDeviceMessageCallback(js("devId", devId), js);
        sdk.getSdcardAlbumInfo(js("devId", devId), js);
        // Uses the first album page's id for the picture query.
        int pageId = js.await(o -> o.getIntValue("code") == 415).getJSONArray("albumPageIds").getIntValue(0);
        sdk.getSdcardAlbumPictures(js("devId", devId, "albumPageId", pageId), js);
        JSONArray pictures = js.await(o -> o.getIntValue("code") == 417).getJSONArray("pictures");
        assertEquals(3, pictures.size());
        // Each of the three pictures also arrives as its own method 10006 message.
        assertEquals(3, js.count(o -> o.getIntValue("method") == 10006));
        // js.await scans from the oldest reply, so this is the first 10006 message, which must
        // match the first picture's id and data.
        JSONObject photo = js.await(o -> o.getIntValue("method") == 10006);
        assertEquals(pictures.getJSONObject(0).getIntValue("albumJpegId"), photo.getIntValue("picId"));
        assertEquals(pictures.getJSONObject(0).getString("data"), photo.getString("data"));
    }

    @Test
    public void rejectsIncompleteCallsBeforeTheEngine() {
        // None of these calls connect first, so each must be rejected by the module itself:
        // outside AP mode an empty deviceInfo gives -1.
        sdk.registerDevice(js("devicesCode", devId, "isApMode", false, "deviceInfo", js()), js);
        assertEquals(-1, js.last().getIntValue("code"));
        sdk.registerDevice(js("devicesCode", devId, "isApMode", true, "deviceInfo", null), js);
        assertEquals("params deviceInfo null", js.last().getString("msg"));
        // A 7-character AP password gives -2 and a 37-character one gives -3.
        sdk.setDeviceApPwd(js("devId", devId, "pwd", "1234567"), js);
        assertEquals(-2, js.last().getIntValue("code"));
        sdk.setDeviceApPwd(js("devId", devId, "pwd", "1234567890123456789012345678901234567"), js);
        assertEquals(-3, js.last().getIntValue("code"));
        // A device message without its content gives -2.
        sdk.sendDeviceMessage(js("devId", devId), js);
        assertEquals(-2, js.last().getIntValue("code"));
        // Without a port, openConnection gives -1 and the device must count no AP connection
        // attempt.
        sdk.openConnection(js("devId", devId, "host", "127.0.0.1"), js);
        assertEquals(-1, js.last().getIntValue("code"));
        assertEquals(0, standIn.getCount("apConnect"));
    }
}
