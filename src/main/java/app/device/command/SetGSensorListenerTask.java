package app.device.command;

import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Replaces the G-sensor listener of the device under sessionKey. A null listener is stored as
 * given.
 */
public final class SetGSensorListenerTask implements Runnable {
    public final INaxGSensorListener listener;
    public final SyrerixRtcEngine engine;
    public final String sessionKey;

    public SetGSensorListenerTask(
            SyrerixRtcEngine engine,
            String sessionKey,
            INaxGSensorListener listener) {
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
            device.gSensorListener = listener;
        }
    }
}
