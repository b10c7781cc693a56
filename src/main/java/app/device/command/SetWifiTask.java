/*
 * Sends ssid and passWord, but not the device id, to setConfig on the device cached under
 * wifiDeviceId, after a verbose log. Neither string is checked for null or emptiness here, and an
 * unknown id ends run with no call made.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetWifiTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String wifiDeviceId;
    public final String ssid;
    public final String passWord;

    public SetWifiTask(SyrerixRtcEngine engine, String wifiDeviceId, String ssid, String passWord) {
        this.engine = engine;
        this.wifiDeviceId = wifiDeviceId;
        this.ssid = ssid;
        this.passWord = passWord;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备wifi名称");
        if (!engine.deviceCache.containsKey(wifiDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(wifiDeviceId);
        assert deviceBase != null;
        deviceBase.setConfig(ssid, passWord);
    }
}
