/*
 * Stand-in for the device and the P2P relay server (not the real firmware or server): the frame of
 * the wire protocol, written from the SDK's own code (SyrerixProtocol and the channels' decoders).
 * 20-byte little-endian header: payloadLen u32, cmd u16, msgFlag i8, dealFlag i8, forwardId 8 ASCII
 * bytes, pkgId u32; then the payload. A TCP frame is at most 8092 bytes, header included.
 */
package com.syrerix.standin.device;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class Frame {
    static final int HEADER = 20;
    static final int MAX_TCP_FRAME = 8092;
    static final int MAX_TCP_PAYLOAD = MAX_TCP_FRAME - HEADER;
    /** UDP fragment flags: frame start, middle, end, and a message in one packet. */
    static final byte FRAG_START = (byte) 0xFA, FRAG_MIDDLE = (byte) 0xFB, FRAG_END = (byte) 0xFC, SINGLE = (byte) 0xFF;
    static final String NO_FORWARD = "00000000";

    int cmd;
    byte msgFlag;
    byte dealFlag;
    byte[] forwardId = NO_FORWARD.getBytes(StandardCharsets.US_ASCII);
    int pkgId;
    byte[] payload = new byte[0];

    static Frame of(int cmd, byte[] payload, String forwardId) {
        Frame f = new Frame();
        f.cmd = cmd;
        f.payload = payload;
        if (forwardId != null && forwardId.length() == 8) {
            f.dealFlag = 1;
            f.forwardId = forwardId.getBytes(StandardCharsets.US_ASCII);
        }
        return f;
    }

    static Frame text(String json, String forwardId) {
        return of(0, json.getBytes(StandardCharsets.UTF_8), forwardId);
    }

    String text() {
        return new String(payload, StandardCharsets.UTF_8);
    }

    /** The forwardId the sender set, or null when it carries none (dealFlag 0 or all '0'/NUL). */
    String forward() {
        String s = new String(forwardId, StandardCharsets.US_ASCII);
        if (dealFlag == 0 || NO_FORWARD.equals(s) || s.charAt(0) == 0) return null;
        return s;
    }

    byte[] encode() {
        ByteBuffer b = ByteBuffer.allocate(HEADER + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(payload.length).putShort((short) cmd).put(msgFlag).put(dealFlag).put(forwardId, 0, 8)
                .putInt(pkgId).put(payload);
        return b.array();
    }

    /** Reads one TCP frame; a length past the 8092-byte frame limit is a protocol error, as in the SDK. */
    static Frame read(DataInputStream in) throws IOException {
        byte[] h = new byte[HEADER];
        int first = in.read();
        if (first < 0) throw new EOFException();
        h[0] = (byte) first;
        in.readFully(h, 1, HEADER - 1);
        ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        int len = b.getInt();
        if (len < 0 || len > MAX_TCP_PAYLOAD) throw new IOException("frame too long: " + len);
        Frame f = header(b);
        f.payload = new byte[len];
        in.readFully(f.payload);
        return f;
    }

    /** Decodes one datagram; null when shorter than the header or the length overruns it. */
    static Frame decode(byte[] data, int off, int length) {
        if (length < HEADER) return null;
        ByteBuffer b = ByteBuffer.wrap(data, off, length).order(ByteOrder.LITTLE_ENDIAN);
        int len = b.getInt();
        if (len < 0 || len > length - HEADER) return null;
        Frame f = header(b);
        f.payload = new byte[len];
        b.get(f.payload);
        return f;
    }

    private static Frame header(ByteBuffer b) {
        Frame f = new Frame();
        f.cmd = b.getShort() & 0xFFFF;
        f.msgFlag = b.get();
        f.dealFlag = b.get();
        f.forwardId = new byte[8];
        b.get(f.forwardId);
        f.pkgId = b.getInt();
        return f;
    }
}
