package com.syrerix.home.common.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.syrerix.SyrerixVideoView;

/**
 * The playback screen's video view: plays the device's SD-card file from the FIFO that
 * NaxMediaView2 hands in with setVideoFd.
 */
public class RtspVideoView extends SyrerixVideoView {

    public RtspVideoView(Context context) {
        super(context);
    }

    public RtspVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
