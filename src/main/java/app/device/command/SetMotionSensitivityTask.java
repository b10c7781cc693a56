/*
 * Passes an int sensitivity level and the device id to updateVersion on the device cached under
 * queryMotionDeviceId, after a verbose log. The level is not clamped or checked here. An id
 * missing from deviceCache ends run without any call to the device.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetMotionSensitivityTask implements Runnable {
    public final SyrerixRtcEngine engine;

    public final String queryMotionDeviceId;
    public final int sensitivity; // 灵敏度等级

    public SetMotionSensitivityTask(int sensitivity, SyrerixRtcEngine engine, String queryMotionDeviceId) {
        this.engine = engine;
        this.queryMotionDeviceId = queryMotionDeviceId;
        this.sensitivity = sensitivity;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备移动侦测警报灵敏度");
        if (!engine.deviceCache.containsKey(queryMotionDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryMotionDeviceId);
        assert deviceBase != null;
        deviceBase.updateVersion(sensitivity, queryMotionDeviceId);
    }
}
