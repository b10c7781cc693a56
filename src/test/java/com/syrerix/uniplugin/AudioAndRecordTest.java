/*
 * Checks that each of the two audio modules both plays what the device sends and sends microphone
 * audio to the device, and that the video component's live frames reach what the recording module
 * writes. Before each test the microphone gets a fake source that fills buffers with a nonzero
 * ramp, every AudioTrack write is copied into played, and connect() registers and connects the
 * device; after each test both hooks are removed. The audio tests pass once the device has
 * received G.711 frames and enough audible buffers have been played.
 */
package com.syrerix.uniplugin;

import static com.syrerix.uniplugin.PluginExample.js;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.rtc.SyrerixRtcEngine;

import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Talk and listen through the two audio modules, and the live view of SyrerixVideoComponent
 * recorded by SyrerixMediaRecordModule, against the device stand-in.
 */
public class AudioAndRecordTest extends OnDevice {
    /**
     * A copy-on-write list, so the predicates passed to await can stream over it while the speaker
     * listener keeps appending buffers.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    /**
     * Clones each buffer so the stored copy stays as written even if the writer reuses its array.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data.clone());

    @Before
    public void phoneAudio() throws Exception {
        // Granted before the modules start, so a recording permission check in Robolectric passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Pacing each read by 20 ms makes the fake microphone deliver data at a steady
                // rate instead of as fast as it is polled.
                SystemClock.sleep(20);
                // Sets only the odd byte of each 16-bit pair, which is the high byte of a
                // little-endian sample: i=0 gives -32, i=2 gives -30, up to i=62 giving 30, then
                // it wraps. The loop stops before a trailing odd byte, so it never writes past
                // size.
                for (int i = 0; i + 1 < size; i += 2) buf[off + i + 1] = (byte) (i % 64 - 32);
                // Reports the whole requested size as read on every call.
                return size;
            }
        });
        // Registered before connect() so no played buffer is missed.
        ShadowAudioTrack.addAudioDataListener(speaker);
        connect();
    }

    @After
    public void phoneAudioOff() {
        // Both hooks are static, so they are removed here to keep them out of the next test.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    /**
     * One parameter object serves open, startPlay and startRecord: G.711 at 8000 Hz, mono, 16 bits
     * for both sides, giving keys such as audioPlayType and audioRecordSampleRate.
     */
    private static JSONObject g711(String devId) {
        JSONObject o = js("devId", devId, "audioPlayEnable", true, "audioRecordEnable", true);
        for (String side : new String[]{"Play", "Record"}) {
            o.put("audio" + side + "Type", SyrerixRtcEngine.AUDIO_FRAME_TYPE_G711);
            o.put("audio" + side + "SampleRate", 8000);
            o.put("audio" + side + "Channel", 1);
            o.put("audio" + side + "Bits", 16);
        }
        return o;
    }

    /**
     * A buffer counts as audible if any byte is nonzero; an empty or all-zero buffer counts as
     * silence.
     */
    private static boolean audible(byte[] pcm) {
        for (byte b : pcm) if (b != 0) return true;
        return false;
    }

    /**
     * Polls every 20 ms for up to 10 s and fails with an assertion after the deadline, since
     * neither played nor the device counters notify anyone when they change.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void naxAudioModuleTalksAndListens() throws Exception {
        NaxAudioModule audio = new NaxAudioModule();
        audio.mUniSDKInstance = page;
        audio.open(g711(devId));
        liveStream(SyrerixRtcEngine.LIVE_MEDIA_TYPE_A);
        // Expects something to reach the speaker once the module is open and audio-only live mode
        // is set, before startPlay is called.
        await(() -> !played.isEmpty());
        audio.startPlay(g711(devId));
        audio.startRecord(g711(devId));
        // Both directions must work: at least two G.711 frames received by the device for the talk
        // path, and at least two played buffers with a nonzero byte for the listen path.
        await(() -> device.getG711FramesReceived() >= 2 && played.stream().filter(AudioAndRecordTest::audible).count() >= 2);
        // Stops in reverse order of starting, then closes.
        audio.stopRecord();
        audio.stopPlay();
        audio.close();
    }

    @Test
    public void syrerixAudioModuleTalksAndListens() throws Exception {
        SyrerixAudioModule audio = new SyrerixAudioModule();
        audio.mUniSDKInstance = page;
        audio.open(g711(devId));
        liveStream(SyrerixRtcEngine.LIVE_MEDIA_TYPE_A);
        // Unlike the Nax test, play and record start right away, with no wait for audio first.
        audio.startPlay(g711(devId));
        audio.startRecord(g711(devId));
        await(() -> device.getG711FramesReceived() >= 2 && played.stream().filter(AudioAndRecordTest::audible).count() >= 2);
        audio.stopRecord();
        audio.stopPlay();
        audio.close();
    }

    @Test
    public void syrerixVideoComponentShowsWhatTheRecordModuleRecords() throws Exception {
        SyrerixVideoComponent video = new SyrerixVideoComponent(page, new AbsVContainer(), tag("videoType", "100"));
        // The host view is created before setDisplay, as the host would do.
        video.getHostView();
        video.setDisplay(js("devId", devId), js);
        SyrerixMediaRecordModule recorder = new SyrerixMediaRecordModule();
        recorder.mUniSDKInstance = page;
        File dir = new File(app.getFilesDir(), "live");
        // The recorder is opened with the same audio format as the device (8000 Hz, mono, 16 bits)
        // and 640x480 video at 10 fps.
        recorder.openRecordHandle(js("path", dir.getPath(), "audioChannel", 1, "audioSampleRate", 8000, "audioBits", 16,
                "videoWidth", 640, "videoHeight", 480, "videoFps", 10));
        // the recorder opens its file 10 ms later, on Android's clock
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
        // A real-time pause after the Android clock moves, so work on other threads can act before
        // frames arrive.
        Thread.sleep(100);
        liveStream(SyrerixRtcEngine.LIVE_MEDIA_TYPE_V);
        // At least three frames are shown before live mode is switched off with LIVE_MEDIA_TYPE_N
        // and the recorder closed.
        js.await(o -> js.count(e -> "onVideoFrame".equals(e.getString("event"))) >= 3);
        liveStream(SyrerixRtcEngine.LIVE_MEDIA_TYPE_N);
        recorder.closeRecordHandle(js);
        JSONObject done = js.last();
        // The close reply is the last one the page received, and code 0 means success.
        assertEquals(0, done.getIntValue("code"));
        byte[] thumbnail = Base64.decode(done.getString("thumbnail"), Base64.DEFAULT);
        // The thumbnail must be byte-for-byte one of the frames the device sent.
        assertTrue(device.getLiveFrames().stream().anyMatch(f -> Arrays.equals(f, thumbnail)));
        File recorded = new File(dir, done.getString("fileName") + done.getString("fileExtension"));
        // Waits until the file is at least as long as the thumbnail, then requires the file to
        // begin with exactly those bytes.
        await(() -> recorded.length() >= thumbnail.length);
        assertArrayEquals(thumbnail, Arrays.copyOf(Files.readAllBytes(recorded.toPath()), thumbnail.length));
    }
}
