package com.syrerix.video;

/**
 * The last decoded video frame: RGBA pixels, width * height * 4 bytes.
 */
public class NaxVideoFrame {
    public int width;
    public int height;
    public byte[] data;
}
