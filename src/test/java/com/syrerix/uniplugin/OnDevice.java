package com.syrerix.uniplugin;

import static com.syrerix.uniplugin.PluginExample.js;

import android.app.Application;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.standin.device.DeviceStandIn;
import com.syrerix.standin.device.StandInDevice;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part for the plug-in's tests: a page whose JavaScript side is js, and the device
 * stand-in on 127.0.0.1 with an id of its own, reached through the plug-in's SyrerixSdkModule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class OnDevice {
    private static final AtomicInteger IDS = new AtomicInteger();

    protected DeviceStandIn standIn;
    protected StandInDevice device;
    protected String devId;
    protected Application app;
    protected UniSDKInstance page;
    protected final JsSide js = new JsSide();
    protected final SyrerixSdkModule sdk = new SyrerixSdkModule();

    @Before
    public void startDevice() throws Exception {
        standIn = new DeviceStandIn("127.0.0.1", 0, -1, 0);
        device = standIn.device();
        devId = "T" + System.nanoTime() % 100000 + IDS.incrementAndGet();
        device.setDevId(devId);
        standIn.start();
        app = RuntimeEnvironment.getApplication();
        new SyrerixSdkAppProxy().onCreate(app);
        page = new UniSDKInstance(app);
        page.addEventListener(js);
        sdk.mUniSDKInstance = page;
    }

    @After
    public void stopDevice() {
        // the engine keeps one video listener for all devices: leave none behind
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, null);
        sdk.unregisterDevice(devId, null);
        standIn.stop();
    }

    /** Registers and connects in AP mode as the page does; returns once the time sync is answered. */
    protected void connect() throws Exception {
        sdk.registerDevice(js("devicesCode", devId, "isApMode", true, "deviceInfo", js("p2p", 0)), js);
        sdk.setDeviceMessageCallback(js("devId", devId), js);
        sdk.openConnection(js("devId", devId, "host", standIn.getHost(), "port", standIn.getApPort()), js);
        js.deviceMessage(4);
    }

    /** A component tag naming this device. */
    protected AbsComponentData tag(String... attrs) {
        AbsComponentData data = new AbsComponentData();
        data.getAttrs().put("params", js("devicesCode", devId).toJSONString());
        for (int i = 0; i < attrs.length; i += 2) data.getAttrs().put(attrs[i], attrs[i + 1]);
        return data;
    }

    protected void liveStream(int mode) {
        sdk.setLiveStreamMode(js("devId", devId, "mode", mode));
    }

    static final int AV = SyrerixRtcEngine.LIVE_MEDIA_TYPE_AV;
}
