/*
 * Runnable that checks a file name begins with twelve digits split into an eight-digit part, an
 * hour part and a minute part, then looks up the device's cached session. A name that is too short
 * or has non-numeric parts only produces an error log line.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class FileTimestampParseTask implements Runnable {
   public final String deviceId;
    public final String fileName;
    public final SyrerixRtcEngine engine;

   public FileTimestampParseTask(SyrerixRtcEngine rtcEngine, String fileName, String deviceId, int index) {
        this.engine = rtcEngine;
        this.fileName = fileName;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        try {
            // the file name must start with numeric date, hour and minute parts
            String datePart = this.fileName.substring(0, 8);
            // For a name such as 11112222334455, the parts are "11112222", "33" and "44". A name
            // under twelve characters throws an IndexOutOfBoundsException.
            String hourPart = this.fileName.substring(8, 10);
            String minutePart = this.fileName.substring(10, 12);
            // The parsed numbers are discarded. Parsing serves purely as validation, and no range
            // check limits hour or minute values.
            Integer.parseInt(datePart);
            Integer.parseInt(hourPart);
            Integer.parseInt(minutePart);
            // The cache is consulted only after all three parts parse, so an invalid name never
            // touches the device cache.
            if (this.engine.deviceCache.containsKey(this.deviceId)) {
                SyrerixDeviceBase device = (SyrerixDeviceBase)this.engine.deviceCache.get(this.deviceId);
                assert device != null;
                // getClass throws NullPointerException for a null mapping, and the catch below
                // does not handle that exception.
                device.getClass();
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            SdkLog.error("文件名不合法:" + this.fileName);
        }

    }
}
