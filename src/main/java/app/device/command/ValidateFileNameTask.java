/*
 * Checks that fileName starts with twelve integer-parseable characters, split as eight, two and
 * two, and discards the parsed values. It then consults deviceCache for validateDeviceId. A
 * malformed name is logged together with the name itself, and no result is returned or stored.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class ValidateFileNameTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String fileName;
    public final String validateDeviceId;

    public ValidateFileNameTask(SyrerixRtcEngine engine, String fileName, String validateDeviceId, int separatorIndex) {
        this.engine = engine;
        this.fileName = fileName;
        this.validateDeviceId = validateDeviceId;
    }

    @Override
    public final void run() {
        try {
            // A name shorter than twelve characters throws StringIndexOutOfBoundsException, a
            // subclass of IndexOutOfBoundsException, so it lands in the same catch as a
            // non-numeric field. Example: "000000010203x" passes, "0000000a0203" fails.
            // Integer.parseInt also accepts a leading sign, so a name starting "-0000001" parses
            // as -1.
            String dateStr = fileName.substring(0, 8);
            String hourStr = fileName.substring(8, 10);
            String minuteStr = fileName.substring(10, 12);
            // parsed only to check that the name is well-formed
            Integer.parseInt(dateStr);
            Integer.parseInt(hourStr);
            Integer.parseInt(minuteStr);
            if (!engine.deviceCache.containsKey(validateDeviceId)) return;
            SyrerixDeviceBase deviceBase = engine.deviceCache.get(validateDeviceId);
            assert deviceBase != null;
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            SdkLog.error("文件名不合法:" + fileName);
        }
    }
}
