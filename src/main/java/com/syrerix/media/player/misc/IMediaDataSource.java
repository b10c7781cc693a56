package com.syrerix.media.player.misc;

import java.io.IOException;

/**
 * Media bytes handed to a player from memory instead of a file.
 */
public interface IMediaDataSource {

    /**
     * Copies up to size bytes from position into buffer at offset; returns the count, or -1 at the
     * end of the data.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * The total size in bytes, or -1 when it is not known.
     */
    long getSize() throws IOException;

    void close() throws IOException;
}
