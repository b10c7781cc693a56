/*
 * Carries a page number to requestStatus on the device cached under queryDeviceId, along with that
 * id. The log line is written before the cache check, so it appears even when the id is unknown
 * and no request follows.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class QuerySdAlbumPageTask implements Runnable {

    public final SyrerixRtcEngine engine;
    public final String queryDeviceId;
    public final int pageNumber; // 查询页码

    public QuerySdAlbumPageTask(int pageNumber, SyrerixRtcEngine engine, String queryDeviceId) {
        this.engine = engine;
        this.queryDeviceId = queryDeviceId;
        this.pageNumber = pageNumber;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求获取设备SD卡相册页所有图片");
        if (!engine.deviceCache.containsKey(queryDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(queryDeviceId);
        assert deviceBase != null;
        deviceBase.requestStatus(pageNumber, queryDeviceId);
    }
}
