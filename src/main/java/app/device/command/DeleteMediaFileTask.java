/*
 * Splits the first twelve characters of fileName into an eight-character integer, a two-character
 * hour and a two-character minute. It then passes the three numbers and the device id to
 * startRecord on the device cached under deleteDeviceId. Empty names, short names and non-numeric
 * fields are logged and dropped, and an id that is not in the cache ends the run silently.
 */
package app.device.command;

import android.text.TextUtils;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class DeleteMediaFileTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String fileName;
    public final String deleteDeviceId;

    public DeleteMediaFileTask(SyrerixRtcEngine engine, String fileName, String deleteDeviceId) {
        this.engine = engine;
        this.fileName = fileName;
        this.deleteDeviceId = deleteDeviceId;
    }

    @Override
    public final void run() {
        // TextUtils.isEmpty is true for null as well as "", so both are rejected before substring
        // could throw.
        if (TextUtils.isEmpty(fileName)) {
            SdkLog.error("请求设备SD卡删除指定媒体文件 文件名字符串为空");
            return;
        }
        try {
            // Example: a name beginning "000000010203" yields 1, 2 and 3, and anything after the
            // twelfth character is ignored; a shorter name throws StringIndexOutOfBoundsException,
            // which is caught below as IndexOutOfBoundsException.
            String dateStr = fileName.substring(0, 8);
            String hourStr = fileName.substring(8, 10);
            String minuteStr = fileName.substring(10, 12);
            int dateInt = Integer.parseInt(dateStr);
            int hourInt = Integer.parseInt(hourStr);
            int minuteInt = Integer.parseInt(minuteStr);
            if (!engine.deviceCache.containsKey(deleteDeviceId)) return;
            SyrerixDeviceBase deviceBase = engine.deviceCache.get(deleteDeviceId);
            assert deviceBase != null;
            deviceBase.startRecord(dateInt, hourInt, minuteInt, deleteDeviceId);
        } catch (IndexOutOfBoundsException e) {
            SdkLog.error("请求设备SD卡删除指定媒体文件 " + e.getLocalizedMessage());
        } catch (NumberFormatException e1) {
            SdkLog.error("请求设备SD卡删除指定媒体文件 stringToInteger解析失败 " + e1.getLocalizedMessage());
        }
    }
}
