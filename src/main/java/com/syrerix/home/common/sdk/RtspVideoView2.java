package com.syrerix.home.common.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.syrerix.SyrerixVideoView;

/**
 * The test screen's video view, driven by NaxMediaView: besides a FIFO it plays stream bytes held
 * in memory, and setVideoFd() opens the last source again.
 */
public class RtspVideoView2 extends SyrerixVideoView {

    public RtspVideoView2(Context context) {
        super(context);
    }

    public RtspVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays the given bytes through an RtspMediaDataSource.
     */
    public void setVideoFd(byte[] data) {
        setDataSource(new RtspMediaDataSource(data));
    }

    public void setVideoFd() {
        reopen();
    }
}
