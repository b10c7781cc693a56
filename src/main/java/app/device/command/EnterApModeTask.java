/*
 * Logs a verbose request line, then calls updateDate on the device cached under
 * queryApModeDeviceId, passing only that id. An uncached id ends run right after the log, with no
 * call made.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class EnterApModeTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String queryApModeDeviceId;

    public EnterApModeTask(SyrerixRtcEngine engine, String queryApModeDeviceId) {
        this.engine = engine;
        this.queryApModeDeviceId = queryApModeDeviceId;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备进入AP模式");
        if (!engine.deviceCache.containsKey(queryApModeDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryApModeDeviceId);
        assert deviceBase != null;
        deviceBase.updateDate(queryApModeDeviceId);
    }
}
