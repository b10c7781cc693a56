/*
 * Registers a device with the engine and links a SyrerixLiveStreamView to it. It then feeds
 * hand-built byte pieces straight to the static video listener and collects the frames the view
 * hands to its callback. One image is sent split across three pieces, then whole with a wrong
 * declared length, then with a trailer one byte short, then correctly again.
 */
package com.syrerix.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** How the live view joins the pieces of cmd 1 into JPEG frames: FF D8 FF starts, FF D9 plus a 5-byte trailer ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MjpegReassemblyTest {

    private static byte[] jpeg(int size) {
        byte[] j = new byte[size];
        // i*7%200 stays in 0..199 and so never makes 0xFF. Only the markers set below can look
        // like JPEG markers.
        for (int i = 0; i < size; i++) j[i] = (byte) (i * 7 % 200);
        j[0] = (byte) 0xFF;
        j[1] = (byte) 0xD8;
        j[2] = (byte) 0xFF;
        j[100] = (byte) 0xFF; // an end marker inside the image data, far from a piece's end
        j[101] = (byte) 0xD9;
        j[size - 2] = (byte) 0xFF;
        j[size - 1] = (byte) 0xD9;
        return j;
    }

    /**
     * Appends a zero byte, then the declared length as a little-endian int. Cutting to
     * trailerBytes 4 drops the length's last byte. Example: a 3000-byte image with trailerBytes 5
     * gives 3005 bytes.
     */
    private static byte[] withTrailer(byte[] jpeg, int declared, int trailerBytes) {
        ByteBuffer b = ByteBuffer.allocate(jpeg.length + 5).order(ByteOrder.LITTLE_ENDIAN);
        b.put(jpeg).put((byte) 0).putInt(declared);
        return Arrays.copyOf(b.array(), jpeg.length + trailerBytes);
    }

    @Test
    public void piecesMakeAFrameOnlyWithTheRightTrailer() throws Exception {
        String devId = "MJPEG";
        Map<String, Object> info = new HashMap<>();
        info.put("p2p", 0);
        SyrerixRtcEngine engine = SyrerixRtcEngine.instance();
        engine.registerDevice(info, "127.0.0.1", "", devId, "", true, "");
        SyrerixLiveStreamView view = new SyrerixLiveStreamView(RuntimeEnvironment.getApplication());
        List<byte[]> frames = new ArrayList<>();
        view.setVideoFrameCallback(frames::add);
        view.setDisplayListener(devId);
        // Waits for an empty task on the engine executor so that work queued by the setup runs
        // before any packet arrives.
        engine.executor.submit(() -> { }).get();

        byte[] image = jpeg(3000);
        byte[] stream = withTrailer(image, image.length, 5);
        // The cut at 90 comes before the inner FF D9 at 100, and 2000 falls inside the image data.
        // Only the last piece ends with FF D9 and the trailer.
        SyrerixDeviceBase.videoListener.onMjpegPacket(devId, Arrays.copyOfRange(stream, 0, 90));
        SyrerixDeviceBase.videoListener.onMjpegPacket(devId, Arrays.copyOfRange(stream, 90, 2000));
        SyrerixDeviceBase.videoListener.onMjpegPacket(devId, Arrays.copyOfRange(stream, 2000, stream.length));
        assertEquals(1, frames.size());
        assertArrayEquals(image, frames.get(0));
        assertArrayEquals(image, view.getDeviceLastJpgFrame());

        // A declared length of 2999 for 3000 bytes must give no frame, and neither must the 4-byte
        // trailer after it.
        SyrerixDeviceBase.videoListener.onMjpegPacket(devId, withTrailer(image, image.length - 1, 5));
        SyrerixDeviceBase.videoListener.onMjpegPacket(devId, withTrailer(image, image.length, 4));
        assertEquals(1, frames.size());
        // A correct packet right after the two rejected ones must still give a frame.
        SyrerixDeviceBase.videoListener.onMjpegPacket(devId, withTrailer(image, image.length, 5));
        assertEquals(2, frames.size());
        engine.setVideoPacketListener(devId, null);
        engine.unregisterDevice(devId);
    }
}
