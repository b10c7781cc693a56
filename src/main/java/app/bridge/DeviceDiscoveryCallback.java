/*
 * Adapts the RTC engine's direct-connect result to a JavaScript callback: a failure sends an
 * object holding the error code, and a success sends the engine's JSON string parsed into an
 * object.
 */
package app.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.rtc.SyrerixRtcEngine;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public final class DeviceDiscoveryCallback implements SyrerixRtcEngine.DirectConnectCallback {

    public final UniJSCallback callback;

    public DeviceDiscoveryCallback(UniJSCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int code) {
        UniLogUtils.i("jsLog", "发现设备出错");
        // With a null callback the result is only logged.
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            callback.invoke(jsonObject);
        }
    }

    @Override
    public final void onSuccess(String json) {
        UniLogUtils.i("jsLog", "成功发现设备");
        if (callback != null) {
            // A malformed json string makes parseObject throw before the callback is invoked.
            callback.invoke(JSON.parseObject(json));
        }
    }
}
