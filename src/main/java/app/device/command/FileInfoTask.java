package app.device.command;

import android.text.TextUtils;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Asks the device cached under sessionKey about one media file, identified by the date, hour and
 * minute in the first 12 characters of fileName.
 */
public final class FileInfoTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String fileName;
    public final String sessionKey;

    public FileInfoTask(SyrerixRtcEngine engine, String fileName, String sessionKey) {
        this.engine = engine;
        this.fileName = fileName;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void run() {
        // A null or empty name is logged and dropped, and nothing reaches the device.
        if (TextUtils.isEmpty(fileName)) {
            SdkLog.error("请求设备SD卡指定媒体文件信息 文件名字符串为空");
            return;
        }
        try {
            // For example, "000000011230" gives date 1, hour 12 and minute 30. Characters after
            // the twelfth are ignored, and shorter names land in the first catch.
            String dateStr = fileName.substring(0, 8);
            String hourStr = fileName.substring(8, 10);
            String minStr = fileName.substring(10, 12);

            int date = Integer.parseInt(dateStr);
            int hour = Integer.parseInt(hourStr);
            int min = Integer.parseInt(minStr);

            // An unknown session key is skipped without a log.
            if (engine.deviceCache.containsKey(sessionKey)) {
                SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
                // Assertions are normally disabled on Android, so a null entry here fails only at
                // the next call.
                assert device != null;
                device.requestTime(date, hour, min, sessionKey);
            }
        } catch (IndexOutOfBoundsException e) {
            SdkLog.error("请求设备SD卡指定媒体文件信息 " + e.getLocalizedMessage());
        } catch (NumberFormatException e) {
            SdkLog.error("请求设备SD卡指定媒体文件信息 stringToInteger解析失败 " + e.getLocalizedMessage());
        }
    }
}
