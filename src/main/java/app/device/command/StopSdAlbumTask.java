/*
 * Logs, then calls setVideoUrl with only the device id on the device cached under stopDeviceId.
 * The task carries no other data. If the id is not in deviceCache, the run ends after logging.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class StopSdAlbumTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String stopDeviceId;

    public StopSdAlbumTask(SyrerixRtcEngine engine, String stopDeviceId) {
        this.engine = engine;
        this.stopDeviceId = stopDeviceId;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置停止设备SD卡相册展示");
        if (!engine.deviceCache.containsKey(stopDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(stopDeviceId);
        assert deviceBase != null;
        deviceBase.setVideoUrl(stopDeviceId);
    }
}
