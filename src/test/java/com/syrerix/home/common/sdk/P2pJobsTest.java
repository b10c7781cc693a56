/*
 * Runs the device SDK's P2P path against the RelayServer of a DeviceStandIn on the loopback
 * address. Each test gets a device with a fresh id. open registers it outside AP mode with a user
 * id and tokens, sets the listeners and connects to the relay's port, and connect also waits for
 * the 298 and 4 messages that mark the device online. Tests then check the relay's records
 * (registered uids, forward ids, acked packet ids and counters), error beans with method 10007,
 * and the timing of keepalives and of the no-data timeout.
 */
package com.syrerix.home.common.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syrerix.home.bean.MessageBackBean;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.standin.device.DeviceStandIn;
import com.syrerix.standin.device.RelayServer;
import com.syrerix.standin.device.StandInDevice;
import com.syrerix.video.SyrerixLiveStreamView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device SDK's P2P path as the screens call it (registerDevice with isApMode false, then
 * openConnection to the host and TCP port the cloud gives), against the relay server of the device
 * stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the sandbox starts in a short test, not in the 12 s one
public class P2pJobsTest {
    /**
     * The counter is static so ids stay distinct across tests in one run.
     */
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final String UID = "user-1";

    private DeviceStandIn standIn;
    private StandInDevice device;
    private RelayServer relay;
    private String devId;
    private final SyrerixSdkUtil sdk = new SyrerixSdkUtil();
    private final DeviceEvents events = new DeviceEvents();

    @Before
    public void startRelay() throws Exception {
        standIn = new DeviceStandIn("127.0.0.1", 0, 0, 0);
        device = standIn.device();
        devId = "P" + System.nanoTime() % 100000 + IDS.incrementAndGet();
        device.setDevId(devId);
        standIn.start();
        // The relay is taken only after start.
        relay = standIn.relay();
    }

