package com.syrerix.audio;

/**
 * ITU-T G.711 A-law: 16-bit little-endian PCM to A-law bytes and back, one byte per sample.
 */
public class G711Codec {
    /** Top of each of the eight segments of the 13-bit magnitude. */
    private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    /** len bytes of PCM from off (len / 2 samples) give len / 2 A-law bytes. */
    public static byte[] G711aEncoder(byte[] pcm, int off, int len) {
        byte[] out = new byte[len / 2];
        for (int i = 0; i < out.length; i++) {
            int lo = pcm[off + 2 * i] & 0xFF;
            int hi = pcm[off + 2 * i + 1];
            out[i] = linearToAlaw((short) ((hi << 8) | lo));
        }
        return out;
    }

    /** len A-law bytes from off give 2 * len bytes of PCM. */
    public static byte[] G711aDecoder(byte[] alaw, int off, int len) {
        byte[] out = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            short s = alawToLinear(alaw[off + i]);
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return out;
    }

    static byte linearToAlaw(short sample) {
        int value = sample >> 3;
        int mask;
        if (value >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            value = -value - 1;
        }
        int seg = 0;
        while (seg < 8 && value > SEG_END[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        aval |= seg < 2 ? (value >> 1) & 0x0F : (value >> seg) & 0x0F;
        return (byte) (aval ^ mask);
    }

    static short alawToLinear(byte code) {
        int a = (code ^ 0x55) & 0xFF;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t += 0x108;
            if (seg > 1) {
                t <<= seg - 1;
            }
        }
        return (short) ((a & 0x80) != 0 ? t : -t);
    }
}
