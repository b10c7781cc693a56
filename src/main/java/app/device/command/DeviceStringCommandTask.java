/*
 * Runnable that calls setPlaybackUrl with the device id on that device's cached session. No action
 * is taken for an id missing from the cache.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceStringCommandTask implements Runnable {
  public final String deviceId;
    public final SyrerixRtcEngine engine;

    public DeviceStringCommandTask(SyrerixRtcEngine rtcEngine, String deviceId) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        // Checking the key first keeps unknown ids from producing a null lookup.
        if (this.engine.deviceCache.containsKey(this.deviceId)) {
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
            assert device != null;
            // The argument is the device id itself. This task carries no separate URL value.
            device.setPlaybackUrl(this.deviceId);
        }

    }
}
