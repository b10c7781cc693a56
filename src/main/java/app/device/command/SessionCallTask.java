package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Calls onMessage on the cached device, with the session key as its only argument.
 */
public final class SessionCallTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String sessionKey;

    public SessionCallTask(SyrerixRtcEngine engine, String sessionKey) {
        this.engine = engine;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void run() {
        // Unknown keys are ignored.
        if (engine.deviceCache.containsKey(sessionKey)) {
            SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
            assert device != null;
            device.onMessage(sessionKey);
        }
    }
}
