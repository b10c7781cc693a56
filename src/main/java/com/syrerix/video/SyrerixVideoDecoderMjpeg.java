/*
 * Decodes MJPEG frames through a native renderer bound to a Surface. createDecoder keeps the
 * handle from binding, and pushData decodes each JPEG with it, counting successes and failures in
 * static counters on SyrerixRtcEngine. releaseDecoder unbinds and zeroes the handle.
 */
package com.syrerix.video;

import android.content.Context;
import android.view.Surface;

import com.syrerix.SyrerixJni;
import com.syrerix.rtc.SyrerixRtcEngine;

public class SyrerixVideoDecoderMjpeg extends SyrerixVideoDecoder {

    private long renderHandle;

    public SyrerixVideoDecoderMjpeg(Context context) {
        super(context);
    }

    @Override
    public void createDecoder(Surface surface) {
        renderHandle = SyrerixJni.instance().bindJniRender(surface);
    }

    @Override
    public void releaseDecoder() {
        SyrerixJni.instance().unbindJniRender(renderHandle);
        renderHandle = 0;
    }

    @Override
    public void pushData(byte[] frame) {
        // A zero handle, as before createDecoder or after releaseDecoder, drops the frame without
        // touching either counter.
        if (0 == renderHandle || frame == null) {
            return;
        }

        if (SyrerixJni.instance().decodeJpegWithJniRender(frame, renderHandle)) {
            SyrerixRtcEngine.frameComplete++;
        } else {
            SyrerixRtcEngine.frameFail++;
        }
    }
}
