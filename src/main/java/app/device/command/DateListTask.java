package app.device.command;

import android.text.TextUtils;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Parses dateText as a whole int and passes it to setAudioMode on the cached device.
 */
public final class DateListTask implements Runnable {
    public final String dateText;
    public final SyrerixRtcEngine engine;
    public final String sessionKey;

    public DateListTask(SyrerixRtcEngine engine, String sessionKey, String dateText) {
        this.engine = engine;
        this.sessionKey = sessionKey;
        this.dateText = dateText;
    }

    @Override
    public final void run() {
        // The session lookup comes first, so for an unknown key even an empty dateText goes
        // unlogged.
        if (engine.deviceCache.containsKey(sessionKey)) {
            SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
            assert device != null;
            if (TextUtils.isEmpty(dateText)) {
                SdkLog.error("请求设备SD卡对应日期文件名列表是出错 日期字符串为空");
                return;
            }
            int date;
            // The whole text must parse as an int, so "00000001" gives 1. Any non-digit fails the
            // parse.
            try {
                date = Integer.parseInt(dateText);
            } catch (NumberFormatException e) {
                SdkLog.error("请求设备SD卡对应日期文件名列表是出错 " + e.getLocalizedMessage());
                return;
            }
            device.setAudioMode(date, sessionKey);
        }
    }
}
