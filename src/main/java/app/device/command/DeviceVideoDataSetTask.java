/*
 * Runnable that, when the device id is cached, stores a video data listener in the static
 * videoListener field of SyrerixDeviceBase. Because that field is static, the listener is shared
 * by every session rather than bound to the one looked up.
 */
package app.device.command;

import com.syrerix.rtc.ISyrerixVideoData;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeviceVideoDataSetTask implements Runnable {
   public final String deviceId;
    public final SyrerixRtcEngine engine;
   public final ISyrerixVideoData videoData;

   public DeviceVideoDataSetTask(SyrerixRtcEngine rtcEngine, String deviceId, ISyrerixVideoData data) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
        this.videoData = data;
    }

    @Override
   public final void run() {
        if (this.engine.deviceCache.containsKey(this.deviceId)) {
            SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
            assert device != null;
            ISyrerixVideoData data = this.videoData;
            // Calling getClass on the session throws NullPointerException for a null mapping, so
            // the assignment below runs only when a real session was found.
            device.getClass();
            // Being static, this assignment replaces the listener for all sessions. Whichever task
            // of this kind runs last decides the listener every session sees.
            SyrerixDeviceBase.videoListener = data;
        }

    }
}
