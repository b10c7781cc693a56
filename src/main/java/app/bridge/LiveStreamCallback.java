/*
 * Translates live-stream listener events into JSON messages for one JavaScript callback, which is
 * kept alive so it can deliver many of them. Each message carries a numeric "method" code for its
 * event: 10001 device address, 10002 stream start, 10003 stream stop, 10004 device message, 10005
 * playback channel registered, 10006 playback photo, and 10007 error. When the callback is null,
 * events are dropped without notice.
 */
package app.bridge;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.rtc.ISyrerixLiveListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.util.Map;

public final class LiveStreamCallback implements ISyrerixLiveListener {
    public final UniJSCallback callback;

    public LiveStreamCallback(UniJSCallback callbackParam) {
        this.callback = callbackParam;
    }

    @Override
    public final void onDeviceAddress(String devId) {
        UniLogUtils.i("jsLog", "p2p-->设备地址:" + devId);
        JSONObject jsonObject = new JSONObject();
        JsonEventHelper.putIntAndValue(10001, jsonObject, "method", "devId", devId);
        jsonObject.put("msg", "device address");
        if (callback != null) callback.invokeAndKeepAlive(jsonObject);
    }

    @Override
    public final void onDeviceMessage(Map data, String devId) {
        // The map from the engine is changed in place, so method and devId overwrite any keys of
        // the same name it already holds.
        Map map = data;
        // A null payload is treated as a plain connection notice, and a new object with msg
        // "device connected" is used instead.
        if (data == null) {
            map = new JSONObject();
            map.put("msg", "device connected");
        }

        map.put("method", 10004);
        map.put("devId", devId);
        if (callback != null) callback.invokeAndKeepAlive(map);
    }

    @Override
    public final void onDevicePlaybackChannelRegister() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("method", 10005);
        if (callback != null) callback.invokeAndKeepAlive(jsonObject);
    }

    @Override
    public final void onDevicePlaybackPhotoData(int id, String bitmapData, String devId) {
        JSONObject jsonObject = new JSONObject();
        // Unlike the other device events, this message carries no devId, only picId and the data
        // string.
        jsonObject.put("method", 10006);
        jsonObject.put("picId", id);
        jsonObject.put("data",bitmapData);
        if (callback != null) callback.invokeAndKeepAlive(jsonObject);
    }

    @Override
    public final void onError(int code) {
        JSONObject jsonObject = new JSONObject();
        // Errors carry only the code, with no device id.
        jsonObject.put("method", 10007);
        jsonObject.put("code", code);
        if (callback != null) callback.invokeAndKeepAlive(jsonObject);
    }

    @Override
    public final void onLiveStreamStart(String devId) {
        JSONObject jsonObject = new JSONObject();
        JsonEventHelper.putIntAndValue(10002, jsonObject, "method", "devId", devId);
        if (callback != null) callback.invokeAndKeepAlive(jsonObject);
    }

    @Override
    public final void onLiveStreamStop(String devId) {
        JSONObject jsonObject = new JSONObject();
        JsonEventHelper.putIntAndValue(10003, jsonObject, "method", "devId", devId);
        if (callback != null) callback.invokeAndKeepAlive(jsonObject);
    }
}
