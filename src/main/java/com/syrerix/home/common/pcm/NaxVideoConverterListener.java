package com.syrerix.home.common.pcm;

/**
 * Progress and end of a video conversion.
 */
public interface NaxVideoConverterListener {

    void apply(long time, int progress, NaxVideoConverterEnum type);
}
