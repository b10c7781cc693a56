/*
 * Logs, then passes state and the device id to setStreamOption on the device cached under
 * queryInfraredDeviceId. The int is forwarded unchanged with no range check, and the whole call is
 * skipped when the id is not in deviceCache. The constructor takes state first.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetInfraredLedTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String queryInfraredDeviceId;
    public final int state;

    public SetInfraredLedTask(int state, SyrerixRtcEngine engine, String queryInfraredDeviceId) {
        this.engine = engine;
        this.queryInfraredDeviceId = queryInfraredDeviceId;
        this.state = state;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备视频红外灯状态");
        if (!engine.deviceCache.containsKey(queryInfraredDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryInfraredDeviceId);
        assert deviceBase != null;
        deviceBase.setStreamOption(state, queryInfraredDeviceId);
    }
}
