/*
 * Wires a SyrerixLiveChannel into an unconnected NioDatagramChannel and calls the pipeline's
 * HandlerLiveChannel directly with encoded packets, so nothing goes over the network. Each
 * packet's one payload byte and pkgId carry the same id, and delivered() drains the session's
 * deliveredPackets queue to list what was handed on. The tests check fragment order, completeness
 * and duplicates, session.quality, and the ack tracker's pending, acked and lost id sets.
 */
package com.syrerix.rtc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The rules the P2P live channel hands packets on by: fragments of a frame (0xFA, 0xFB.., 0xFC)
 * in pkgId order and only whole, each pkgId once, one-packet messages (0xFF) at once; and the ack
 * tracker's id sets that the ack reports carry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveChannelReorderTest {
    private static final byte START = (byte) 0xFA, MIDDLE = (byte) 0xFB, END = (byte) 0xFC, SINGLE = (byte) 0xFF;
    private static final InetSocketAddress RELAY = new InetSocketAddress("127.0.0.1", 9);

    private LiveSession session;
    private SyrerixLiveChannel live;
    private NioDatagramChannel channel;
    private SyrerixLiveChannel.ChannelHandler handler;

    @Before
    public void setUp() {
        session = new LiveSession("user", "token", "cloud");
        live = new SyrerixLiveChannel(session);
        channel = new NioDatagramChannel();
        live.initChannel(channel);
        // The handler is found by the pipeline name initChannel is expected to register.
        handler = (SyrerixLiveChannel.ChannelHandler) channel.pipeline().get("HandlerLiveChannel");
    }

    @After
    public void tearDown() {
        // Closes the channel without needing an event loop, since it was never registered.
        channel.unsafe().closeForcibly();
        live.close();
    }

    private void receive(int cmd, byte msgFlag, int pkgId) {
        // Command cmd from F0000001, with one payload byte holding the id.
        SyrerixProtocol p = SyrerixProtocol.createRaw(new byte[]{(byte) pkgId}, "F0000001", 0, (short) cmd);
        p.msgFlag = msgFlag;
        p.pkgId = pkgId;
        ByteBuf buf = SyrerixProtocol.encode(p);
        // A null context is passed, so the handler must not need one for these packets.
        handler.channelRead0(null, new DatagramPacket(buf, null, RELAY));
    }

    private List<Integer> delivered() {
        List<Integer> ids = new ArrayList<>();
        SyrerixProtocol p;
        while ((p = session.deliveredPackets.poll()) != null) ids.add(p.pkgId);
        return ids;
    }

    @Test
    public void fragmentsComeOutWholeInOrderAndOnce() {
        // Fragments 12, 10 and 13 arrive out of order with 11 missing, so nothing may be handed on
        // yet.
        receive(1, MIDDLE, 12);
        receive(1, START, 10);
        receive(1, END, 13);
        assertEquals(new ArrayList<Integer>(), delivered());
        receive(1, MIDDLE, 11);
        // The first 11 completes 10 to 13, and the frame goes out in pkgId order; the copy adds
        // nothing.
        receive(1, MIDDLE, 11);
        assertEquals(Arrays.asList(10, 11, 12, 13), delivered());
        // A fragmented frame is expected to set quality to 1.
        assertEquals(1, session.quality);

        // a late copy of a frame handed on is dropped, a one-packet message goes at once
        receive(1, MIDDLE, 12);
        // The late copy of 12 is dropped, while the single packet 14 of command 4 is handed on at
        // once.
        receive(4, SINGLE, 14);
        assertEquals(Arrays.asList(14), delivered());
        // Nothing is left waiting once the frame and the single packet have gone.
        assertTrue(session.ackTracker.pendingPackets.isEmpty());

        // the ack reports carry the ids taken: video, and audio / playback apart
        assertEquals(new HashSet<>(Arrays.asList(10, 11, 12, 13)), new HashSet<Object>(session.ackTracker.ackedIds));
        // The video frame's ids land in ackedIds and the command-4 id in lostIds.
        assertEquals(new HashSet<>(Arrays.asList(14)), new HashSet<Object>(session.ackTracker.lostIds));
    }

    @Test
    public void anIncompleteFrameIsDroppedWhenTheNextOneStarts() {
        // Frame 20 lacks 22; when START 24 arrives, 20, 21 and 23 are discarded and only the
        // complete frame 24 to 25 is handed on.
        receive(1, START, 20);
        receive(1, MIDDLE, 21);
        receive(1, END, 23);
        receive(1, START, 24);
        receive(1, END, 25);
        assertEquals(Arrays.asList(24, 25), delivered());
        assertTrue(session.ackTracker.pendingPackets.isEmpty());
    }

    @Test
    public void aStreamThatDoesNotStartWithFragmentsIsNotReordered() {
        // The first packet carries msgFlag 0, no fragment flag, so all three pass in arrival order
        // 3, 1, 2 and quality stays 0.
        receive(4, (byte) 0, 3);
        receive(4, (byte) 0, 1);
        receive(10, SINGLE, 2);
        assertEquals(Arrays.asList(3, 1, 2), delivered());
        assertEquals(0, session.quality);
    }
}
