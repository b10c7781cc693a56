package com.syrerix.home.common.listener;

/**
 * Reports the result of comparing video frames.
 */
public interface NaxContrastVideoFrameListener {

    void onContrastVideoFrame(int result);
}