    @After
    public void stopRelay() {
        // the engine keeps one video listener for all devices: leave none behind
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, null);
        sdk.unregisterDevice(devId);
        standIn.stop();
    }

    /** Register, listen and connect as the live screen does, with what the cloud gave. */
    private void open() {
        Map<String, Object> info = new HashMap<>();
        info.put("p2p", 0);
        // false selects the non-AP path, so a user id and tokens are passed instead of an AP host.
        assertEquals(0, sdk.registerDevice(false, UID, "user-token", devId, "device-token", "cloud", info));
        assertEquals(0, sdk.setDeviceMessageCallback(devId, events));
        SyrerixRtcEngine.instance().setPlaybackListener(devId, events);
        // The host and TCP port come from the relay, as they would from the cloud.
        assertEquals(0, sdk.openConnection(devId, "127.0.0.1", standIn.getRelayPort(), 0, 1f));
    }

    /** Connected once the device is reported online: the session forwards 298 and the time (4). */
    private void connect() throws Exception {
        open();
        // reply scans all collected events, so this checks that both messages arrive but not their
        // order.
        reply(298);
        reply(4);
    }

    private DeviceEvents.Message reply(int code) throws InterruptedException {
        return events.await(DeviceEvents.Message.class, m -> m.code() == code);
    }

    @Test
    public void connectsThroughTheRelayAndDisconnects() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        connect();
        events.await(MessageBackBean.class, b -> b.getMethod() == 10001 && devId.equals(b.getDevId()));
        // Exactly one user id is registered at the relay, and one forward id is in use.
        assertEquals(Collections.singletonList(UID), relay.getRegisteredUids());
        assertEquals(1, relay.getForwardIds().size());
        assertEquals(SyrerixRtcEngine.P2P_MODE_FORWARD, SyrerixRtcEngine.instance().getDeviceP2pMode(devId));
        long offset = java.util.TimeZone.getDefault().getOffset(before * 1000) / 1000;
        assertTrue(device.getLastUnixTimer() >= before + offset && device.getLastUnixTimer() <= before + offset + 5);

        assertEquals(0, sdk.closeConnection(devId));
        // Closing removes the user's registration at the relay, which is checked by polling.
        events.awaitTrue(() -> relay.getRegisteredUids().isEmpty());
    }

    @Test
    public void anOfflineDeviceIsReported() throws Exception {
        // The device is offline before the app connects, so the relay forwards nothing, and the
        // SDK reports CODE_DEVICE_OFFLINE as a 10007 bean.
        device.setOnline(false);
        open();
        MessageBackBean<?> error = events.await(MessageBackBean.class, b -> b.getMethod() == 10007);
        assertEquals(SyrerixRtcEngine.CODE_DEVICE_OFFLINE, error.getCode());
        assertTrue(relay.getForwardIds().isEmpty());
    }

    @Test
    public void anUnreachableRelayIsReportedAfterItsRetries() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("p2p", 0);
        sdk.registerDevice(false, UID, "user-token", devId, "device-token", "cloud", info);
        sdk.setDeviceMessageCallback(devId, events);
        int closed;
        // A port that was bound and then closed has no listener, so connection attempts to it are
        // refused.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        sdk.openConnection(devId, "127.0.0.1", closed, 0, 1f);
        MessageBackBean<?> error = events.await(MessageBackBean.class, b -> b.getMethod() == 10007);
        assertEquals(SyrerixRtcEngine.CODE_SERVER_CANT_CONNECT, error.getCode());
    }

    @Test
    public void liveStreamOverUdp() throws Exception {
        connect();
        SyrerixLiveStreamView view = new SyrerixLiveStreamView(RuntimeEnvironment.getApplication());
        List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        view.setVideoFrameCallback(frames::add);
        view.setDisplayListener(devId);
        SyrerixRtcEngine.instance().setAudioPacketListener(devId, events);
        sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_AV);
        events.await(MessageBackBean.class, b -> b.getMethod() == 10002 && devId.equals(b.getDevId()));
        events.awaitTrue(() -> frames.size() >= 3 && events.g711.size() >= 3);
        // The loop iterates a copy because frames may still grow while it is checked.
        for (byte[] frame : new ArrayList<>(frames)) {
            assertTrue(device.getLiveFrames().stream().anyMatch(f -> Arrays.equals(f, frame)));
        }
        // Each G.711 packet carries 640 bytes.
        assertEquals(640, events.g711.get(1).length);
        assertTrue(sdk.getDeviceBps(devId) > 0);

        // the pkgIds taken are acked (605), and only ids the relay sent
        events.awaitTrue(() -> relay.getCount("ack") > 0 && !relay.getAckedIds().isEmpty());
        int sent = relay.getUdpPacketsSent();
        // Acked ids must lie in the range 0 to sent-1, for example ids 0 to 49 when 50 packets
        // were sent.
        assertTrue(relay.getAckedIds().stream().allMatch(id -> id >= 0 && id < sent));

        // keepalive (54) and bind (101) every 2 s
        int keepalive = relay.getCount("keepalive");
        int bind = relay.getCount("bind");
        // At one keepalive per 2 s, a 4.3 s window holds 2 or 3 depending on phase: ticks at 0.1,
        // 2.1 and 4.1 s give 3, while ticks at 1.5 and 3.5 s give 2.
        Thread.sleep(4300);
        int more = relay.getCount("keepalive") - keepalive;
        assertTrue("keepalives in 4.3 s: " + more, more >= 2 && more <= 3);
        assertTrue(relay.getCount("bind") - bind >= 2);

        // a command goes to the device as 301, its answer comes back as 301
        sdk.setDeviceIrLed(devId, 1);
        // The answer comes back as 202 with IrLed 1, and the device's own setting has changed too.
        assertEquals(1, ((Number) reply(202).map.get("IrLed")).intValue());
        assertEquals(Integer.valueOf(1), device.getSetting("IrLed"));

        sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_N);
        events.await(MessageBackBean.class, b -> b.getMethod() == 10003);
        assertEquals(0, device.getStreamMode());
    }

    @Test
    public void audioOnlyLiveHandsItsAudioOn() throws Exception {
        connect();
        SyrerixRtcEngine.instance().setAudioPacketListener(devId, events);
        sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_A);
        events.await(MessageBackBean.class, b -> b.getMethod() == 10002);
        events.awaitTrue(() -> events.g711.size() >= 3);
    }

    @Test
    public void liveStreamEndsAfter12SecondsWithoutData() throws Exception {
        connect();
        sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_A);
        events.await(MessageBackBean.class, b -> b.getMethod() == 10002);
        long lost = System.currentTimeMillis();
        standIn.stop(); // the relay is gone: nothing more comes on UDP
        // After 10.5 s no 10007 may have arrived yet, and the await below then waits up to 10 s
        // more.
        Thread.sleep(10500);
        assertFalse(events.events.stream().anyMatch(e -> e instanceof MessageBackBean && ((MessageBackBean<?>) e).getMethod() == 10007));
        MessageBackBean<?> error = events.await(MessageBackBean.class, b -> b.getMethod() == 10007);
        long after = System.currentTimeMillis() - lost;
        assertEquals(SyrerixRtcEngine.CODE_DEVICE_ERROR, error.getCode());
        // The bounds bracket the 12 s timeout: an error 12200 ms after the relay stopped passes,
        // while one at 11000 ms fails.
        assertTrue("timed out after " + after + " ms", after >= 11500 && after < 14000);
    }

    @Test
    public void sdCardAndPlaybackOverTheSdCardChannel() throws Exception {
        connect();
        List<String> onCard = device.getRecordingNames();
        String newest = onCard.get(onCard.size() - 1);
        String date = newest.substring(0, 8);

        // The SD-card channel must be up, as signalled by the playbackChannel marker, before the
        // card requests are sent.
        sdk.connectPlayback(devId);
        events.await(String.class, "playbackChannel"::equals);
        sdk.getSdcardMediaDateList(devId);
        JSONArray dates = new JSONArray(String.valueOf(reply(401).map.get("dates")));
        assertEquals(2, dates.length());
        assertTrue(dates.toString().contains(date));

        sdk.getSdcardMediaFileNameList(devId, date);
        DeviceEvents.Names names = events.await(DeviceEvents.Names.class, n -> true);
        assertEquals(date, names.date);
        List<String> expected = new ArrayList<>();
        for (String n : onCard) if (n.startsWith(date)) expected.add(0, n);
        assertEquals(expected, names.names);

        sdk.getSdcardMediaFileInfo(devId, newest);
        assertEquals(newest, reply(405).map.get("fileName"));
        byte[] file = device.getRecording(newest);
        // Null offsets are passed here, unlike the zeros used in AP mode, and the whole file must
        // still arrive.
        sdk.startSdcardMediaStream(devId, newest, null, null);
        reply(411);
        events.awaitTrue(() -> events.stream.size() == file.length);
        assertArrayEquals(file, events.stream.toByteArray());
        sdk.stopSdcardMediaStream(devId, newest);
        reply(409);

        sdk.deleteSdcardMediaFile(devId, newest);
        reply(413);
        assertFalse(device.getRecordingNames().contains(newest));
        // The playback channel is closed before stopRelay unregisters the device.
        sdk.disconnectPlayback(devId);
    }
}
