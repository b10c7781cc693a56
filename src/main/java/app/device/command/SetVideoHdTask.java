/*
 * Logs, then calls setSnapshot with mode and the id on the device cached under queryHdDeviceId.
 * The cache is read when run executes rather than at construction, so a device added or removed in
 * between decides the outcome.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetVideoHdTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String queryHdDeviceId;
    public final int mode; // 查询模式

    public SetVideoHdTask(int mode, SyrerixRtcEngine engine, String queryHdDeviceId) {
        this.engine = engine;
        this.queryHdDeviceId = queryHdDeviceId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备视频HD");
        if (!engine.deviceCache.containsKey(queryHdDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryHdDeviceId);
        assert deviceBase != null;
        deviceBase.setSnapshot(mode, queryHdDeviceId);
    }
}
