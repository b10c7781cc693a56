/*
 * Runnable that passes the device id and a stored string value to setParam on that device's cached
 * session. Nothing happens for an id that is not cached.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DevicePairValueTask implements Runnable {
   public final String deviceId;
   public final SyrerixRtcEngine engine;
    public final String value;

    public DevicePairValueTask(SyrerixRtcEngine rtcEngine, String deviceId, String value) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
        this.value = value;
    }

    @Override
   public final void run() {
        if (this.engine.deviceCache.containsKey(this.deviceId)) {
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
            // With assertions off, a key mapped to null fails at setParam below with a
            // NullPointerException.
            assert device != null;
            // The id comes first and the value second. The value is forwarded without any check,
            // so it may be null.
            device.setParam(this.deviceId, this.value);
        }

    }
}
