/*
 * Calls startAudio, with no arguments, on the device cached under resetDeviceId, and does nothing
 * if that id is not in the engine's deviceCache. The id serves only for the lookup, and this task
 * writes no log line.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class ResetDeviceTask implements Runnable {

    public final SyrerixRtcEngine engine;
    public final String resetDeviceId;

    public ResetDeviceTask(SyrerixRtcEngine engine, String resetDeviceId) {
        this.engine = engine;
        this.resetDeviceId = resetDeviceId;
    }

    @Override
    public final void run() {
        if (!engine.deviceCache.containsKey(resetDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(resetDeviceId);
        assert deviceBase != null;
        deviceBase.startAudio();
    }
}
