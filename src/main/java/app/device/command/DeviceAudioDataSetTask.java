/*
 * Runnable that attaches an audio data listener to one cached device session, found by its id. An
 * id that is not in the cache leaves everything unchanged.
 */
package app.device.command;

import com.syrerix.rtc.ISyrerixAudioData;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceAudioDataSetTask implements Runnable {
   public final String deviceId;
   public final SyrerixRtcEngine engine;
    public final ISyrerixAudioData audioData;

   public DeviceAudioDataSetTask(SyrerixRtcEngine rtcEngine, String deviceId, ISyrerixAudioData data) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
        this.audioData = data;
    }

    @Override
   public final void run() {
       if (this.engine.deviceCache.containsKey(this.deviceId)) {
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
            // The assert runs only when assertions are enabled. Without them, a key mapped to null
            // fails on the next line with a NullPointerException.
            assert device != null;
            // Overwrites any listener the session held before. Passing null as the data argument
            // leaves the session with no listener.
            device.audioListener = this.audioData;
        }
    }
}
