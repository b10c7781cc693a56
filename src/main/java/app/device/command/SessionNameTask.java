package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Hands the session key itself to setStreamUrl on the cached device.
 */
public final class SessionNameTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String sessionKey;

    public SessionNameTask(SyrerixRtcEngine engine, String sessionKey) {
        this.engine = engine;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void run() {
        // Unknown keys are ignored.
        if (engine.deviceCache.containsKey(sessionKey)) {
            SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
            assert device != null;
            device.setStreamUrl(sessionKey);
        }
    }
}
