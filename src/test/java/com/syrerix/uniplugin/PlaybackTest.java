/*
 * Plays and downloads SD-card recordings from the DeviceStandIn through the plug-in. Before each
 * test the MediaPlayer shadow reports every source as 60 s long with no preparation delay, the
 * device is connected, and the first recording's name and bytes are picked. Playback tests require
 * the fifo_avi file in the app's data directory to end up equal to the recording. Download tests
 * require the .avi and the transcoded output to equal it and the .avi to be gone after
 * transcoding, or, outside AP mode with another file sequence, nothing to be written at all.
 */
package com.syrerix.uniplugin;

import static com.syrerix.uniplugin.PluginExample.js;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * SD-card recordings through the plug-in: played into the playback components' FIFO, and
 * downloaded to AVI and turned into MP4 by NaxMediaRecordModule.
 */
public class PlaybackTest extends OnDevice {
    /**
     * The recording under test and its exact bytes as the device holds them.
     */
    private String name;
    private byte[] file;

    @Before
    public void pickRecording() throws Exception {
        // MediaInfo(60000, 0) means a 60000 ms duration and no preparation delay, so the player
        // can be prepared without the media being real.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        connect();
        name = device.getRecordingNames().get(0);
        file = device.getRecording(name);
    }

    /**
     * Reads the whole FIFO file each time; Files.readAllBytes throws if it does not exist yet.
     */
    private byte[] fifo() throws Exception {
        return Files.readAllBytes(new File(app.getApplicationInfo().dataDir, "fifo_avi").toPath());
    }

    /**
     * Polls until the FIFO is at least as long as the recording or 10 s pass; it does not fail by
     * itself, so a short file is caught by the assertArrayEquals that follows.
     */
    private void awaitFifo() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (fifo().length < file.length && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    @Test
    public void naxMediaComponentPlaysARecordingFromTheFifo() throws Exception {
        // tag() with no extra attributes carries only the params naming this device.
        NaxMediaComponent player = new NaxMediaComponent(page, new AbsVContainer(), tag());
        player.getHostView();
        player.setDeviceMessageCallback(js("devId", devId), js);
        player.reset(js("isApMode", true), js);
        // Reset in AP mode replies with a fixed success message.
        assertEquals("player reset success", js.last().getString("msg"));
        sdk.getSdcardMediaFileInfo(js("devId", devId, "fileName", name));
        JSONObject info = js.await(o -> o.getIntValue("method") == 20003 && o.getIntValue("code") == 405);
        // The file info reply must carry the recording's exact size.
        assertEquals(file.length, info.getIntValue("fileSize"));
        sdk.startSdcardMediaStream(js("devId", devId, "fileName", name));
        awaitFifo();
        assertArrayEquals(file, fifo());
        // Runs work posted to the main looper so the player's events reach the page before
        // onPlayerSeek is awaited.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        js.event("onPlayerSeek");
        player.releasePlayer();
    }

    @Test
    public void naxMediaComponentResetsAgainAfterRelease() throws Exception {
        NaxMediaComponent player = new NaxMediaComponent(page, new AbsVContainer(), tag());
        player.getHostView();
        player.reset(js("isApMode", true), js);
        player.releasePlayer();
        // A second reset after releasePlayer must succeed.
        player.reset(js("isApMode", true), js);
        assertEquals("player reset success", js.last().getString("msg"));
        player.releasePlayer();
    }

    @Test
    public void syrerixMediaComponentPlaysARecordingFromTheFifo() throws Exception {
        SyrerixMediaComponent player = new SyrerixMediaComponent(page, new AbsVContainer(), tag());
        player.getHostView();
        player.setDeviceMessageCallback(js("devId", devId), js);
        player.reset(js("isApMode", true), js);
        sdk.startSdcardMediaStream(js("devId", devId, "fileName", name));
        // The stream's end reply is awaited before the FIFO, which should by then hold the whole
        // recording.
        js.await(o -> o.getIntValue("method") == 20003 && o.getIntValue("code") == 411);
        awaitFifo();
        assertArrayEquals(file, fifo());
        player.releasePlayer();
    }

    @Test
    public void syrerixMediaComponentGivesThePageTheDatesAsAList() throws Exception {
        SyrerixMediaComponent player = new SyrerixMediaComponent(page, new AbsVContainer(), tag());
        player.getHostView();
        player.setDeviceMessageCallback(js("devId", devId), js);
        sdk.getSdcardMediaDateList(js("devId", devId));
        JSONObject dates = js.await(o -> o.getIntValue("method") == 20003 && o.getIntValue("code") == 401);
        // Dates come back as integers; the recording name's first eight characters must appear
        // among them, for example a name starting 12345678 gives 12345678.
        assertTrue(dates.getJSONArray("dates").contains(Integer.parseInt(name.substring(0, 8))));
        player.releasePlayer();
    }

    @Test
    public void mediaRecordModuleDownloadsARecordingToMp4() throws Exception {
        NaxMediaRecordModule media = new NaxMediaRecordModule();
        media.mUniSDKInstance = page;
        File dir = new File(app.getFilesDir(), "download");
        // Either creates the directory or finds it already there.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        media.setDeviceMessageCallback(js("devId", devId), js);
        // The handler is told the expected size and AP mode, so it writes every chunk of this
        // file.
        media.openMediaFileHandler(js("devId", devId, "path", dir.getPath(), "fileName", name,
                "fileSize", file.length, "isApMode", true), js);
        sdk.startSdcardMediaStream(js("devId", devId, "fileName", name));
        // Waits for the progress reply whose offset equals the file length, meaning the last chunk
        // was written.
        js.await(o -> o.getIntValue("method") == 20004 && o.getIntValue("offset") == file.length);
        media.closeMediaFileHandler(js(), js);
        // The downloaded .avi is named after the recording and must equal it byte for byte.
        assertArrayEquals(file, Files.readAllBytes(new File(dir, name + ".avi").toPath()));

        media.transcodingMediaFile(js("path", dir.getPath(), "fileName", name), js);
        JSONObject done = js.last();
        assertEquals(0, done.getIntValue("code"));
        // The reply's msg is the output path, and the content must match the recording here too.
        assertArrayEquals(file, Files.readAllBytes(new File(done.getString("msg")).toPath()));
        // Transcoding removes the .avi it read from.
        assertFalse(new File(dir, name + ".avi").exists());
    }

    @Test
    public void mediaRecordModuleDropsChunksOfAnotherFileOutsideApMode() throws Exception {
        NaxMediaRecordModule media = new NaxMediaRecordModule();
        media.mUniSDKInstance = page;
        File dir = app.getFilesDir();
        media.setDeviceMessageCallback(js("devId", devId), js);
        media.openMediaFileHandler(js("devId", devId, "path", dir.getPath(), "fileName", name,
                "fileSize", file.length, "isApMode", false, "fileSeq", 7), js);
        sdk.startSdcardMediaStream(js("devId", devId, "fileName", name));
        // The stream's end reply is awaited before checking that nothing was kept.
        js.await(o -> o.getIntValue("method") == 20003 && o.getIntValue("code") == 411);
        media.closeMediaFileHandler(js(), js);
        // File.length is 0 both for an empty file and a missing one, so either passes.
        assertEquals(0, new File(dir, name + ".avi").length());
        // No progress reply may have reached the page.
        assertEquals(0, js.count(o -> o.getIntValue("method") == 20004));
    }
}
