/*
 * Runnable that removes one device's session from the engine cache, then calls startAudio on the
 * removed session and ignores any exception it throws. An id that is not cached gets an info log
 * line instead.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceRemoveTask implements Runnable {
    public final String deviceId;
   public final SyrerixRtcEngine engine;

    public DeviceRemoveTask(SyrerixRtcEngine rtcEngine, String deviceId) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
       if (this.engine.deviceCache.containsKey(this.deviceId)) {
            // remove returns the value that was mapped. A null result means the key mapped to
            // null, and the method ends without calling the session.
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.remove(this.deviceId);
            if (device == null) {
                return;
            }

            // The catch swallows every Exception, so the entry stays removed whatever the session
            // call does.
            try {
              device.startAudio();
            } catch (Exception ignored) {
            }

          return;
        }

        // Reached only when the id was not cached. The message includes the id.
        SdkLog.info("解绑失败,不存在设备对象:" + this.deviceId);
    }
}
