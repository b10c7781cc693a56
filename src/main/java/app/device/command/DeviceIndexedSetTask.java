/*
 * Runnable that calls updateOption with the stored index and the device id on the cached session
 * for that id. The task does nothing when the id is absent.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceIndexedSetTask implements Runnable {
   public final String deviceId;
  public final int index;
  public final SyrerixRtcEngine engine;

  public DeviceIndexedSetTask(int index, SyrerixRtcEngine engine, String deviceId) {
        this.engine = engine;
        this.deviceId = deviceId;
        this.index = index;
    }

    @Override
    public final void run() {
      if (this.engine.deviceCache.containsKey(this.deviceId)) {
          SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
          // Takes effect only with assertions enabled. Otherwise a null mapping surfaces as a
          // NullPointerException on the call below.
          assert device != null;
          String id = this.deviceId;
          // The index is passed unchanged. No range check is done here.
          device.updateOption(this.index, id);
      }

    }
}
