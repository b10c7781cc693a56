/*
 * Translates uni-app JavaScript calls into calls on the shared SyrerixRtcEngine singleton. The
 * calls cover device registration, connections, live and SD-card playback streams, album
 * management, device settings and LAN discovery. Most exported methods read a fastjson JSONObject
 * or a bare device-id string, check that the required keys are present, and forward to one engine
 * method. When a UniJSCallback is supplied, they answer once through it. Results that arrive later
 * travel through wrapper objects: a LiveStreamCallback registered per device by
 * setDeviceMessageCallback, and a DeviceDiscoveryCallback handed to connectDirect. The module's
 * own mutable state is the broadcast setup (handlerThread, threadHandler, socket, fireEvent),
 * which registerDeviceBroadcast builds and unregisterDeviceBroadcast resets so that a later
 * register starts fresh.
 */
package com.syrerix.uniplugin;

import app.bridge.BroadcastReceiveHandler;
import app.bridge.DeviceDiscoveryCallback;
import app.bridge.JsonEventHelper;
import app.bridge.LiveStreamCallback;

import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.rtc.SyrerixRtcEngine;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.net.DatagramSocket;
import java.util.Map;

/**
 * Bridge that exposes SyrerixRtcEngine to uni-app JavaScript. Every method is marked uiThread =
 * false, so uni-app calls it off the UI thread. Replies pass a status to JsonEventHelper under
 * "code" ("method" in setDeviceMessageCallback) with text under "msg". The status is 0 once the
 * engine call returns and negative when the request is rejected before reaching the engine. A
 * success reply only means the request was handed to the engine, not that the device acted on it.
 */
public class SyrerixSdkModule extends UniModule {

    /**
     * Shared log tag for every UniLogUtils call in this module.
     */
    private static final String TAG = "jsLog";

