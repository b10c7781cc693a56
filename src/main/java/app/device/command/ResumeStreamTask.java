package app.device.command;

import android.text.TextUtils;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Validates that fileName starts with 12 parsable characters for a cached session. The name's
 * values are used only for that check.
 */
public final class ResumeStreamTask implements Runnable {
    public final String fileName;
    public final String sessionKey;
    public final SyrerixRtcEngine engine;

    public ResumeStreamTask(SyrerixRtcEngine engine, String fileName, String sessionKey) {
        this.engine = engine;
        this.fileName = fileName;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void run() {
        // A null or empty name is logged and nothing else happens.
        if (TextUtils.isEmpty(fileName)) {
            SdkLog.error("请求设备SD卡指定媒体文件恢复放流 文件名字符串为空");
        } else {
            try {
                // For example, "000000011230" passes the check, while "0000000112" fails in the
                // substring calls.
                String dateStr = fileName.substring(0, 8);
                String hourStr = fileName.substring(8, 10);
                String minStr = fileName.substring(10, 12);

                // Parsed only to validate the file name
                Integer.parseInt(dateStr);
                Integer.parseInt(hourStr);
                Integer.parseInt(minStr);

                if (engine.deviceCache.containsKey(sessionKey)) {
                    SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
                    assert device != null;
                    // Only checks that the device is not null
                    device.getClass();
                }
            } catch (IndexOutOfBoundsException e) {
                SdkLog.error("请求设备SD卡指定媒体文件恢复放流 " + e.getLocalizedMessage());
            } catch (NumberFormatException e) {
                SdkLog.error("请求设备SD卡指定媒体文件恢复放流 stringToInteger解析失败 " + e.getLocalizedMessage());
            }
        }
    }
}
