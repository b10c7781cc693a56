/*
 * Stand-in for the device (not the real firmware): the media it makes for itself at start, in the
 * shapes the SDK's code reads. JPEG pictures drawn with java.awt (headless) and written with
 * javax.imageio; the MJPEG trailer SyrerixLiveStreamView checks (one byte, then the JPEG length as a
 * little-endian int); G.711 A-law audio (8 kHz mono, 640-byte frames of 80 ms); small AVI files of
 * MJPEG frames for the recordings on its SD card.
 */
package com.syrerix.standin.device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

final class Media {
    static final int AUDIO_RATE = 8000;
    static final int AUDIO_FRAME = 640;
    static final int AUDIO_FRAME_MS = 80;

    private Media() {
    }

    /** A picture of w x h: a background hue and a bar whose place tells frame i of n. */
    static byte[] jpeg(int w, int h, int i, int n, float hue) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        int bar = Math.max(4, w / (n + 1));
        g.fillRect(i * (w - bar) / Math.max(1, n - 1), h / 4, bar, h / 2);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(1, 1, w - 3, h - 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(img, "jpg", out)) throw new IOException("no JPEG writer");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The JPEG followed by the 5 trailer bytes: one spare byte and the JPEG's length (LE int). */
    static byte[] withTrailer(byte[] jpeg) {
        ByteBuffer b = ByteBuffer.allocate(jpeg.length + 5).order(ByteOrder.LITTLE_ENDIAN);
        b.put(jpeg).put((byte) 0).putInt(jpeg.length);
        return b.array();
    }

    /** seconds of a tone at hz, A-law coded; a whole number of cycles so it loops without a click. */
    static byte[] alawTone(int hz, int seconds) {
        byte[] out = new byte[AUDIO_RATE * seconds];
        for (int i = 0; i < out.length; i++) {
            double s = Math.sin(2 * Math.PI * hz * i / AUDIO_RATE) * 8000;
            out[i] = linearToAlaw((int) s);
        }
        return out;
    }

    private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    /** ITU-T G.711 A-law of one 16-bit linear sample. */
    static byte linearToAlaw(int pcm) {
        int mask;
        pcm >>= 3;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < 8 && pcm > SEG_END[seg]) seg++;
        if (seg >= 8) return (byte) (0x7F ^ mask);
        int aval = seg << 4;
        aval |= seg < 2 ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
        return (byte) (aval ^ mask);
    }

    /** A small AVI (RIFF 'AVI ', one MJPEG video stream, an idx1 index) of the given frames. */
    static byte[] avi(List<byte[]> frames, int w, int h, int fps) {
        int maxFrame = 0;
        Chunks movi = new Chunks();
        Chunks idx = new Chunks();
        int offset = 4;
        for (byte[] f : frames) {
            maxFrame = Math.max(maxFrame, f.length);
            movi.chunk("00dc", f);
            idx.fourcc("00dc").i32(0x10).i32(offset).i32(f.length);
            offset += 8 + f.length + (f.length & 1);
        }
        Chunks avih = new Chunks().i32(1000000 / fps).i32(maxFrame * fps).i32(0).i32(0x10).i32(frames.size())
                .i32(0).i32(1).i32(maxFrame).i32(w).i32(h).i32(0).i32(0).i32(0).i32(0);
        Chunks strh = new Chunks().fourcc("vids").fourcc("MJPG").i32(0).i32(0).i32(0).i32(1).i32(fps).i32(0)
                .i32(frames.size()).i32(maxFrame).i32(-1).i32(0).i16(0).i16(0).i16(w).i16(h);
        Chunks strf = new Chunks().i32(40).i32(w).i32(h).i16(1).i16(24).fourcc("MJPG").i32(w * h * 3)
                .i32(0).i32(0).i32(0).i32(0);
        Chunks strl = new Chunks().fourcc("strl").chunk("strh", strh.bytes()).chunk("strf", strf.bytes());
        Chunks hdrl = new Chunks().fourcc("hdrl").chunk("avih", avih.bytes()).chunk("LIST", strl.bytes());
        Chunks riff = new Chunks().fourcc("AVI ").chunk("LIST", hdrl.bytes())
                .chunk("LIST", new Chunks().fourcc("movi").raw(movi.bytes()).bytes())
                .chunk("idx1", idx.bytes());
        return new Chunks().chunk("RIFF", riff.bytes()).bytes();
    }

    private static final class Chunks {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Chunks fourcc(String s) {
            out.write(s.getBytes(StandardCharsets.US_ASCII), 0, 4);
            return this;
        }

        Chunks i32(int v) {
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array(), 0, 4);
            return this;
        }

        Chunks i16(int v) {
            out.write(v & 0xFF);
            out.write((v >> 8) & 0xFF);
            return this;
        }

        Chunks raw(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        Chunks chunk(String id, byte[] data) {
            fourcc(id).i32(data.length).raw(data);
            if ((data.length & 1) != 0) out.write(0);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
