/*
 * Tests G711Codec's A-law encoder and decoder on 16-bit little-endian PCM; the encoder takes a
 * byte offset and byte count, and the decoder a code offset and code count.
 */
package com.syrerix.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class G711CodecTest {

    private static byte[] pcm(short... samples) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    private static short sample(byte[] pcm, int i) {
        // The low byte is masked to 0..255 and the high byte is sign-extended, so 0xFF, 0xFF gives
        // −1.
        return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
    }

    @Test
    public void encodesTheItuCodePointsOfLittleEndianPcm() {
        byte[] alaw = G711Codec.G711aEncoder(pcm((short) 0, (short) -1, Short.MAX_VALUE, Short.MIN_VALUE, (short) 1000), 0, 10);
        assertArrayEquals(new byte[]{(byte) 0xD5, 0x55, (byte) 0xAA, 0x2A, (byte) 0xFA}, alaw);
    }

    @Test
    public void encodesOnlyTheGivenRange() {
        byte[] buf = pcm((short) 30000, (short) 0, (short) 0, (short) 30000);
        // Offset 2 and length 4 select bytes 2..5, the two zero samples, leaving out both 30000s.
        assertArrayEquals(new byte[]{(byte) 0xD5, (byte) 0xD5}, G711Codec.G711aEncoder(buf, 2, 4));
    }

    @Test
    public void decodesToLittleEndianPcmWithinOneQuantisationStep() {
        short[] in = {0, 8, -8, 100, -100, 1000, -1000, 5000, -20000, 32000};
        byte[] out = G711Codec.G711aDecoder(G711Codec.G711aEncoder(pcm(in), 0, in.length * 2), 0, in.length);
        assertEquals(in.length * 2, out.length);
        for (int i = 0; i < in.length; i++) {
            // The tolerance is 16 up to magnitude 256, then a sixteenth of the magnitude: 62 for
            // ±1000 and 1250 for −20000.
            int step = Math.max(16, Math.abs(in[i]) / 16);
            assertTrue(in[i] + " -> " + sample(out, i), Math.abs(in[i] - sample(out, i)) <= step);
            // Zero must come back positive: its code 0xD5 decodes to 8.
            assertEquals(in[i] + " keeps its sign", Integer.signum(in[i]) >= 0, sample(out, i) > 0);
        }
        assertEquals(8, sample(G711Codec.G711aDecoder(new byte[]{(byte) 0xD5}, 0, 1), 0));
        assertEquals(-32256, sample(G711Codec.G711aDecoder(new byte[]{0x2A}, 0, 1), 0));
    }
}
