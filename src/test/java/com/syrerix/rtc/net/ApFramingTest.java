/*
 * Plays the device end of the AP TCP channel against a real DeviceSession over loopback.
 * setPtzSpeed makes the session connect to the test's ServerSocket. The test reads its hello
 * frame, then writes frames split across writes and packed into one. It then checks that decoded
 * JSON reaches onDeviceMessage, that a 101 ping draws a 102 reply, and that an over-long frame
 * ends the channel with error 9. Listener events reach the test thread only through the blocking
 * queue, read with a timeout.
 */
package com.syrerix.rtc.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syrerix.rtc.ISyrerixLiveListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The 20-byte little-endian framing of the AP channel, as the device's side of the socket sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApFramingTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private ServerSocket server;
    private DeviceSession session;

    @After
    public void tearDown() throws Exception {
        // The session's connection is closed before the listening socket.
        session.apChannel.disconnect();
        server.close();
    }

    /**
     * Layout as the test expects it: payload length (int), command (short), two zero bytes, an
     * 8-byte ASCII id, an int 7, then the payload, all little-endian; an empty ping is thus
     * exactly 20 bytes.
     */
    private static byte[] frame(int cmd, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(20 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(payload.length).putShort((short) cmd).put((byte) 0).put((byte) 0);
        b.put("00000000".getBytes(StandardCharsets.US_ASCII)).putInt(7).put(payload);
        return b.array();
    }

    private static byte[] json(String text) {
        // JSON travels as command 0.
        return frame(0, text.getBytes(StandardCharsets.UTF_8));
    }

    private static ByteBuffer header(DataInputStream in) throws Exception {
        byte[] h = new byte[20];
        // readFully blocks until all 20 header bytes have arrived.
        in.readFully(h);
        return ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
    }

    private String next() throws InterruptedException {
        // Returns null after five seconds, so a missing event fails the assertion instead of
        // hanging.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void framesAreReadAcrossAndWithinTcpReadsAndTooLongOnesEndTheChannel() throws Exception {
        // Port 0 takes any free port; backlog 1 and loopback only.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        session = new DeviceSession("127.0.0.1", "user", "token");
        session.tag = "DEV";
        session.liveListener = new ISyrerixLiveListener() {
            public void onLiveStreamStart(String did) { }
            public void onLiveStreamStop(String did) { }
            public void onDeviceMessage(Map<String, Object> msg, String did) { events.add("message " + msg.get("code")); }
            public void onDeviceAddress(String address) { }
            public void onError(int errorCode) { events.add("error " + errorCode); }
            public void onDevicePlaybackChannelRegister() { }
            public void onDevicePlaybackPhotoData(int picId, String data, String did) { }
        };
        // The test relies on this call to open the session's connection, so accept() below returns
        // the session's socket.
        session.setPtzSpeed("127.0.0.1", server.getLocalPort(), 0f);
        Socket device = server.accept();
        DataInputStream in = new DataInputStream(device.getInputStream());
        OutputStream out = device.getOutputStream();

        // The session sends first: a header with an empty payload and command 115.
        ByteBuffer hello = header(in);
        assertEquals(0, hello.getInt());
        assertEquals(115, hello.getShort());
        assertEquals(0, hello.getShort());
        byte[] id = new byte[8];
        hello.get(id);
        assertArrayEquals(new byte[8], id);
        assertEquals(0, hello.getInt());

        byte[] split = json("{\"code\":502,\"content\":{\"code\":201,\"speedGrade\":2}}");
        // Cuts the first frame at byte 3, inside the length field, and at byte 25, five bytes into
        // the payload; the pauses make separate TCP reads likely.
        out.write(Arrays.copyOfRange(split, 0, 3));
        out.flush();
        Thread.sleep(50);
        out.write(Arrays.copyOfRange(split, 3, 25));
        out.flush();
        Thread.sleep(50);
        out.write(Arrays.copyOfRange(split, 25, split.length));
        byte[] two = json("{\"code\":502,\"content\":{\"code\":202,\"IrLed\":1}}");
        byte[] ping = frame(101, new byte[0]);
        // The second JSON frame and a ping share one write, so the reader must cut two frames from
        // one read.
        ByteBuffer both = ByteBuffer.allocate(two.length + ping.length).put(two).put(ping);
        out.write(both.array());
        out.flush();
        assertEquals("message 201", next());
        assertEquals("message 202", next());

        // The reply to ping 101 is command 102 with an empty payload and the same ASCII id the
        // test's frames carry.
        ByteBuffer pong = header(in);
        assertEquals(0, pong.getInt());
        assertEquals(102, pong.getShort());
        pong.getShort();
        pong.get(id);
        assertEquals("00000000", new String(id, StandardCharsets.US_ASCII));
        // session.mode is expected to equal every byte received so far: the three frames written.
        assertEquals(split.length + two.length + ping.length, session.mode);

        // An 8073-byte payload is over what the reader takes; error 9 follows, and read()
        // returning -1 shows the session closed the socket.
        out.write(frame(0, new byte[8073]));
        out.flush();
        assertEquals("error 9", next());
        assertEquals(-1, in.read());
    }
}
