/*
 * Base class for the views' decoders: createDecoder binds an output Surface, pushData feeds
 * encoded data, and releaseDecoder frees the decoder.
 */
package com.syrerix.video;

import android.content.Context;
import android.view.Surface;

public abstract class SyrerixVideoDecoder {
    protected Context context;

    protected SyrerixVideoDecoder(Context context) {
        this.context = context;
    }

    public abstract void createDecoder(Surface surface);

    public abstract void pushData(byte[] packet);

    public abstract void releaseDecoder();
}
