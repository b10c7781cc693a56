/*
 * Logs, then calls setDeviceName with the id itself on the device cached under queryDeviceId. The
 * task carries no other data, and an id absent from deviceCache ends the run after the log line.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class QuerySdAlbumTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String queryDeviceId;
    public QuerySdAlbumTask(SyrerixRtcEngine engine, String queryDeviceId) {
        this.engine = engine;
        this.queryDeviceId = queryDeviceId;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求获取设备SD卡相册信息");
        if (!engine.deviceCache.containsKey(queryDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryDeviceId);
        assert deviceBase != null;
        deviceBase.setDeviceName(queryDeviceId);
    }
}
