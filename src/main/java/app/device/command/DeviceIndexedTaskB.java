/*
 * Runnable that calls setSchedule, with the stored index and the device id, on the cached session
 * for that id. Ids that are not cached produce no action.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceIndexedTaskB implements Runnable {
  public final SyrerixRtcEngine engine;
     public final int index;
    public final String deviceId;

    public DeviceIndexedTaskB(int index, SyrerixRtcEngine engine, String deviceId) {
        this.engine = engine;
        this.deviceId = deviceId;
        this.index = index;
    }

    @Override
    public final void run() {
        // The containsKey check followed by get is not atomic, so this pattern assumes nothing
        // else changes the cache between the two calls.
        if (this.engine.deviceCache.containsKey(this.deviceId)) {
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
            assert device != null;
            String id = this.deviceId;
            // Both the index and the id reach the session unchanged.
            device.setSchedule(this.index, id);
        }

    }
}
