package app.device.command;

import android.text.TextUtils;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Checks that fileName starts with 12 digit-parsable characters, then calls setRecordUrl with only
 * the session key.
 */
public final class StopStreamTask implements Runnable {
    public final String fileName;
    public final String sessionKey;
    public final SyrerixRtcEngine engine;

    public StopStreamTask(SyrerixRtcEngine engine, String fileName, String sessionKey) {
        this.engine = engine;
        this.fileName = fileName;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void run() {
        // A null or empty name is logged, and the device is left untouched.
        if (TextUtils.isEmpty(fileName)) {
            SdkLog.error("请求设备SD卡指定媒体文件停流 文件名字符串为空");
        } else {
            try {
                // Characters after the twelfth are ignored.
                String dateStr = fileName.substring(0, 8);
                String hourStr = fileName.substring(8, 10);
                String minStr = fileName.substring(10, 12);

                // Parsed only to validate the file name
                Integer.parseInt(dateStr);
                Integer.parseInt(hourStr);
                Integer.parseInt(minStr);

                // This is reached only when all three parts parse. The parsed values are not
                // passed on.
                if (engine.deviceCache.containsKey(sessionKey)) {
                    SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
                    assert device != null;
                    device.setRecordUrl(sessionKey);
                }
            } catch (IndexOutOfBoundsException e) {
                SdkLog.error("请求设备SD卡指定媒体文件停流 " + e.getLocalizedMessage());
            } catch (NumberFormatException e) {
                SdkLog.error("请求设备SD卡指定媒体文件停流 stringToInteger解析失败 " + e.getLocalizedMessage());
            }
        }
    }
}
