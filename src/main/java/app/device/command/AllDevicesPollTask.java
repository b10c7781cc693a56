/*
 * Runnable that calls startAudio on every session held in the engine's device cache. An empty
 * cache makes a run do nothing.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

import java.util.Collection;

public final class AllDevicesPollTask implements Runnable {
  public final SyrerixRtcEngine engine;

  public AllDevicesPollTask(SyrerixRtcEngine rtcEngine) {
        this.engine = rtcEngine;
    }

    @Override
    public final void run() {
        if (!this.engine.deviceCache.isEmpty()) {

            // The unchecked cast assumes every cached value is a SyrerixDeviceBase. A value of
            // another type would fail here with a ClassCastException.
            for (SyrerixDeviceBase deviceSession : (Collection<SyrerixDeviceBase>) this.engine.deviceCache.values()) {
                deviceSession.startAudio();
            }
        }

    }
}
