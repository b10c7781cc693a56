/*
 * Runs without any log line: it looks up actionDeviceId in the engine's deviceCache and calls
 * updateName with that same id. An id missing from the cache makes run a no-op.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceActionTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String actionDeviceId;

    public DeviceActionTask(SyrerixRtcEngine engine, String actionDeviceId) {
        this.engine = engine;
        this.actionDeviceId = actionDeviceId;
    }

    @Override
    public final void run() {
        // The cache is consulted when run executes, not at construction, so the task can be built
        // before the device is cached.
        if (!engine.deviceCache.containsKey(actionDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(actionDeviceId);
        assert deviceBase != null;
        deviceBase.updateName(actionDeviceId);
    }
}
