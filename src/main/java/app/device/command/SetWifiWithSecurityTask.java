/*
 * After a verbose log, hands ssid, passWord and securityMode, in that order, to configureWifi on
 * the device cached under wifiDeviceId. The id only selects the device and is not passed on. None
 * of the three strings is checked here, and an id missing from deviceCache ends run without any
 * call.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

public final class SetWifiWithSecurityTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String wifiDeviceId;
    public final String ssid;
    public final String passWord;
    public final String securityMode;

    public SetWifiWithSecurityTask(SyrerixRtcEngine engine, String wifiDeviceId, String ssid, String passWord, String securityMode) {
        this.engine = engine;
        this.wifiDeviceId = wifiDeviceId;
        this.ssid = ssid;
        this.passWord = passWord;
        this.securityMode = securityMode;
    }

    @Override
    public final void run() {
        SdkLog.verbose("请求设置设备wifi名称");
        if (!engine.deviceCache.containsKey(wifiDeviceId)) return;
        SyrerixDeviceBase deviceBase = engine.deviceCache.get(wifiDeviceId);
        assert deviceBase != null;
        deviceBase.configureWifi(ssid, passWord, securityMode);
    }
}
