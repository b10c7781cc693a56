/*
 * Forwards a page number and a position within that page to setPosition on the device cached under
 * deleteDeviceId, after a verbose log. The arguments go in the order id, page, position. Nothing
 * happens when the id is absent from the engine's deviceCache.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeleteSdPhotoTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String deleteDeviceId;
    public final int pageNumber;  // 删除原页码
    public final int position;    // 删除位置

    public DeleteSdPhotoTask(SyrerixRtcEngine engine, String deleteDeviceId, int pageNumber, int position) {
        this.engine = engine;
        this.deleteDeviceId = deleteDeviceId;
        this.pageNumber = pageNumber;
        this.position = position;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求删除设备SD卡相册单张图片");
        if (!engine.deviceCache.containsKey(deleteDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(deleteDeviceId);
        assert deviceBase != null;
        deviceBase.setPosition(deleteDeviceId, pageNumber, position);
    }
}
