/*
 * Runnable that logs a verbose message, then calls onStatusChanged with the stored index and the
 * device id on that device's cached session. An id that is not cached gets only the log line.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class IndexedDeviceCommandTask implements Runnable {
   public final String deviceId;
     public final int index;
   public final SyrerixRtcEngine engine;

     public IndexedDeviceCommandTask(int index, SyrerixRtcEngine rtcEngine, String deviceId) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
        this.index = index;
    }

    @Override
    public final void run() {
       // The log is written before the cache check, so it appears on every run, even for unknown
       // ids.
       SdkLog.verbose("请求设置设备移动侦测警报");
        if (this.engine.deviceCache.containsKey(this.deviceId)) {
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
            assert device != null;
            String id = this.deviceId;
            // Both the index and the id the session is cached under are forwarded without checks.
            device.onStatusChanged(this.index, id);
        }

    }
}
