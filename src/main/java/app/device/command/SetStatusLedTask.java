/*
 * Logs, then hands state and the device id to setLiveMode on the device cached under
 * queryStatusDeviceId. state is forwarded unchanged, and the containsKey check makes run a no-op
 * for an id not present in the cache at the moment run executes.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetStatusLedTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String queryStatusDeviceId;
    public final int state;

    public SetStatusLedTask(int state, SyrerixRtcEngine engine, String queryStatusDeviceId) {
        this.engine = engine;
        this.queryStatusDeviceId = queryStatusDeviceId;
        this.state = state;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备状态灯状态");
        if (!engine.deviceCache.containsKey(queryStatusDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryStatusDeviceId);
        assert deviceBase != null;
        deviceBase.setLiveMode(state, queryStatusDeviceId);
    }
}
