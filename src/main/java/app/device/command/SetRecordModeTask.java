/*
 * Logs, then calls setVideoMode with mode and the id on the device cached under
 * queryRecordDeviceId. The constructor takes mode first, then the engine and the id. Nothing is
 * sent when the id is not a key of deviceCache.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetRecordModeTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String queryRecordDeviceId;
    public final int mode;

    public SetRecordModeTask(int mode, SyrerixRtcEngine engine, String queryRecordDeviceId) {
        this.engine = engine;
        this.queryRecordDeviceId = queryRecordDeviceId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备录像模式");
        if (!engine.deviceCache.containsKey(queryRecordDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryRecordDeviceId);
        assert deviceBase != null;
        deviceBase.setVideoMode(mode, queryRecordDeviceId);
    }
}
