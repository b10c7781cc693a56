/*
 * Drives NaxVideoComponent, NaxRotateVideoComponent and SyrerixRotateVideoComponent the way a page
 * does: build the component, take its host view, open the decoder, set the display for this devId,
 * and optionally start recording and gravity-sensor listening, then start the live stream. Checks
 * then cover snapshots, MP4 files, view rotation and onVideoFrame events. Each test calls
 * connect() first and ends by stopping the stream and closing the decoder. The destroy test runs
 * one stream across three components, so event counts there add up. It tells when a frame has
 * decoded from the shared NaxPlayer instance, apart from any events.
 */
package com.syrerix.uniplugin;

import static com.syrerix.uniplugin.PluginExample.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.Base64;
import android.view.TextureView;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.media.NaxPlayer;
import com.syrerix.video.NaxVideoFrame;

import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The live-view components as the page uses them, fed by the device stand-in's live stream. */
public class VideoComponentsTest extends OnDevice {

    /**
     * Waits for at least n matching events in total, not n new ones. A caller that wants more must
     * add frameEvents() to n itself.
     */
    private void awaitFrames(int n) throws Exception {
        js.await(o -> js.count(e -> "onVideoFrame".equals(e.getString("event")) && devId.equals(e.getString("devId"))) >= n);
    }

    private int frameEvents() {
        return js.count(e -> "onVideoFrame".equals(e.getString("event")) && devId.equals(e.getString("devId")));
    }

