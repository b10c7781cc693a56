/*
 * Passes the device id followed by valueString to requestFile on the device cached under
 * stringDeviceId. The constructor takes the id before the value, matching the call, and
 * valueString is forwarded as given with no null or empty check in this class.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetDeviceStringTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String valueString;
    public final String stringDeviceId;

    public SetDeviceStringTask(SyrerixRtcEngine engine, String stringDeviceId, String valueString) {
        this.engine = engine;
        this.stringDeviceId = stringDeviceId;
        this.valueString = valueString;
    }

    @Override
    public final void run() {
        if (!engine.deviceCache.containsKey(stringDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(stringDeviceId);
        assert deviceBase != null;
        deviceBase.requestFile(stringDeviceId, valueString);
    }
}
