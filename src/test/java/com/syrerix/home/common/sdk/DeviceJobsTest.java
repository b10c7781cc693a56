/*
 * Runs the device SDK's jobs in access-point mode against a DeviceStandIn on the loopback address.
 * startDevice gives each test a fresh device with its own id and starts it, then points the static
 * AP host and port at it before any SDK call and registers the DeviceEvents collector on EventBus.
 * connect registers the device, sets the listeners and opens the connection. Each test then issues
 * commands, awaits the replies by message code or bean method, and compares them with the state
 * the device recorded. stopDevice undoes the registration and the listeners, because the engine
 * instance and EventBus outlive a single test.
 */
package com.syrerix.home.common.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.SyrerixMediaRecorder;
import com.syrerix.audio.G711Codec;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.MessageBackBean;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.standin.device.DeviceStandIn;
import com.syrerix.standin.device.StandInDevice;
import com.syrerix.video.SyrerixLiveStreamView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device SDK's jobs as the screens call them (SyrerixSdkUtil, the rtc engine, NaxPlayer), in AP
 * mode against the device stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceJobsTest {
    /**
     * The counter is static so ids stay distinct across tests in one run, even when two nanoTime
     * values share their last five digits.
     */
    private static final AtomicInteger IDS = new AtomicInteger();

    private DeviceStandIn standIn;
    private StandInDevice device;
    private String devId;
    private final SyrerixSdkUtil sdk = new SyrerixSdkUtil();
    private final DeviceEvents events = new DeviceEvents();

    @Before
    public void startDevice() throws Exception {
        standIn = new DeviceStandIn("127.0.0.1", 0, -1, 0);
        device = standIn.device();
        // For example, a nanoTime ending in 12345 and a counter of 3 give the id T123453.
        devId = "T" + System.nanoTime() % 100000 + IDS.incrementAndGet();
        device.setDevId(devId);
        // A short ping interval lets the pong check in registersConnectsAndDisconnectsInApMode
        // finish well inside the 10 s wait.
        standIn.setPingMillis(300);
        standIn.start();
        // The SDK calls below read these statics, and the port is only known once standIn has
        // started, so this must follow start.
        SyrerixSdkUtil.DEVICE_AP_HOST = "127.0.0.1";
        SyrerixSdkUtil.DEVICE_AP_PORT = standIn.getApPort();
        EventBus.getDefault().register(events);
    }

    @After
    public void stopDevice() {
        // The default EventBus outlives the test, so the collector is removed first; otherwise it
        // would keep gathering events for a finished test.
        EventBus.getDefault().unregister(events);
        // the engine keeps one video listener for all devices: leave none behind
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, null);
        // The SDK forgets the device before the device's server stops.
        sdk.unregisterDevice(devId);
        standIn.stop();
    }

    /** Register, listen and connect as the AP screen does; returns once the time sync is answered. */
    private void connect() throws Exception {
        Map<String, Object> info = new HashMap<>();
        info.put("p2p", 0);
        // A first argument of true selects AP mode, with the AP host passed where a user id would
        // go, and 0 means success.
        assertEquals(0, sdk.registerDevice(true, SyrerixSdkUtil.DEVICE_AP_HOST, "", devId, "", "", info));
        // Both listeners are set before openConnection so the earliest replies, including the one
        // connect waits for, reach the collector.
        assertEquals(0, sdk.setDeviceMessageCallback(devId, events));
        SyrerixRtcEngine.instance().setPlaybackListener(devId, events);
        assertEquals(0, sdk.openConnection(devId, SyrerixSdkUtil.DEVICE_AP_HOST, SyrerixSdkUtil.DEVICE_AP_PORT, 0, 0f));
        events.await(DeviceEvents.Message.class, m -> m.code() == 4);
    }

    /**
     * Returns the first Message with that code seen since the test began, so asking twice for the
     * same code yields the same message.
     */
    private DeviceEvents.Message reply(int code) throws InterruptedException {
        return events.await(DeviceEvents.Message.class, m -> m.code() == code);
    }

    @Test
    public void findsTheDeviceAtItsAccessPointAndOnTheLan() throws Exception {
        // Discovery answers on EventBus with event_device_found, and msg_id 0 marks a reply whose
        // obj is a JSON string.
        sdk.startDiscovery(SyrerixSdkUtil.DEVICE_AP_HOST, SyrerixSdkUtil.DEVICE_AP_PORT);
        AnyEventType<?> found = events.await(AnyEventType.class, e -> "event_device_found".equals(e.getCmd()));
        assertEquals(0, found.getMsg_id());
        org.json.JSONObject json = new org.json.JSONObject((String) found.getObj());
        assertEquals(devId, json.getString("devId"));
        assertEquals("Feeder", json.getString("devName"));
        assertEquals("640", json.getString("camPixelX"));
        assertEquals("480", json.getString("camPixelY"));
        // Exactly one probe reached the device.
        assertEquals(1, standIn.getCount("probe"));
        sdk.stopDiscovery();
        int closed;
        // Binding port 0 and then closing the socket yields a local port with no listener, so
        // discovery there must end with msg_id -1.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        sdk.startDiscovery("127.0.0.1", closed);
        events.await(AnyEventType.class, e -> "event_device_found".equals(e.getCmd()) && e.getMsg_id() == -1);
        sdk.stopDiscovery();

        // A second device with its own server broadcasts its presence every 200 ms under the same
        // id.
        DeviceStandIn lan = new DeviceStandIn("127.0.0.1", 0, -1, 11400);
        lan.device().setDevId(devId);
        lan.setBroadcastMillis(200);
        // The broadcast receiver is set up before the device starts, so no broadcast is sent
        // before anyone listens.
        sdk.registerDeviceBroadcast();
        lan.start();
        try {
            AnyEventType<?> seen = events.await(AnyEventType.class, e -> "DeviceBroadcastEvent".equals(e.getCmd()));
            // Broadcasts arrive as a fastjson JSONObject, unlike the string that discovery
            // delivers.
            JSONObject broadcast = (JSONObject) seen.getObj();
            assertEquals(devId, broadcast.getString("devId"));
            assertEquals(lan.getApPort(), broadcast.getIntValue("port"));
        } finally {
            // This runs in finally so the receiver and the second device stop even when an
            // assertion fails.
            sdk.unregisterDeviceBroadcast();
            lan.stop();
        }
    }

    @Test
    public void registersConnectsAndDisconnectsInApMode() throws Exception {
        // Taken in whole seconds before connecting, as the lower bound for the time the app sends.
        long before = System.currentTimeMillis() / 1000;
        connect();
        assertEquals(1, standIn.getCount("liveStart"));
        assertEquals(1, standIn.getCount("login"));
        // The device is sent local time, not UTC, so the zone's offset in seconds is added. For
        // example, UTC+8 adds 28800, so the timer must lie between before+28800 and before+28805,
        // with the 5 s covering the connect.
        long offset = java.util.TimeZone.getDefault().getOffset(before * 1000) / 1000;
        assertTrue(device.getLastUnixTimer() >= before + offset && device.getLastUnixTimer() <= before + offset + 5);
        assertEquals(SyrerixRtcEngine.P2P_MODE_AP, SyrerixRtcEngine.instance().getDeviceP2pMode(devId));
        // This is polled because DeviceStandIn's counters wake nothing in the collector.
        events.awaitTrue(() -> standIn.getCount("pong") > 0);

        assertEquals(0, sdk.closeConnection(devId));
        // Closing is checked from the device side: its AP connection count falls to zero.
        events.awaitTrue(() -> standIn.getApConnections() == 0);
        // An empty device id is refused with -1.
        assertEquals(-1, sdk.closeConnection(""));
    }

    @Test
    public void liveStreamBringsFramesAndAudio() throws Exception {
        connect();
        SyrerixLiveStreamView view = new SyrerixLiveStreamView(RuntimeEnvironment.getApplication());
        List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        view.setVideoFrameCallback(frames::add);
        view.setDisplayListener(devId);
        SyrerixRtcEngine.instance().setAudioPacketListener(devId, events);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        SyrerixMediaRecorder recorder = SyrerixMediaRecorder.instance();
        // Recording starts before the stream so the first live frame lands at the start of the
        // file.
        recorder.startRecord(dir.getPath(), 1, 8000, 16, 10, 640, 480, 10);
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        Thread.sleep(100);
        sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_AV);
        // Method 10002 for this device acknowledges the stream start, and switching to
        // LIVE_MEDIA_TYPE_N later is acknowledged with 10003.
        events.await(MessageBackBean.class, b -> b.getMethod() == 10002 && devId.equals(b.getDevId()));
        events.awaitTrue(() -> frames.size() >= 2 && events.g711.size() >= 2);
        recorder.stopRecord();
        File recorded = new File(dir, recorder.getFileName() + recorder.getFileExtension());
        byte[] firstFrame = frames.get(0);
        // The file may lag behind the callbacks, so this waits until it holds at least the first
        // frame's bytes.
        events.awaitTrue(() -> recorded.length() >= firstFrame.length);
        // The recording begins with the first frame byte for byte, and the thumbnail is that same
        // frame in Base64.
        assertArrayEquals(firstFrame, java.util.Arrays.copyOf(Files.readAllBytes(recorded.toPath()), firstFrame.length));
        assertArrayEquals(firstFrame, android.util.Base64.decode(recorder.getThumbnailBase64(), android.util.Base64.DEFAULT));
        // The second delivered frame must equal one the device sent, unchanged.
        assertTrue(device.getLiveFrames().stream().anyMatch(f -> java.util.Arrays.equals(f, frames.get(1))));
        // Decoding 640 A-law bytes gives 1280 PCM bytes, which is 640 16-bit samples, so each
        // packet holds 640 samples.
        assertEquals(640, G711Codec.G711aDecoder(events.g711.get(1), 0, 640).length / 2);
        assertTrue(sdk.getDeviceBps(devId) > 0);

        sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_N);
        events.await(MessageBackBean.class, b -> b.getMethod() == 10003);
        assertEquals(0, device.getStreamMode());
    }

    @Test
    public void talkAndListenThroughTheAudioGraph() throws Exception {
        connect();
        Application app = RuntimeEnvironment.getApplication();
        // Granted so that the app is allowed to record from the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Each read of the fake microphone takes 20 ms.
                SystemClock.sleep(20);
                // Only the odd bytes are written, which are the high bytes of little-endian 16-bit
                // samples, with i % 64 - 32. For example, i=0 gives -32, i=2 gives -30, and i=64
                // starts again at -32, so the buffer is never all zero.
                for (int i = 0; i + 1 < size; i += 2) buf[off + i + 1] = (byte) (i % 64 - 32);
                return size;
            }
        });
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // data is cloned so that later reuse of the written array cannot change what was recorded.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data.clone());
        ShadowAudioTrack.addAudioDataListener(speaker);
        Map<String, Object> info = new HashMap<>();
        // Play and send get the same settings: G.711 at 8000 Hz, mono, 16 bits.
        for (String side : new String[]{"play", "send"}) {
            info.put("is_audio_" + side + "_enable", true);
            info.put("audio_" + side + "_type", SyrerixRtcEngine.AUDIO_FRAME_TYPE_G711);
            info.put("audio_" + side + "_sample_rate", 8000);
            info.put("audio_" + side + "_channel", 1);
            info.put("audio_" + side + "_bits", 16);
        }
        NaxAudioUtil audio = new NaxAudioUtil();
        try {
            audio.open(info, devId, app);
            sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_A);
            events.awaitTrue(() -> !played.isEmpty());
            // Before startPlay, only silent, all-zero buffers reach the speaker.
            assertTrue(played.stream().noneMatch(DeviceJobsTest::audible));
            audio.startPlay(info);
            audio.startRecord(devId);
            // Both directions must work: the device has received two microphone frames, and the
            // speaker has played two buffers that are not silent.
            events.awaitTrue(() -> device.getG711FramesReceived() >= 2
                    && played.stream().filter(DeviceJobsTest::audible).count() >= 2);
            // The device receives only whole 640-byte frames.
            assertEquals(0, device.getAudioBytesReceived() % 640);
            // One 640-byte G.711 frame decodes to 1280 bytes of 16-bit PCM.
            assertEquals(1280, played.stream().filter(DeviceJobsTest::audible).findFirst().get().length);
        } finally {
            // The shadow listener and source are static, so they are removed in finally to leave
            // later tests with default audio.
            audio.stopRecord();
            audio.close();
            ShadowAudioTrack.removeAudioDataListener(speaker);
            ShadowAudioRecord.clearSource();
        }

        // With the audio graph closed, one PCM frame and one AAC frame are sent directly. Only the
        // PCM frame is counted, so the count must reach exactly 1.
        SyrerixRtcEngine.instance().sendLiveRecord(new byte[1280], devId, SyrerixRtcEngine.AUDIO_FRAME_TYPE_PCM);
        SyrerixRtcEngine.instance().sendLiveRecord(new byte[1280], devId, SyrerixRtcEngine.AUDIO_FRAME_TYPE_AAC);
        events.awaitTrue(() -> device.getPcmFramesReceived() == 1);
    }

    /**
     * Any non-zero byte makes the buffer audible, and a buffer of all zeros is silence.
     */
    private static boolean audible(byte[] pcm) {
        for (byte b : pcm) if (b != 0) return true;
        return false;
    }

    @Test
    public void deviceSettingsReachTheDevice() throws Exception {
        connect();
        SyrerixRtcEngine engine = SyrerixRtcEngine.instance();
        sdk.setDeviceVideoGrade(devId, 2);
        sdk.setDeviceIrLed(devId, 1);
        engine.setDeviceInstLed(0, devId);
        sdk.setDeviceVideoMirrorFlip(devId, 1);
        JSONObject camera = new JSONObject();
        camera.put("devId", devId);
        camera.put("camId", 1);
        sdk.setDeviceSwitchCamera(camera);
        sdk.setDevicePtzStatus(devId, SyrerixRtcEngine.PTZ_STATUS_VERTICAL_DOWN);
        sdk.setDeviceRf433MStatus(devId, SyrerixRtcEngine.RF_433M_STATUS_PAIR);
        sdk.setDeviceLedEI(devId, 1);
        engine.setDeviceSdcardRecordMode(1, devId);
        engine.setDeviceSdcardActionDetectStatus(1, devId);
        engine.setDeviceSdcardActionDetectGrade(3, devId);
        // A five-character password is refused with -2, while the twelve-character one is accepted
        // with 0.
        assertEquals(-2, sdk.setDeviceApPwd(devId, "short"));
        assertEquals(0, sdk.setDeviceApPwd(devId, "newpassword1"));
        engine.setDeviceWifiNotBindUser("HomeNet", "wifipass", devId);
        engine.setDeviceWifiScan(devId);
        engine.setDeviceApMode(devId);
        // A raw 502 message carries an inner 298 request for this device, and its answer is read
        // below with reply(298).
        assertEquals(0, sdk.sendDeviceMessage(devId, "{\"code\":502,\"content\":{\"code\":298,\"devTarget\":\"" + devId + "\"}}"));
        JSONObject id = new JSONObject();
        id.put("devId", devId);
        sdk.getDeviceBattery(id);
        sdk.getDeviceSdcardStatus(devId);

        // The replies are read only after all commands were sent; reply scans everything
        // collected, so their arrival order does not matter.
        assertEquals(Integer.valueOf(2), reply(201).map.get("speedGrade"));
        reply(208);
        assertEquals(2, ((Number) reply(298).map.get("speedGrade")).intValue());
        assertEquals(80, ((Number) reply(223).map.get("battery")).intValue());
        reply(218);
        Map<String, Integer> s = device.getSettings();
        assertEquals(Integer.valueOf(1), s.get("IrLed"));
        assertEquals(Integer.valueOf(0), s.get("instLed"));
        assertEquals(Integer.valueOf(1), s.get("mirrorFlip"));
        assertEquals(Integer.valueOf(1), s.get("camId"));
        assertEquals(Integer.valueOf(4), s.get("motorState"));
        assertEquals(Integer.valueOf(3), s.get("setRf433Dev"));
        assertEquals(Integer.valueOf(1), s.get("ledEI"));
        assertEquals(Integer.valueOf(1), s.get("sdMoveMode"));
        assertEquals(Integer.valueOf(1), s.get("moveAlert"));
        assertEquals(Integer.valueOf(3), s.get("moveGrade"));
        assertEquals("newpassword1", device.getApPwd());
        assertEquals("HomeNet", device.getWifiSsid());
        // No live stream was requested, so the stream mode is still 0.
        assertEquals(0, device.getStreamMode());

        sdk.setDeviceSdcardFormat(devId);
        reply(207);
        // Formatting leaves the card with no recordings.
        assertTrue(device.getRecordingNames().isEmpty());
        JSONObject off = new JSONObject();
        off.put("devId", devId);
        sdk.setDevicePowerOff(off);
        reply(224);
        // Powering off ends the AP connection and leaves the device offline.
        events.awaitTrue(() -> standIn.getApConnections() == 0);
        assertTrue(!device.isOnline());
    }

    @Test
    public void sdCardListsPlaysBackAndDeletes() throws Exception {
        connect();
        List<String> onCard = device.getRecordingNames();
        // The last recording on the card is used, and its date is the first eight characters of
        // its name, for example 20250102 from 202501021030.
        String newest = onCard.get(onCard.size() - 1);
        String date = newest.substring(0, 8);

        sdk.getSdcardMediaDateList(devId);
        JSONArray dates = new JSONArray(String.valueOf(reply(401).map.get("dates")));
        // The card holds recordings from exactly two dates.
        assertEquals(2, dates.length());
        assertTrue(dates.toString().contains(date));

        sdk.getSdcardMediaFileNameList(devId, date);
        DeviceEvents.Names names = events.await(DeviceEvents.Names.class, n -> true);
        assertEquals(date, names.date);
        List<String> expected = new ArrayList<>();
        // The names for the date come back reversed, because add(0, …) prepends: card order A, B
        // is expected back as B, A.
        for (String n : onCard) if (n.startsWith(date)) expected.add(0, n);
        assertEquals(expected, names.names);

        sdk.getSdcardMediaFileInfo(devId, newest);
        assertEquals(newest, reply(405).map.get("fileName"));
        byte[] file = device.getRecording(newest);
        // Streaming starts from the beginning, and the bytes gather in events.stream until they
        // match the file's length exactly.
        sdk.startSdcardMediaStream(devId, newest, 0, 0);
        reply(411);
        events.awaitTrue(() -> events.stream.size() == file.length);
        assertArrayEquals(file, events.stream.toByteArray());
        sdk.stopSdcardMediaStream(devId, newest);
        reply(409);

        sdk.getSdcardAlbumInfo(devId);
        // The card's album has two pages.
        assertEquals(2, ((Number) reply(415).map.get("albumPageNum")).intValue());
        SyrerixRtcEngine.instance().getDeviceSdcardAlbumPictures(devId, 1);
        reply(417);
        int first = device.getAlbumPictureIds().get(0);
        JSONObject pic = new JSONObject();
        pic.put("devId", devId);
        pic.put("pageId", 1);
        pic.put("picId", first);
        // A return of 0 means the delete request went out; the 421 reply then confirms it, and the
        // picture id is gone from the device.
        assertEquals(0, sdk.delSdcardAlbumSinglePicture(pic));
        reply(421);
        assertTrue(!device.getAlbumPictureIds().contains(first));

        // Deleting the file is confirmed by 413 and removes it from the device's list.
        sdk.deleteSdcardMediaFile(devId, newest);
        reply(413);
        assertTrue(!device.getRecordingNames().contains(newest));
    }

    @Test
    public void recordsTheLiveStreamAndDownloadsAFileToMp4() throws Exception {
        connect();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        // mkdirs returns false when the folder already exists, so isDirectory accepts that case.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        NaxPlayer player = NaxPlayer.getInstance();
        File live = new File(dir, "live.mp4");
        player.startMux(live.getPath(), null, 10, 1.0, 640, 480, 10, 0, 0, 1.0, false);
        // The player now receives the live video packets, and stopDevice clears this listener.
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, player);
        sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_V);
        events.awaitTrue(() -> device.getVideoFramesSent() >= 3);
        sdk.setLiveStreamMode(devId, SyrerixRtcEngine.LIVE_MEDIA_TYPE_N);
        events.await(MessageBackBean.class, b -> b.getMethod() == 10003);
        // This gives packets still in flight time to reach the muxer before it is closed.
        Thread.sleep(300);
        player.stopMux();
        byte[] recorded = Files.readAllBytes(live.toPath());
        byte[] firstFrame = device.getLiveFrames().get(0);
        assertTrue(recorded.length >= firstFrame.length);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the output starts with a raw MJPEG
        // frame.
        assertEquals((byte) 0xFF, recorded[0]);
        assertEquals((byte) 0xD8, recorded[1]);

        String name = device.getRecordingNames().get(0);
        byte[] file = device.getRecording(name);
        sdk.getSdcardMediaFileInfo(devId, name);
        // The size from the 405 reply is the total the download must reach.
        int size = ((Number) reply(405).map.get("fileSize")).intValue();
        List<long[]> progress = Collections.synchronizedList(new ArrayList<>());
        player.openAviRecordFile(dir.getPath(), name, size, (fileName, offset, total) -> progress.add(new long[]{offset, total}));
        // A separate collector replaces the playback listener, so the streamed bytes go into the
        // AVI file instead of events.stream.
        SyrerixRtcEngine.instance().setPlaybackListener(devId, new DeviceEvents() {
            @Override
            public void onDevicePlaybackMediaStreamData(String did, byte[] data, short fileSeq) {
                player.writeAviRecordData(data);
            }
        });
        sdk.startSdcardMediaStream(devId, name, 0, 0);
        // The download is done once the latest progress entry's offset equals the whole size.
        events.awaitTrue(() -> !progress.isEmpty() && progress.get(progress.size() - 1)[0] == size);
        player.closeAviRecordFile();
        File avi = new File(dir, name + NaxPlayer.AVI_FILE_SUFFIX);
        File mp4 = new File(dir, name + NaxPlayer.MP4_FILE_SUFFIX);
        // Both the AVI file and the transcoded MP4 must be byte-identical to the device's
        // recording.
        assertArrayEquals(file, Files.readAllBytes(avi.toPath()));
        assertEquals(0, player.startTranscoding(avi.getPath(), mp4.getPath(), 0));
        assertArrayEquals(file, Files.readAllBytes(mp4.toPath()));
    }
}
