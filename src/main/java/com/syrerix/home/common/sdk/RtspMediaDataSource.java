/*
 * Serves one in-memory byte array to the media player as a random-access source: getSize reports
 * the array length and readAt copies from whatever offset is asked for.
 */
package com.syrerix.home.common.sdk;

import com.syrerix.media.player.misc.IMediaDataSource;

import java.io.IOException;

public class RtspMediaDataSource implements IMediaDataSource {

    private byte[] data;
    private long position;

    public RtspMediaDataSource(byte[] data) {
        this.data = data;
        position = 0;
    }

    @Override
    public void close() throws IOException {
        position = 0;
    }

    @Override
    public long getSize() throws IOException {
        return data.length;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (position >= data.length) {
            return -1;
        }
        // Clamps to the bytes left: with 100 bytes, position 90 and size 32, it copies 10 and
        // returns 10; at or past the end it returns -1.
        int length = (int) Math.min((data.length - position), size);
        System.arraycopy(data, (int) position, buffer, offset, length);
        return length;
    }
}
