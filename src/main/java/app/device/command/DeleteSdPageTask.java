/*
 * Looks up the device cached under deleteDeviceId and hands it pageNumber together with that id
 * through sendCommand. When the id is not cached, nothing happens beyond the verbose log line.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeleteSdPageTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String deleteDeviceId;
    public final int pageNumber; // 待删除页相册页码

    public DeleteSdPageTask(int pageNumber, SyrerixRtcEngine engine, String deleteDeviceId) {
        this.engine = engine;
        this.deleteDeviceId = deleteDeviceId;
        this.pageNumber = pageNumber;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求删除设备SD卡相册单页图片");
        if (!engine.deviceCache.containsKey(deleteDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(deleteDeviceId);
        // The assert is evaluated only when assertions are enabled, so the containsKey test above
        // is the runtime guard.
        assert deviceBase != null;
        deviceBase.sendCommand(pageNumber, deleteDeviceId);
    }
}