    /**
     * Requires the devicesCode, isApMode and deviceInfo keys, and when isApMode is false also uid,
     * pwd, tarPwd and domain. Only key presence is checked, not values, so a key holding null
     * passes and reaches the engine as null. Every rejection replies with code -1 and returns
     * before the engine is touched.
     */
    @UniJSMethod(uiThread = false)
    public void registerDevice(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-registerDevice");
        if (data == null
                || !data.containsKey("devicesCode")
                || !data.containsKey("isApMode")
                || !data.containsKey("deviceInfo")) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        // getBooleanValue yields false for a null value, so isApMode: null is treated as a non-AP
        // registration and then needs the credential keys.
        boolean isApMode = data.getBooleanValue("isApMode");
        // Outside AP mode the account credentials and domain are required
        if (!isApMode) {
            if (!data.containsKey("uid")
                    || !data.containsKey("pwd")
                    || !data.containsKey("tarPwd")
                    || !data.containsKey("domain")) {

                if (callback != null) {
                    JSONObject resp = new JSONObject();
                    JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                    callback.invoke(resp);
                }
                return;
            }
        }

        // In AP mode these keys may be absent; getString then returns null and the nulls go to
        // registerDevice unchanged.
        String uid = data.getString("uid");
        String pwd = data.getString("pwd");
        String devicesCode = data.getString("devicesCode");
        String tarPwd = data.getString("tarPwd");
        String domain = data.getString("domain");


        // containsKey above only proves the key exists; getJSONObject returns null when its value
        // is null, which this branch reports with code -1 and its own message.
        JSONObject deviceInfo = data.getJSONObject("deviceInfo");
        if (deviceInfo == null) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params deviceInfo null");
                callback.invoke(resp);
            }
            return;
        }


        // getInnerMap hands the engine deviceInfo's fields as the Map<String, Object> that
        // registerDevice takes.
        Map<String, Object> map = deviceInfo.getInnerMap();
        SyrerixRtcEngine.instance().registerDevice(map, uid, pwd, devicesCode, tarPwd, isApMode, domain);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "register device success");
            callback.invoke(resp);
        }
    }

    /**
     * Takes the id as a bare string rather than a JSONObject; a null or empty id is rejected with
     * -1 before the engine is called.
     */
    @UniJSMethod(uiThread = false)
    public void unregisterDevice(String deviceId, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-unregisterDevice");
        if (TextUtils.isEmpty(deviceId)) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "devId empty");
                callback.invoke(resp);
            }
            return;
        }
        SyrerixRtcEngine.instance().unregisterDevice(deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "unregister device success");
            callback.invoke(resp);
        }
    }

    /**
     * Needs devId, host and port; flag and udpFactor are optional. getInteger's result is unboxed
     * into an int, so port must hold a number rather than null.
     */
    @UniJSMethod(uiThread = false)
    public void openConnection(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-openConnection");
        if (data == null
                || !data.containsKey("devId")
                || !data.containsKey("host")
                || !data.containsKey("port")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String devId = data.getString("devId");
        String host = data.getString("host");
        int port = data.getInteger("port");
        // The connect mode defaults to 0 unless flag is supplied, e.g. {flag: 2} connects with
        // mode 2.
        int connectMode = 0;
        if (data.containsKey("flag")) {
            connectMode = data.getIntValue("flag");
        }
        // getFloatValue gives 0 when udpFactor is missing, so callers that omit it connect with a
        // factor of 0.
        float udpFactor = data.getFloatValue("udpFactor");

        // Runs before connect on every call, so the engine already holds play mode 1 for devId
        // when the connection starts.
        SyrerixRtcEngine.instance().setDevicePlayMode(devId, 1);
        SyrerixRtcEngine.instance().connect(host, port, devId, connectMode, udpFactor);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "openConnection");
            callback.invoke(resp);
        }
    }

    /**
     * Rejects a null or empty id with -1; otherwise calls disconnect for that id and replies 0.
     */
    @UniJSMethod(uiThread = false)
    public void closeConnection(String deviceId, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-closeConnection");

        if (TextUtils.isEmpty(deviceId)) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }

        SyrerixRtcEngine.instance().disconnect(deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "closeConnection");
            callback.invoke(resp);
        }
    }

    /**
     * Fire-and-forget setter with no callback and no checks. data must be non-null, and a missing
     * val reaches the engine as 0 because getIntValue defaults to 0. setDevicePtzStatus,
     * setDeviceRf433MStatus, setDeviceVideoMirrorFlip, setDeviceLedEI and setDeviceIrLed read
     * devId and val the same way.
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceVideoGrade(JSONObject data) {
        String deviceId = data.getString("devId");
        int hd = data.getIntValue("val");
        UniLogUtils.d(TAG, "native-请求设置设备视频清晰度" + hd);
        SyrerixRtcEngine.instance().setDeviceVideoHD(hd, deviceId);
    }

    @UniJSMethod(uiThread = false)
    public void setDevicePtzStatus(JSONObject data) {
        String deviceId = data.getString("devId");
        int hd = data.getIntValue("val");
        UniLogUtils.d(TAG, "native-请求设置设备云台状态" + hd);
        SyrerixRtcEngine.instance().setDevicePtzStatus(hd, deviceId);
    }

    @UniJSMethod(uiThread = false)
    public void setDeviceRf433MStatus(JSONObject data) {
        String deviceId = data.getString("devId");
        int rfm = data.getIntValue("val");
        UniLogUtils.d(TAG, "native-请求设置设备RF433M状态" + rfm);
        SyrerixRtcEngine.instance().setDeviceRf433MStatus(rfm, deviceId);
    }

    /**
     * The value is forwarded to setDeviceVideoFlipUpDown, so this exported name drives the
     * engine's up-down flip.
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceVideoMirrorFlip(JSONObject data) {
        String deviceId = data.getString("devId");
        int flip = data.getIntValue("val");
        UniLogUtils.d(TAG, "native-请求设置设备视频翻转状态" + flip);
        SyrerixRtcEngine.instance().setDeviceVideoFlipUpDown(flip, deviceId);
    }

    /**
     * Takes the id as a bare string; nothing is validated and nothing is answered.
     */
    @UniJSMethod(uiThread = false)
    public void setPlaybackFromLive(String deviceId) {
        UniLogUtils.d(TAG, "native-请求设置设备从直播切换到回放");
        SyrerixRtcEngine.instance().setPlaybackFromLive(deviceId);
    }

    /**
     * Reads the stream mode from the key mode, not val; a missing key sends 0, and there is no
     * reply.
     */
    @UniJSMethod(uiThread = false)
    public void setLiveStreamMode(JSONObject data) {
        String deviceId = data.getString("devId");
        int mode = data.getIntValue("mode");
        UniLogUtils.d(TAG, "native-请求设置设备直播流模式" + mode);
        SyrerixRtcEngine.instance().setDeviceLiveStreamMode(mode, deviceId);
    }

    @UniJSMethod(uiThread = false)
    public void setDeviceLedEI(JSONObject data) {
        String deviceId = data.getString("devId");
        int mode = data.getIntValue("val");
        UniLogUtils.d(TAG, "native-请求设置设备白炽灯状态");
        SyrerixRtcEngine.instance().setDeviceLedEI(mode, deviceId);
    }

    @UniJSMethod(uiThread = false)
    public void setDeviceIrLed(JSONObject data) {
        String deviceId = data.getString("devId");
        int irled = data.getIntValue("val");
        UniLogUtils.d(TAG, "native-请求设置设备IrLed状态" + irled);
        SyrerixRtcEngine.instance().setDeviceIrLed(irled, deviceId);
    }

    /**
     * Checks run in order. Null data or a missing key gives -1, a null or empty pwd gives -1 with
     * its own message, then the length must be 8 to 36 inclusive. For example, a 7-character
     * password replies -2 and a 37-character one replies -3, while 8 and 36 characters both reach
     * setDeviceApPwd.
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceApPwd(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-请求设置设备AP密码");
        if (data == null
                || !data.containsKey("devId")
                || !data.containsKey("pwd")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }

        String deviceId = data.getString("devId");
        String pwd = data.getString("pwd");
        // Runs before the length tests, so an empty or null password gets its own message instead
        // of -2, and pwd.length() is never called on null.
        if (TextUtils.isEmpty(pwd)) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "password empty");
                callback.invoke(resp);
            }
            return;
        }

        if (8 > pwd.length()) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-2, resp, "code", "msg", "password length less than 8");
                callback.invoke(resp);
            }
            return;
        }
        if (36 < pwd.length()) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-3, resp, "code", "msg", "password length great than 36");
                callback.invoke(resp);
            }
            return;
        }

        SyrerixRtcEngine.instance().setDeviceApPwd(pwd, deviceId);
        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "success");
            callback.invoke(resp);
        }
    }

    /**
     * Only devId is checked for presence, but message is read anyway. A missing, null or empty
     * message, or an empty devId, replies -2 with "string empty".
     */
    @UniJSMethod(uiThread = false)
    public void sendDeviceMessage(JSONObject data, UniJSCallback callback) {
        if (data == null
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }

        String deviceId = data.getString("devId");
        String message = data.getString("message");
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(message)) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-2, resp, "code", "msg", "string empty");
                callback.invoke(resp);
            }
            return;
        }

        SyrerixRtcEngine.instance().sendDeviceMessage(message, deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "sendDeviceMessage");
            callback.invoke(resp);
        }
    }

    /**
     * Installs a LiveStreamCallback for devId that wraps the JS callback, so later device events
     * for that id can reach JavaScript. Replies put the status under method instead of code.
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceMessageCallback(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-setDeviceMessageCallback");
        if (data == null
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "method", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String devId = data.getString("devId");
        // Each call builds a new wrapper around the same JS callback and hands it to the engine
        // through setLiveListener, keyed by devId.
        LiveStreamCallback callbackHan = new LiveStreamCallback(callback);
        SyrerixRtcEngine.instance().setLiveListener(devId, callbackHan);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "method", "msg", "");
            // invokeAndKeepAlive answers without releasing the JS callback the way uni-app's
            // invoke does, so the callback stays callable for later invocations.
            callback.invokeAndKeepAlive(resp);
        }
    }

    /**
     * camId picks the camera and defaults to 0 when absent. No callback is taken, and data must be
     * non-null.
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceSwitchCamera(JSONObject data) {
        String deviceId = data.getString("devId");
        int index = 0;
        if (data.containsKey("camId")) {
            index = data.getIntValue("camId");
        }
        SyrerixRtcEngine.instance().setDeviceSwitchCamera(index, deviceId);
    }

    /**
     * Requires both val and devId; val is read as a boxed Integer and forwarded as is.
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceEndoscopeFlip(JSONObject data, UniJSCallback callback) {
        if (data == null
                || !data.containsKey("val")
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        Integer flip = data.getInteger("val");
        SyrerixRtcEngine.instance().setDeviceEndoscopeFlip(flip, deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "");
            callback.invoke(resp);
        }
    }

    /**
     * Needs only devId; replies 0 with an empty msg once setDevicePowerOff returns.
     */
    @UniJSMethod(uiThread = false)
    public void setDevicePowerOff(JSONObject data, UniJSCallback callback) {
        if (data == null
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        SyrerixRtcEngine.instance().setDevicePowerOff(deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "");
            callback.invoke(resp);
        }
    }

    /**
     * Same shape as setDevicePowerOff: devId is required, a rejection gives -1, and success
     * replies 0 with an empty msg after the engine call.
     */
    @UniJSMethod(uiThread = false)
    public void setSdcardAlbumStopShow(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-设置SD卡相册停止展示");
        if (data == null
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        SyrerixRtcEngine.instance().setDeviceSdcardAlbumStopShow(deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "");
            callback.invoke(resp);
        }
    }

    /**
     * Name given to the HandlerThread that registerDeviceBroadcast creates, which labels it in
     * thread listings and dumps.
     */
    private static final String THREAD_DEVICE_AP = "DeviceApThread";

    /**
     * No validation or reply; data must be non-null, and a missing devId reaches clearCache as
     * null.
     */
    @UniJSMethod(uiThread = false)
    public void clearCache(JSONObject data) {
        String deviceId = data.getString("devId");
        SyrerixRtcEngine.instance().clearCache(deviceId);
    }

    /**
     * Each piece is created only when missing, so repeated calls reuse one thread and one handler.
     * Every call still posts one more what 0 message to the handler.
     */
    @UniJSMethod(uiThread = false)
    public void registerDeviceBroadcast() {
        UniLogUtils.i(TAG, "registerDeviceBroadcast");
        fireEvent = true;

        // unregisterDeviceBroadcast nulls the thread after quitting it, so a call after an
        // unregister builds a new thread rather than reusing a finished one.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(THREAD_DEVICE_AP);
        }
        // start may run only once per Thread, and HandlerThread.getLooper returns null until the
        // thread is alive. The thread must therefore be started here, before the handler is built
        // on its looper.
        if (handlerThread.getState() == Thread.State.NEW) {
            handlerThread.start();
        }
        if (threadHandler == null) {
            threadHandler = new BroadcastReceiveHandler(this, handlerThread.getLooper());
        }

        // what 0 is also the code unregisterDeviceBroadcast removes; what the handler does with it
        // is decided inside BroadcastReceiveHandler.
        Message message = Message.obtain();
        message.what = 0;
        threadHandler.sendMessage(message);

    }

    /**
     * Tears down in reverse order: pending handler messages, then the thread, then the socket.
     * Each field is nulled so the next registerDeviceBroadcast starts from scratch. Null fields
     * are skipped, so calling this without a prior register only clears fireEvent.
     */
    @UniJSMethod(uiThread = false)
    public void unregisterDeviceBroadcast() {
        UniLogUtils.i(TAG, "unregisterDeviceBroadcast begin");
        fireEvent = false;

        if (threadHandler != null) {
            threadHandler.removeMessages(0);
            // Passing null removes every pending callback and message on the handler, not just
            // those with what 0.
            threadHandler.removeCallbacksAndMessages(null);
            threadHandler = null;
        }

        if (handlerThread != null) {
            // quitSafely lets messages already due run, then stops the looper; a finished thread
            // cannot be started again, hence the null.
            handlerThread.quitSafely();
            handlerThread = null;
        }

        // Closing a DatagramSocket makes any receive blocked on it throw SocketException, which
        // releases a thread waiting on that socket.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        UniLogUtils.i(TAG, "unregisterDeviceBroadcast end");
    }

    /**
     * Success replies carry only num from the engine, with no code key; a rejection still replies
     * with code -1.
     */
    @UniJSMethod(uiThread = false)
    public void getPhotoNum(JSONObject data, UniJSCallback callback) {
        if (data == null
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        int num = SyrerixRtcEngine.instance().getPhotoNum(deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            resp.put("num", num);
            callback.invoke(resp);
        }
    }

    /**
     * Success replies carry bps, the engine's bytes per second for devId, again without a code
     * key.
     */
    @UniJSMethod(uiThread = false)
    public void getDeviceBps(JSONObject data, UniJSCallback callback) {
        if (data == null
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        int bps = SyrerixRtcEngine.instance().getDeviceBytesPerSecond(deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            resp.put("bps", bps);
            callback.invoke(resp);
        }
    }

    /**
     * The reply holds no battery level, only code 0 once getDeviceBattery has been called; nothing
     * the engine call returns is read here.
     */
    @UniJSMethod(uiThread = false)
    public void getDeviceBattery(JSONObject data, UniJSCallback callback) {
        if (data == null
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        SyrerixRtcEngine.instance().getDeviceBattery(deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "");
            callback.invoke(resp);
        }
    }

    @UniJSMethod(uiThread = false)
    public void getSdcardAlbumInfo(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-获取SD卡相册信息");
        if (data == null
                || !data.containsKey("devId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        SyrerixRtcEngine.instance().getDeviceSdcardAlbumInfo(deviceId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "");
            callback.invoke(resp);
        }
    }

    /**
     * Takes the id as a bare string, with no validation and no reply.
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceSdcardFormat(String deviceId) {
        UniLogUtils.d(TAG, "native-请求格式化设备SD卡");
        SyrerixRtcEngine.instance().setDeviceSdcardFormat(deviceId);
    }

    /**
     * Both devId and albumPageId must be present; albumPageId is read with getIntValue and selects
     * the album page to fetch.
     */
    @UniJSMethod(uiThread = false)
    public void getSdcardAlbumPictures(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-获取SD卡相册图片");
        if (data == null
                || !data.containsKey("devId")
                || !data.containsKey("albumPageId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        int albumPageId = data.getIntValue("albumPageId");
        SyrerixRtcEngine.instance().getDeviceSdcardAlbumPictures(deviceId, albumPageId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "");
            callback.invoke(resp);
        }
    }

    /**
     * pageId and picId together select the single picture to delete, and all three keys must be
     * present.
     */
    @UniJSMethod(uiThread = false)
    public void delSdcardAlbumSinglePicture(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-删除SD卡相册单张图片");
        if (data == null
                || !data.containsKey("devId")
                || !data.containsKey("pageId")
                || !data.containsKey("picId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        int pageId = data.getIntValue("pageId");
        int picId = data.getIntValue("picId");
        SyrerixRtcEngine.instance().delDeviceSdcardAlbumSinglePicture(deviceId, pageId, picId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "");
            callback.invoke(resp);
        }
    }

    /**
     * Deletes every picture on page pageId; only devId and pageId are needed.
     */
    @UniJSMethod(uiThread = false)
    public void delSdcardAlbumPagePictures(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-删除SD卡相册单页图片");
        if (data == null
                || !data.containsKey("devId")
                || !data.containsKey("pageId")) {

            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        String deviceId = data.getString("devId");
        int pageId = data.getIntValue("pageId");
        SyrerixRtcEngine.instance().delDeviceSdcardAlbumPagePictures(deviceId, pageId);

        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonEventHelper.putIntAndValue(0, resp, "code", "msg", "");
            callback.invoke(resp);
        }
    }

    @UniJSMethod(uiThread = false)
    public void startMediaRecord(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-startRecord");
        if (data == null) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
    }

    @UniJSMethod(uiThread = false)
    public void stopMediaRecord(JSONObject data, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-stopRecord");
        if (data == null
                || !data.containsKey("devId")) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
    }

    /**
     * Takes the id as a bare string; no checks and no reply.
     */
    @UniJSMethod(uiThread = false)
    public void getDeviceSdcardStatus(String devId) {
        UniLogUtils.d(TAG, "native-请求设备SD卡状态");
        SyrerixRtcEngine.instance().getDeviceSdcardStatus(devId);
    }

    /**
     * Logs data.toJSONString() first, so data must be non-null. The same applies to the other
     * SD-card, playback and delete methods below that log their argument.
     */
    @UniJSMethod(uiThread = false)
    public void getSdcardMediaDateList(JSONObject data) {
        UniLogUtils.d(TAG, "native-获取设备SD卡配置日期列表:" + data.toJSONString());
        String devId = data.getString("devId");
        SyrerixRtcEngine.instance().getDeviceSdcardMediaDateList(devId);
    }

    @UniJSMethod(uiThread = false)
    public void getSdcardMediaFileInfo(JSONObject data) {
        UniLogUtils.d(TAG, "native-获取设备SD卡媒体文件信息:" + data.toJSONString());
        String devId = data.getString("devId");
        String fileName = data.getString("fileName");
        SyrerixRtcEngine.instance().getDeviceSdcardMediaFileInfo(devId, fileName);
    }

    @UniJSMethod(uiThread = false)
    public void getSdcardMediaFileNameList(JSONObject data) {
        UniLogUtils.d(TAG, "native-获取设备SD卡媒体文件名列表:" + data.toJSONString());
        String devId = data.getString("devId");
        // date is passed as the raw string the caller sent; no format is checked here.
        String date = data.getString("date");
        SyrerixRtcEngine.instance().getDeviceSdcardMediaFileNameList(devId, date);
    }

    @UniJSMethod(uiThread = false)
    public void startSdcardMediaStream(JSONObject data) {
        UniLogUtils.d(TAG, "native-playback开始放流:" + data.toJSONString());
        String devId = data.getString("devId");
        String fileName = data.getString("fileName");
        // Both optional values stay null when absent and are passed to the engine as null. For
        // example, {udpPlayBack: 1, fileSeq: 3} forwards (1, 3), {udpPlayBack: 1} forwards (1,
        // null), and {fileSeq: 3} alone forwards (null, null).
        Integer udpPlayBack = null;
        Integer fileSeq = null;
        // fileSeq is only read when udpPlayBack is present
        if (data.containsKey("udpPlayBack")) {
            udpPlayBack = data.getInteger("udpPlayBack");
            if (data.containsKey("fileSeq")) {
                fileSeq = data.getInteger("fileSeq");
            }
        }
        SyrerixRtcEngine.instance().startDeviceSdcardMediaStream(devId, fileName, udpPlayBack, fileSeq);
    }

    /**
     * data is not logged here but is still dereferenced, so it must be non-null.
     */
    @UniJSMethod(uiThread = false)
    public void stopSdcardMediaStream(JSONObject data) {
        UniLogUtils.d(TAG, "native-playback停止放流");
        String devId = data.getString("devId");
        String fileName = data.getString("fileName");
        SyrerixRtcEngine.instance().stopDeviceSdcardMediaStream(devId, fileName);
    }

    /**
     * Only devId is used; unlike openConnection, no play mode is set before connectPlayback.
     */
    @UniJSMethod(uiThread = false)
    public void connectPlayback(JSONObject data) {
        UniLogUtils.d(TAG, "native-connectPlayback:" + data.toJSONString());
        String devId = data.getString("devId");
        SyrerixRtcEngine.instance().connectPlayback(devId);
    }

    @UniJSMethod(uiThread = false)
    public void disconnectPlayback(JSONObject data) {
        UniLogUtils.d(TAG, "native-disconnectPlayback:" + data.toJSONString());
        String devId = data.getString("devId");
        SyrerixRtcEngine.instance().disconnectPlayback(devId);
    }

    @UniJSMethod(uiThread = false)
    public void deleteSdcardMediaFile(JSONObject data) {
        UniLogUtils.d(TAG, "native-playback删除SD卡媒体文件:" + data.toJSONString());
        String devId = data.getString("devId");
        String fileName = data.getString("fileName");
        SyrerixRtcEngine.instance().delDeviceSdcardMediaFile(devId, fileName);
    }

    /**
     * Starts a direct connection to ip and port whose results reach JavaScript through
     * DeviceDiscoveryCallback; nothing is answered from here. data must be non-null, and port
     * stays boxed, so a missing port arrives as null.
     */
    @UniJSMethod(uiThread = false)
    public void startDiscovery(JSONObject data, UniJSCallback callback) {
        UniLogUtils.i(TAG, "开始发现设备");
        String ip = data.getString("ip");
        Integer port = data.getInteger("port");

        SyrerixRtcEngine.instance().connectDirect(ip, port, 0, new DeviceDiscoveryCallback(callback));
    }

    /**
     * data is only checked for null and its contents are unused; disconnectDirect takes no
     * arguments and no success reply is sent.
     */
    @UniJSMethod(uiThread = false)
    public void stopDiscovery(JSONObject data, UniJSCallback callback) {
        UniLogUtils.i(TAG, "停止发现设备");
        if (data == null) {
            if (callback != null) {
                JSONObject resp = new JSONObject();
                JsonEventHelper.putIntAndValue(-1, resp, "code", "msg", "params invalid");
                callback.invoke(resp);
            }
            return;
        }
        SyrerixRtcEngine.instance().disconnectDirect();
    }

    /**
     * The public fields here are reachable by BroadcastReceiveHandler, which is constructed with
     * this module; socket is closed and nulled by unregisterDeviceBroadcast.
     */
    public DatagramSocket socket;
    /**
     * Created and started on demand by registerDeviceBroadcast; null before the first register and
     * after each unregister.
     */
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper; null until registerDeviceBroadcast runs and again after
     * unregisterDeviceBroadcast.
     */
    public BroadcastReceiveHandler threadHandler;

    private static final String DEVICE_BROADCAST_EVENT = "DeviceBroadcastEvent";
    /**
     * Set true by registerDeviceBroadcast and false as the first step of
     * unregisterDeviceBroadcast.
     */
    public boolean fireEvent;


    private static final int BUF_SIZE = 2048;

    public WifiManager manager;
    public WifiManager.MulticastLock lock;

    private static final int METHOD_BASE = 10000;

    private static final int METHOD_ADDRESS = METHOD_BASE + 1;

    private static final int METHOD_STREAM_START = METHOD_BASE + 2;

    private static final int METHOD_STREAM_STOP = METHOD_BASE + 3;

    private static final int METHOD_MESSAGE = METHOD_BASE + 4;

    private static final int METHOD_PLAYBACK_REGISTER = METHOD_BASE + 5;

    private static final int METHOD_PLAYBACK_PHOTO_DATA = METHOD_BASE + 6;

    private static final int METHOD_ERROR = METHOD_BASE + 7;

    private static final int UDP_PORT = 11400;
}
