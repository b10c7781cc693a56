/*
 * Logs the mode value itself, then calls setPlaybackMode with mode and the id on the device cached
 * under queryModeDeviceId. Because the log is written first, the mode appears in the log even when
 * the id is unknown and no call follows.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetLiveStreamModeTask implements Runnable {

    public final SyrerixRtcEngine engine;
    public final int mode; // 查询模式
    public final String queryModeDeviceId;

    public SetLiveStreamModeTask(int mode, SyrerixRtcEngine engine, String queryModeDeviceId) {
        this.engine = engine;
        this.mode = mode;
        this.queryModeDeviceId = queryModeDeviceId;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备直播流模式" + mode);
        if (!engine.deviceCache.containsKey(queryModeDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryModeDeviceId);
        assert deviceBase != null;
        deviceBase.setPlaybackMode(mode, queryModeDeviceId);
    }
}
