/*
 * Runnable that sets the channel on the cached session for one device id, using the stored index.
 * Unlike its sibling tasks, it does not pass the id to the session.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceIndexedSingleTask implements Runnable {
   public final int index;
    public final SyrerixRtcEngine engine;
    public final String deviceId;

    public DeviceIndexedSingleTask(int index, SyrerixRtcEngine rtcEngine, String deviceId) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
        this.index = index;
    }

    @Override
   public final void run() {
        // Checking the key first means an unknown id skips the call instead of failing on a null
        // lookup.
        if (this.engine.deviceCache.containsKey(this.deviceId)) {
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
            assert device != null;
            // The index goes to setChannel as given, including zero or negative values.
            device.setChannel(this.index);
        }

    }
}
