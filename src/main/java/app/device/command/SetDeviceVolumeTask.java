/*
 * Forwards a float volume to setVolume on the device cached under volumeDeviceId; the id is used
 * only for the lookup and is not passed on. No range check is applied here, so any float, NaN
 * included, reaches the device object.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetDeviceVolumeTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String volumeDeviceId;
    public final float volume;

    public SetDeviceVolumeTask(SyrerixRtcEngine engine, String volumeDeviceId, float volume) {
        this.engine = engine;
        this.volumeDeviceId = volumeDeviceId;
        this.volume = volume;
    }

    @Override
    public final void run() {
        if (!engine.deviceCache.containsKey(volumeDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(volumeDeviceId);
        assert deviceBase != null;
        deviceBase.setVolume(volume);
    }
}
