package com.syrerix.home.common.pcm;

/**
 * How a video conversion ended.
 */
public enum NaxVideoConverterEnum {
    CONVERT_SUCCESS,
    CONVERT_FAILED
}