    /** Waits until the shared player has decoded n more frames. */
    private static void awaitDecodedFrames(int n) throws Exception {
        // A new decode is seen when frame.data points to a different array, not when its bytes
        // change. So this only works if the player puts in a fresh array for each frame.
        NaxVideoFrame frame = NaxPlayer.getInstance().getVideoFrame();
        // One 10-second deadline covers all n frames together, not each frame.
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; i < n; i++) {
            byte[] seen = frame.data;
            while (frame.data == seen) {
                assertTrue("no frame decoded", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        }
    }

    /** A frame handed out while the component was destroyed may still report; later ones must not. */
    private void assertFramesGoUnreported() throws Exception {
        // One decode is let through first so that a frame handed out just before destroy may still
        // report. The count taken after it must then stay the same over five more decodes.
        awaitDecodedFrames(1);
        int events = frameEvents();
        awaitDecodedFrames(5);
        assertEquals(events, frameEvents());
    }

    private static Bitmap jpeg(String base64) {
        byte[] b = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    @Test
    public void naxVideoComponentShowsSnapsRecordsAndTurnsWithTheDevice() throws Exception {
        connect();
        NaxVideoComponent video = new NaxVideoComponent(page, new AbsVContainer(), tag("videoType", "100"));
        GLSurfaceView view = video.getHostView();
        video.openVideoDecoder(null, js);
        video.setDisplay(js("devId", devId), js);
        File dir = new File(app.getFilesDir(), "rec");
        // Records into "rec" under the app's files folder at 640x480 and 10 fps.
        video.openRecordHandle(js("devId", devId, "path", dir.getPath(), "videoWidth", 640, "videoHeight", 480, "videoFps", 10));
        video.setGSensorListen(js("devId", devId), js);
        liveStream(AV);
        awaitFrames(3);

        video.takeVideoScreenShot();
        JSONObject shot = js.event("onScreenShot").getJSONObject("detail");
        assertEquals(devId, shot.getString("devId"));
        // The snapshot arrives as base64 JPEG text in the event detail. Its width is checked
        // against 640.
        assertEquals(640, jpeg(shot.getString("data")).getWidth());

        video.closeRecordHandle(js);
        // The result of closing gives the file name without extension, plus the extension on its
        // own.
        JSONObject rec = js.last();
        assertEquals(".mp4", rec.getString("fileExtension"));
        File mp4 = new File(dir, rec.getString("fileName") + ".mp4");
        assertTrue(Files.size(mp4.toPath()) > 0);

        // Rotation is applied through the main looper. Robolectric runs that looper only when
        // told, so the test idles it every 50 ms for up to 5 s until the view turns.
        long end = System.currentTimeMillis() + 5000;
        while (view.getRotation() == 0f && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotEquals(0f, view.getRotation(), 0f);
        liveStream(0);
        video.closeVideoDecoder(null, js);
    }

    @Test
    public void naxVideoComponentRecordsIntoANewNestedFolder() throws Exception {
        connect();
        NaxVideoComponent video = new NaxVideoComponent(page, new AbsVContainer(), tag("videoType", "100"));
        video.getHostView();
        video.openVideoDecoder(null, js);
        video.setDisplay(js("devId", devId), js);
        // records/<devId> does not exist yet, so recording must create the missing parent folders
        // before it writes the MP4.
        File dir = new File(app.getFilesDir(), "records/" + devId);
        video.openRecordHandle(js("devId", devId, "path", dir.getPath(), "videoWidth", 640, "videoHeight", 480, "videoFps", 10));
        liveStream(AV);
        awaitFrames(3);
        video.closeRecordHandle(js);
        assertTrue(new File(dir, js.last().getString("fileName") + ".mp4").length() > 0);
        liveStream(0);
        video.closeVideoDecoder(null, js);
    }

    @Test
    public void naxRotateVideoComponentShowsAndSavesTheLastFrame() throws Exception {
        connect();
        NaxRotateVideoComponent video = new NaxRotateVideoComponent(page, new AbsVContainer(), tag());
        TextureView view = video.getHostView();
        // Robolectric never creates the surface itself, so the test fires the listener with a
        // 320x240 SurfaceTexture before opening the decoder.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        video.openVideoDecoder(null, js);
        video.setDisplay(js("devId", devId), js);
        video.setGSensorListen(js("devId", devId), js);
        liveStream(AV);
        awaitFrames(3);
        // Runs the work posted to the main thread so the last frame is in place before it is
        // saved.
        shadowOf(Looper.getMainLooper()).idle();

        File last = new File(app.getFilesDir(), "last.txt");
        video.takeLastScreenShotFrame(js("devId", devId, "path", last.getPath()), js);
        assertEquals(0, js.last().getIntValue("code"));
        // The saved file holds base64 text, not raw JPEG bytes, so it is read as a string and
        // decoded. Its height must be 480.
        Bitmap frame = jpeg(new String(Files.readAllBytes(last.toPath())));
        assertNotNull(frame);
        assertEquals(480, frame.getHeight());
        // An empty path must answer code -1 instead of writing anywhere.
        video.takeLastScreenShotFrame(js("devId", devId, "path", ""), js);
        assertEquals(-1, js.last().getIntValue("code"));
        liveStream(0);
        video.closeVideoDecoder(null, js);
    }

    @Test
    public void videoComponentsAreBuiltWithoutADevicesCode() {
        // The "{}" params carry no device code; building the host view must not need one.
        assertNotNull(new NaxRotateVideoComponent(page, new AbsVContainer(), tag("params", "{}")).getHostView());
        assertNotNull(new NaxVideoComponent(page, new AbsVContainer(), tag("params", "{}")).getHostView());
        assertNotNull(new SyrerixRotateVideoComponent(page, new AbsVContainer(), tag("params", "{}")).getHostView());
    }

    @Test
    public void syrerixRotateVideoComponentShowsAndTurnsWithTheDevice() throws Exception {
        connect();
        SyrerixRotateVideoComponent video = new SyrerixRotateVideoComponent(page, new AbsVContainer(), tag());
        TextureView view = video.getHostView();
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        video.openVideoDecoder(null, js);
        video.setDisplay(js("devId", devId), js);
        video.setGSensorListen(js("devId", devId), js);
        liveStream(AV);
        awaitFrames(3);
        long end = System.currentTimeMillis() + 5000;
        while (view.getRotation() == 0f && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotEquals(0f, view.getRotation(), 0f);
        liveStream(0);
        video.closeVideoDecoder(null, js);
    }

    @Test
    public void videoComponentsReportNoFramesAndStopTurningOnceDestroyed() throws Exception {
        connect();
        // Here the stream starts before any component exists, and the same stream feeds all three
        // in turn.
        liveStream(AV);
        NaxVideoComponent nax = new NaxVideoComponent(page, new AbsVContainer(), tag("videoType", "100"));
        GLSurfaceView glView = nax.getHostView();
        nax.openVideoDecoder(null, js);
        nax.setDisplay(js("devId", devId), js);
        nax.setGSensorListen(js("devId", devId), js);
        awaitFrames(3);
        nax.destroy();
        assertFramesGoUnreported();
        shadowOf(Looper.getMainLooper()).idle();
        // Rotation is set back to 0 after destroy. Then 1.5 s of idling must leave it at 0, which
        // shows that sensor updates no longer turn the view.
        glView.setRotation(0f);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0f, glView.getRotation(), 0f);
        nax.closeVideoDecoder(null, js);

        SyrerixRotateVideoComponent syrerix = new SyrerixRotateVideoComponent(page, new AbsVContainer(), tag());
        syrerix.getHostView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        syrerix.openVideoDecoder(null, js);
        syrerix.setDisplay(js("devId", devId), js);
        syrerix.setGSensorListen(js("devId", devId), js);
        // The count already includes the first component's events, so the target is the current
        // count plus 3.
        awaitFrames(frameEvents() + 3);
        syrerix.destroy();
        assertFramesGoUnreported();
        syrerix.closeVideoDecoder(null, js);

        NaxRotateVideoComponent rotate = new NaxRotateVideoComponent(page, new AbsVContainer(), tag());
        rotate.getHostView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        rotate.openVideoDecoder(null, js);
        rotate.setDisplay(js("devId", devId), js);
        rotate.setGSensorListen(js("devId", devId), js);
        awaitFrames(frameEvents() + 3);
        rotate.destroy();
        assertFramesGoUnreported();
        liveStream(0);
        rotate.closeVideoDecoder(null, js);
    }
}
