package app.device.command;

import android.text.TextUtils;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Starts playback of the file named by the date, hour and minute in the first 12 characters of
 * fileName, passing the start and end values through unchanged.
 */
public final class StartStreamTask implements Runnable {
    public final String fileName;
    public final String sessionKey;
    public final SyrerixRtcEngine engine;
    public final Integer startValue;
    public final Integer endValue;

    public StartStreamTask(
            SyrerixRtcEngine engine,
            String fileName,
            String sessionKey,
            Integer startValue,
            Integer endValue) {
        this.engine = engine;
        this.fileName = fileName;
        this.sessionKey = sessionKey;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public final void run() {
        // A null or empty name is logged, and no request is sent.
        if (TextUtils.isEmpty(fileName)) {
            SdkLog.error("请求设备SD卡指定媒体文件放流 文件名字符串为空");
        } else {
            try {
                // For example, "000000011230" gives date 1, hour 12 and minute 30. Characters
                // after the twelfth are ignored.
                String dateStr = fileName.substring(0, 8);
                String hourStr = fileName.substring(8, 10);
                String minStr = fileName.substring(10, 12);

                int date = Integer.parseInt(dateStr);
                int hour = Integer.parseInt(hourStr);
                int min = Integer.parseInt(minStr);

                // The name is fully parsed before the session check, so a bad name is logged even
                // for an unknown key.
                if (engine.deviceCache.containsKey(sessionKey)) {
                    SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
                    assert device != null;
                    device.startPlayback(date, hour, min, startValue, endValue, sessionKey);
                }
            } catch (IndexOutOfBoundsException e) {
                SdkLog.error("请求设备SD卡指定媒体文件放流 " + e.getLocalizedMessage());
            } catch (NumberFormatException e) {
                SdkLog.error("请求设备SD卡指定媒体文件放流 stringToInteger解析失败 " + e.getLocalizedMessage());
            }
        }
    }
}
