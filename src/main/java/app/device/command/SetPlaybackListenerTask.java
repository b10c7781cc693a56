package app.device.command;

import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Replaces the playback listener of the device under sessionKey. A null listener is stored as
 * given.
 */
public final class SetPlaybackListenerTask implements Runnable {
    public final ISyrerixPlaybackListener listener;
    public final SyrerixRtcEngine engine;
    public final String sessionKey;

    public SetPlaybackListenerTask(
            SyrerixRtcEngine engine,
            String sessionKey,
            ISyrerixPlaybackListener listener) {
        this.engine = engine;
        this.sessionKey = sessionKey;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Nothing happens for a key absent from the cache.
        if (engine.deviceCache.containsKey(sessionKey)) {
            SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
            assert device != null;
            device.playbackListener = listener;
        }
    }
}
