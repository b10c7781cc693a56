package com.syrerix.uniplugin;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.standin.device.DeviceStandIn;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plug-in as the uni-app host runs it, against the device stand-in on 127.0.0.1: the host's
 * part (start hook, one page, two modules and a component) and a few JS calls whose replies are
 * printed. Run: mvn -q -B test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginExample {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(PluginExample.class).wasSuccessful() ? 0 : 1);
    }

    static JSONObject js(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    @Test
    public void run() throws Exception {
        DeviceStandIn device = new DeviceStandIn("127.0.0.1", 0, -1, 0);
        device.start();
        SyrerixSdkUtil.DEVICE_AP_HOST = device.getHost();
        SyrerixSdkUtil.DEVICE_AP_PORT = device.getApPort();
        String host = SyrerixSdkUtil.DEVICE_AP_HOST;
        int port = SyrerixSdkUtil.DEVICE_AP_PORT;

        // The host: start hook, one page, the module and the component the page names.
        Application app = RuntimeEnvironment.getApplication();
        new SyrerixSdkAppProxy().onCreate(app);
        UniSDKInstance page = new UniSDKInstance(app);
        JsSide printer = new JsSide() {
            @Override
            public void invoke(Object data) {
                System.out.println("JS <- " + data);
                super.invoke(data);
            }

            @Override
            public void onEvent(Object source, String type, java.util.Map<String, Object> params) {
                System.out.println("JS event " + type + " " + params);
                super.onEvent(source, type, params);
            }
        };
        page.addEventListener(printer);
        SyrerixSdkModule sdk = new SyrerixSdkModule();
        sdk.mUniSDKInstance = page;

        // JS: find the device at its access point, register it and connect.
        sdk.startDiscovery(js("ip", host, "port", port), printer);
        String devId = printer.await(o -> o.containsKey("devId")).getString("devId");
        sdk.stopDiscovery(js(), printer);
        sdk.registerDevice(js("devicesCode", devId, "isApMode", true, "deviceInfo", js("p2p", 0)), printer);
        sdk.setDeviceMessageCallback(js("devId", devId), printer);
        sdk.openConnection(js("devId", devId, "host", host, "port", port, "flag", 0), printer);
        printer.deviceMessage(4);

        // JS: a setting, and the SD card's dates (SD-card replies come to the media module's callback).
        sdk.setDeviceIrLed(js("devId", devId, "val", 1));
        printer.deviceMessage(202);
        NaxMediaRecordModule media = new NaxMediaRecordModule();
        media.mUniSDKInstance = page;
        media.setDeviceMessageCallback(js("devId", devId), printer);
        sdk.getSdcardMediaDateList(js("devId", devId));
        printer.await(o -> o.getIntValue("method") == 20003 && o.getIntValue("code") == 401);

        // The page's <nax-video> tag: the component shows the live stream.
        AbsComponentData tag = new AbsComponentData();
        tag.getAttrs().put("params", js("devicesCode", devId).toJSONString());
        tag.getAttrs().put("videoType", "100");
        NaxVideoComponent video = new NaxVideoComponent(page, new AbsVContainer(), tag);
        video.getHostView();
        video.openVideoDecoder(null, printer);
        video.setDisplay(js("devId", devId), printer);
        sdk.setLiveStreamMode(js("devId", devId, "mode", 3));
        printer.await(o -> printer.count(e -> "onVideoFrame".equals(e.getString("event"))) >= 3);

        sdk.setLiveStreamMode(js("devId", devId, "mode", 0));
        video.closeVideoDecoder(null, printer);
        sdk.closeConnection(devId, printer);
        sdk.unregisterDevice(devId, printer);
        device.stop();
    }
}
