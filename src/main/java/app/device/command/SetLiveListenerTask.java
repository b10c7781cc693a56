package app.device.command;

import com.syrerix.rtc.ISyrerixLiveListener;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Replaces the live listener of the device under sessionKey. A null listener is stored as given.
 */
public final class SetLiveListenerTask implements Runnable {
    public final ISyrerixLiveListener listener;
    public final SyrerixRtcEngine engine;
    public final String sessionKey;

    public SetLiveListenerTask(
            SyrerixRtcEngine engine,
            String sessionKey,
            ISyrerixLiveListener listener) {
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
            device.liveListener = listener;
        }
    }
}
