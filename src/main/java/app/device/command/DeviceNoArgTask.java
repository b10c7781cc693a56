/*
 * Runnable that calls stopAudio on the cached session for one device id. The call takes no
 * arguments, and an id that is not cached is silently skipped.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceNoArgTask implements Runnable {
  public final SyrerixRtcEngine engine;
    public final String deviceId;

   public DeviceNoArgTask(SyrerixRtcEngine rtcEngine, String deviceId) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        // The key check keeps an unknown id from turning into a null lookup and an exception.
        if (this.engine.deviceCache.containsKey(this.deviceId)) {
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
            assert device != null;
            // No exception handling surrounds this call, so anything it throws propagates out of
            // run.
            device.stopAudio();
        }

    }
}
