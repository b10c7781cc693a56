/*
 * Feeds packets straight into DeviceSession.dispatchApPacket, with no socket, and records as
 * strings what reaches the playback, live and gSensor listeners. Text packets carry JSON replies
 * keyed by code. Raw packets of type 8 carry a recording catalogue in pieces, announced first by a
 * 403 reply with its fileSize, and raw packets of type 10 carry g-sensor samples. setAudioMode and
 * setChannel are called only for the session state they leave, which later packets are judged
 * against.
 */
package com.syrerix.rtc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrerix.rtc.ISyrerixLiveListener;
import com.syrerix.rtc.ISyrerixPlaybackListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules DeviceSession applies to what the device sends in AP mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceSessionRulesTest {
    /**
     * The expected names read each set bit of minBin as a minute of that hour: 5 is bits 0 and 2,
     * giving 09:00 and 09:02; 1073741825 is bits 0 and 30, giving 10:00 and 10:30. The third
     * option, beyond hNumb 2, and the older 20231231 catalogue are expected not to appear.
     */
    private static final String CATALOGUE = "<video><catalogue date=\"20240102\" hNumb=\"2\">"
            + "<option hours=\"9\" minBin=\"5\"/><option hours=\"10\" minBin=\"1073741825\"/>"
            + "<option hours=\"10\" minBin=\"2\"/></catalogue>"
            + "<catalogue date=\"20231231\" hNumb=\"1\"><option hours=\"23\" minBin=\"1\"/></catalogue></video>";

    private DeviceSession session;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        session = new DeviceSession("127.0.0.1", "user", "token");
        session.tag = "DEV1";
        session.playbackListener = new ISyrerixPlaybackListener() {
            public void onDevicePlaybackMediaStreamData(String did, byte[] data, short fileSeq) { }
            public void onDevicePlaybackMessage(Map<String, Object> msg, String did) { events.add("message " + msg.get("code")); }
            public void onDevicePlaybackError(int errorCode) { events.add("error " + errorCode); }
            public void onDevicePlaybackFileNameList(String did, List<String> names) { events.add(did + " " + names); }
        };
        session.liveListener = new ISyrerixLiveListener() {
            public void onLiveStreamStart(String did) { events.add("start " + did); }
            public void onLiveStreamStop(String did) { events.add("stop " + did); }
            public void onDeviceMessage(Map<String, Object> msg, String did) { events.add("device " + msg.get("code") + " " + did); }
            public void onDeviceAddress(String address) { }
            public void onError(int errorCode) { }
            public void onDevicePlaybackChannelRegister() { }
            public void onDevicePlaybackPhotoData(int picId, String data, String did) { }
        };
    }

    @After
    public void tearDown() {
        // The session's AP channel holds a Netty event loop group even though nothing connects
        // here; shutting it down keeps its threads from outliving the test.
        session.apChannel.eventLoopGroup.shutdownGracefully();
    }

    private void text(String json) {
        // A text packet with no device id.
        DeviceSession.dispatchApPacket(session, SyrerixProtocol.createText(json, null));
    }

    private void chunk(byte[] data, int from, int to) {
        // Wraps bytes from..to-1 as a raw packet of type 8, the type the catalogue arrives in.
        DeviceSession.dispatchApPacket(session, SyrerixProtocol.createRaw(Arrays.copyOfRange(data, from, to), "", 0, (short) 8));
    }

    @Test
    public void catalogueInPiecesGivesTheNewestDatesNamesNewestFirst() {
        byte[] xml = CATALOGUE.getBytes(StandardCharsets.UTF_8);
        session.setAudioMode(20240102, "DEV1");
        // The 403 reply announces the catalogue's byte length; chunks are expected to be buffered
        // until that many bytes have come.
        text("{\"code\":403,\"status\":200,\"date\":20240102,\"fileSize\":" + xml.length + "}");
        chunk(xml, 0, 40);
        chunk(xml, 40, 100);
        // After 100 of the bytes nothing is reported yet.
        assertEquals(0, events.size());
        chunk(xml, 100, xml.length);
        // One callback, keyed by the date, with the names newest first.
        assertEquals(Arrays.asList("20240102 [202401021030, 202401021000, 202401020902, 202401020900]"), events);
    }

    @Test
    public void catalogueErrorsAreReportedAsError13() {
        // Three failures are each expected to give error 13: a 403 with status 500, XML of the
        // announced length that is malformed, and XML cut off mid-tag whose length still matches
        // fileSize.
        text("{\"code\":403,\"status\":500}");
        byte[] bad = "<video></catalogue></video>".getBytes(StandardCharsets.UTF_8);
        text("{\"code\":403,\"status\":200,\"date\":20240102,\"fileSize\":" + bad.length + "}");
        chunk(bad, 0, bad.length);
        byte[] broken = "<video><catalogue".getBytes(StandardCharsets.UTF_8);
        session.setAudioMode(20240102, "DEV1");
        text("{\"code\":403,\"status\":200,\"date\":20240102,\"fileSize\":" + broken.length + "}");
        chunk(broken, 0, broken.length);
        assertEquals(Arrays.asList("error 13", "error 13", "error 13"), events);
    }

    @Test
    public void repliesAndDeviceEventsGoToTheirListeners() {
        // The 405 reply goes to the playback listener; content code 3 starts the stream and 202
        // goes to onDeviceMessage with its devTarget.
        text("{\"code\":405,\"status\":200,\"fileName\":\"202401020900\"}");
        text("{\"code\":502,\"content\":{\"code\":3,\"devTarget\":\"DEV1\"}}");
        text("{\"code\":502,\"content\":{\"code\":202,\"IrLed\":1,\"devTarget\":\"DEV1\"}}");
        // Of content codes 0 and 1, only one stop is expected between them.
        text("{\"code\":502,\"content\":{\"code\":0,\"devTarget\":\"DEV1\"}}");
        text("{\"code\":502,\"content\":{\"code\":1,\"devTarget\":\"DEV1\"}}");
        // An unknown code and non-JSON text are expected to pass without an event or an exception.
        text("{\"code\":399}");
        text("not json");
        assertEquals(Arrays.asList("message 405", "start DEV1", "device 202 DEV1", "stop DEV1"), events);
    }

    @Test
    public void gSensorHeadingFollowsTheEndoscopeFlip() {
        // A one-element array lets the lambda write the heading back.
        final double[] angle = new double[1];
        session.gSensorListener = (x, y, z, a) -> angle[0] = a;
        // Pairs of bytes, low byte first. The expected -90 is 270 degrees brought into the range
        // -180 to 180.
        byte[] sample = {5, 0, 1, 0, 0, 0}; // x 5, y 1, z 0: atan2(1, 0) + pi = 270 degrees
        DeviceSession.dispatchApPacket(session, SyrerixProtocol.createRaw(sample, "", 0, (short) 10));
        assertEquals(-90.0, angle[0], 1e-9);
        // After setChannel(0) the heading's sign is flipped to 90; setChannel(4) restores -90.
        session.setChannel(0);
        DeviceSession.dispatchApPacket(session, SyrerixProtocol.createRaw(sample, "", 0, (short) 10));
        assertEquals(90.0, angle[0], 1e-9);
        session.setChannel(4);
        DeviceSession.dispatchApPacket(session, SyrerixProtocol.createRaw(sample, "", 0, (short) 10));
        assertEquals(-90.0, angle[0], 1e-9);
        // These packets must leave the shared static videoListener unset.
        assertNull(SyrerixDeviceBase.videoListener);
    }
}
