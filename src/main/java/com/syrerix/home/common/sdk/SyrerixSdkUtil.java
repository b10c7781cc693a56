/*
 * Forwards app requests to the SyrerixRtcEngine singleton, usually after a log line and, for some
 * methods, a check of ids, JSON keys or password length. setDeviceMessageCallback adapts the
 * engine's per-device ISyrerixLiveListener to an INaxLiveListener, packing address, error and
 * stream start/stop events into MessageBackBean objects tagged with METHOD_* codes. Discovery
 * results and LAN device broadcasts leave as EventBus posts. registerDeviceBroadcast starts a
 * HandlerThread whose handler receives one UDP datagram per message and queues the next. That loop
 * runs until unregisterDeviceBroadcast clears threadHandler, quits the thread and closes the
 * shared socket under the instance monitor.
 */
package com.syrerix.home.common.sdk;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.MessageBackBean;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.rtc.ISyrerixLiveListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin wrapper over the SyrerixRtcEngine singleton. Methods returning int use 0 for "handed to the
 * engine" and a negative value for input rejected before any engine call.
 */
public class SyrerixSdkUtil {

    /**
     * Size of the fresh receive buffer that handleMessage allocates for each datagram.
     */
    private static final int BUF_SIZE = 2048;
    private static final String DEVICE_BROADCAST_EVENT = "DeviceBroadcastEvent";
    /**
     * Codes stamped into MessageBackBean by the live-listener adapter, so a receiver can tell the
     * event kind from getMethod alone.
     */
    private static final int METHOD_ADDRESS = 10001;
    private static final int METHOD_BASE = 10000;
    private static final int METHOD_ERROR = 10007;
    private static final int METHOD_MESSAGE = 10004;
    private static final int METHOD_PLAYBACK_PHOTO_DATA = 10006;
    private static final int METHOD_PLAYBACK_REGISTER = 10005;
    private static final int METHOD_STREAM_START = 10002;
    private static final int METHOD_STREAM_STOP = 10003;
    private static final String TAG = "jsLog";
    private static final String THREAD_DEVICE_AP = "DeviceApThread";
    /**
     * Local port the broadcast socket binds to; it is opened once and reused for every receive
     * until unregisterDeviceBroadcast closes it.
     */
    private static final int UDP_PORT = 11400;
    /**
     * The device's own access point, reached in AP mode (probe and connection). One setting each:
     * the system properties syrerix.device.host and syrerix.device.port point them elsewhere (the
     * tests: the device stand-in on 127.0.0.1).
     */
    public static String DEVICE_AP_HOST = System.getProperty("syrerix.device.host", "192.168.169.1");
    /**
     * Integer.getInteger falls back to 6123 both when the property is absent and when it does not
     * parse as an int.
     */
    public static int DEVICE_AP_PORT = Integer.getInteger("syrerix.device.port", 6123);
    /**
     * Gates the EventBus post in handleMessage. It is set before the thread starts and cleared
     * first on unregister, so a datagram that arrives during teardown is logged but not posted.
     */
    private boolean fireEvent;
    private HandlerThread handlerThread;
    /**
     * When non-null, held only for the duration of each blocking receive and released in a
     * finally, even if receive throws.
     */
    private WifiManager.MulticastLock lock;
    private WifiManager manager;
    /**
     * Created lazily on the handler thread and closed by unregisterDeviceBroadcast; both the
     * creation and the close-and-null run inside synchronized (this), so they cannot interleave.
     */
    private DatagramSocket socket;
    /**
     * The current loop handler. handleMessage opens the socket only while it equals this field,
     * and requeues through whatever the field holds, so nulling it is what ends the loop.
     */
    private DeviceApThreadHandler threadHandler;

    public void clearCache(String deviceId) {
        SyrerixRtcEngine.instance().clearCache(deviceId);
    }

    public int closeConnection(String deviceId) {
        LogUtil.d(TAG, "native-closeConnection");
        // TextUtils.isEmpty covers null as well, so both null and "" return -1 before the engine
        // is called.
        if (TextUtils.isEmpty(deviceId)) {
            return -1;
        }
        SyrerixRtcEngine.instance().disconnect(deviceId);
        return 0;
    }

    public void connectPlayback(String deviceId) {
        LogUtil.d(TAG, "native-connectPlayback:" + deviceId);
        SyrerixRtcEngine.instance().connectPlayback(deviceId);
    }

    public void delSdcardAlbumPagePictures(JSONObject jsonObject) {
        LogUtil.d(TAG, "native-删除SD卡相册单页图片");
        // A missing key or a null object skips the engine call without any signal to the caller; a
        // present key mapped to null reads as pageId 0 through getIntValue.
        if (jsonObject != null && jsonObject.containsKey("devId") && jsonObject.containsKey("pageId")) {
            String deviceId = jsonObject.getString("devId");
            int pageId = jsonObject.getIntValue("pageId");
            SyrerixRtcEngine.instance().delDeviceSdcardAlbumPagePictures(deviceId, pageId);
        }
    }

    public int delSdcardAlbumSinglePicture(JSONObject jsonObject) {
        LogUtil.d(TAG, "native-删除SD卡相册单张图片");
        // All three keys are required; unlike the page delete, rejection is reported with -1.
        if (jsonObject != null && jsonObject.containsKey("devId") && jsonObject.containsKey("pageId") && jsonObject.containsKey("picId")) {
            String deviceId = jsonObject.getString("devId");
            int pageId = jsonObject.getIntValue("pageId");
            int picId = jsonObject.getIntValue("picId");
            SyrerixRtcEngine.instance().delDeviceSdcardAlbumSinglePicture(deviceId, pageId, picId);
            return 0;
        }
        return -1;
    }

    public void deleteSdcardMediaFile(String deviceId, String fileName) {
        LogUtil.d(TAG, "native-playback删除SD卡媒体文件:" + fileName);
        SyrerixRtcEngine.instance().delDeviceSdcardMediaFile(deviceId, fileName);
    }

    public void disconnectPlayback(String deviceId) {
        LogUtil.d(TAG, "native-disconnectPlayback:" + deviceId);
        SyrerixRtcEngine.instance().disconnectPlayback(deviceId);
    }

    public void getDeviceBattery(JSONObject jsonObject) {
        // A null object or a missing devId skips the request silently.
        if (jsonObject != null && jsonObject.containsKey("devId")) {
            String deviceId = jsonObject.getString("devId");
            SyrerixRtcEngine.instance().getDeviceBattery(deviceId);
        }
    }

    public int getDeviceBps(String deviceId) {
        LogUtil.d(TAG, "native-getDeviceBps");
        // Only null is rejected here; an empty id still reaches the engine, whose byte rate is
        // returned unchanged.
        if (deviceId == null) {
            return -1;
        }
        return SyrerixRtcEngine.instance().getDeviceBytesPerSecond(deviceId);
    }

    public void getDeviceSdcardStatus(String deviceId) {
        LogUtil.d(TAG, "native-请求设备SD卡状态");
        SyrerixRtcEngine.instance().getDeviceSdcardStatus(deviceId);
    }

    public void getSdcardAlbumInfo(String deviceId) {
        LogUtil.d(TAG, "native-获取SD卡相册信息");
        SyrerixRtcEngine.instance().getDeviceSdcardAlbumInfo(deviceId);
    }

    public void getSdcardMediaDateList(String deviceId) {
        LogUtil.d(TAG, "native-获取设备SD卡配置日期列表:" + deviceId);
        SyrerixRtcEngine.instance().getDeviceSdcardMediaDateList(deviceId);
    }

    public void getSdcardMediaFileInfo(String deviceId, String fileName) {
        LogUtil.d(TAG, "native-获取设备SD卡媒体文件信息:" + deviceId);
        SyrerixRtcEngine.instance().getDeviceSdcardMediaFileInfo(deviceId, fileName);
    }

    public void getSdcardMediaFileNameList(String deviceId, String date) {
        LogUtil.d(TAG, "native-获取设备SD卡媒体文件名列表:" + date);
        SyrerixRtcEngine.instance().getDeviceSdcardMediaFileNameList(deviceId, date);
    }

    public int openConnection(String deviceId, String host, int port, int customPort, float videoScale) {
        LogUtil.d(TAG, "native-openConnection");
        // Play mode 1 is set on the device before connect runs; no argument is checked, and the
        // method returns 0 on every path that completes.
        SyrerixRtcEngine.instance().setDevicePlayMode(deviceId, 1);
        SyrerixRtcEngine.instance().connect(host, port, deviceId, customPort, videoScale);
        return 0;
    }

    public int registerDevice(Boolean fromCloud, String host, String userId, String deviceId, String devicePwd, String cloudUrl, Map<String, Object> ReadableMap) {
        LogUtil.d(TAG, "native-registerDevice");
        // deviceId and the map are required in every case; host, userId, devicePwd and cloudUrl
        // are required only when fromCloud is false. A null fromCloud throws NullPointerException
        // when it is unboxed.
        if (deviceId != null && ReadableMap != null) {
            if (!fromCloud && (host == null || userId == null || devicePwd == null || cloudUrl == null)) {
                return -1;
            }
            SyrerixRtcEngine.instance().registerDevice(ReadableMap,
                    host,
                    userId,
                    deviceId,
                    devicePwd,
                    fromCloud,
                    cloudUrl);
            return 0;
        }
        return -1;
    }


    public void registerDeviceBroadcast() {
        LogUtil.i(TAG, "registerDeviceBroadcast");
        // The thread and handler are created only on the first call and reused afterwards.
        // getLooper waits until the thread's looper exists, so handleMessage and its blocking
        // receive run off the caller's thread.
        fireEvent = true;
        if (handlerThread == null) {
            handlerThread = new HandlerThread(THREAD_DEVICE_AP);
            handlerThread.start();
        }
        if (threadHandler == null) {
            threadHandler = new DeviceApThreadHandler(handlerThread.getLooper());
        }
        Message msg = Message.obtain();
        msg.what = 0;
        threadHandler.sendMessage(msg);
    }

    public int sendDeviceMessage(String devid, String msg) {
        // A null id gives -1, while an empty id or a null or empty msg gives -2: (null, "x") → -1,
        // ("", "x") → -2, ("d", null) → -2.
        if (devid == null) {
            return -1;
        }
        if (TextUtils.isEmpty(devid) || TextUtils.isEmpty(msg)) {
            return -2;
        } else {
            SyrerixRtcEngine.instance().sendDeviceMessage(msg, devid);
            return 0;
        }
    }

    public int setDeviceApPwd(String deviceId, String newPassword) {
        LogUtil.d(TAG, "native-请求设置设备AP密码");
        // Null or empty gives -1, fewer than 8 chars gives -2 and more than 36 gives -3. Lengths 8
        // to 36 inclusive pass: 7 chars → -2, 36 → 0, 37 → -3. deviceId is not checked.
        if (TextUtils.isEmpty(newPassword)) {
            return -1;
        }
        if (8 > newPassword.length()) {
            return -2;
        }
        if (36 < newPassword.length()) {
            return -3;
        }
        SyrerixRtcEngine.instance().setDeviceApPwd(newPassword, deviceId);
        return 0;
    }

    public void setDeviceEndoscopeFlip(String deviceId, Integer flip) {
        SyrerixRtcEngine.instance().setDeviceEndoscopeFlip(flip, deviceId);
    }

    public void setDeviceIrLed(String deviceId, int status) {
        LogUtil.d(TAG, "native-请求设置设备IrLed状态" + status);
        SyrerixRtcEngine.instance().setDeviceIrLed(status, deviceId);
    }

    public void setDeviceLedEI(String deviceId, int status) {
        LogUtil.d(TAG, "native-请求设置设备白炽灯状态");
        SyrerixRtcEngine.instance().setDeviceLedEI(status, deviceId);
    }

    public int setDeviceMessageCallback(String deviceId, INaxLiveListener listener) {
        LogUtil.d(TAG, "native-setDeviceMessageCallback");
        if (deviceId == null) {
            return -1;
        }
        // A new adapter is built on each call and bound to this deviceId. It holds the caller's
        // listener and forwards every engine callback to it on the engine's calling thread.
        ISyrerixLiveListener liveListener = new ISyrerixLiveListener() {

            @Override
            public void onDeviceAddress(String deviceId) {
                LogUtil.i(TAG, "p2p-->设备地址:" + deviceId);
                // The callback's own deviceId shadows the outer parameter, so the bean carries the
                // address id the engine reports.
                MessageBackBean<String> messageBackBean = new MessageBackBean<>();
                messageBackBean.setMethod(METHOD_ADDRESS);
                messageBackBean.setDevId(deviceId);
                messageBackBean.setMsg("device address");
                listener.onDeviceAddress(messageBackBean);
            }

            @Override
            public void onDeviceMessage(Map<String, Object> message, String deviceId) {
                // Substitutes a one-entry map {"msg": "device connected"}, so the listener never
                // receives a null message.
                if (message == null) {
                    message = new HashMap<>();
                    message.put("msg", "device connected");
                }
                LogUtil.e(TAG, "p2p-->onDeviceMessage:" + message);
                listener.onDeviceMessage(message, deviceId);
            }

            @Override
            public void onDevicePlaybackChannelRegister() {
                LogUtil.e(TAG, "p2p-->onDevicePlaybackChannelRegister:");
                // Playback channel and photo callbacks pass straight through with their own
                // arguments, without a MessageBackBean.
                listener.onDevicePlaybackChannelRegister();
            }

            @Override
            public void onDevicePlaybackPhotoData(int pageId, String fileName, String data) {
                LogUtil.e(TAG, "p2p-->onDevicePlaybackPhotoData:");
                listener.onDevicePlaybackPhotoData(pageId, fileName, data);
            }

            @Override
            public void onError(int errorCode) {
                MessageBackBean<String> messageBackBean = new MessageBackBean<>();
                messageBackBean.setMethod(METHOD_ERROR);
                // No id comes with onError, so here deviceId is the outer method's parameter: each
                // error is tagged with the device this adapter was registered for.
                messageBackBean.setDevId(deviceId);
                messageBackBean.setCode(errorCode);
                LogUtil.e(TAG, "p2p-->onError:" + errorCode);
                listener.onError(messageBackBean);
            }

            @Override
            public void onLiveStreamStart(String deviceId) {
                LogUtil.e(TAG, "p2p-->onLiveStreamStart:");
                MessageBackBean<String> messageBackBean = new MessageBackBean<>();
                messageBackBean.setMethod(METHOD_STREAM_START);
                // Here the callback's deviceId parameter shadows the outer one; the same holds in
                // onLiveStreamStop.
                messageBackBean.setDevId(deviceId);
                listener.onLiveStreamStart(messageBackBean);
            }

            @Override
            public void onLiveStreamStop(String deviceId) {
                LogUtil.e(TAG, "p2p-->onLiveStreamStop:");
                MessageBackBean<String> messageBackBean = new MessageBackBean<>();
                messageBackBean.setMethod(METHOD_STREAM_STOP);
                messageBackBean.setDevId(deviceId);
                listener.onLiveStreamStop(messageBackBean);
            }
        };
        SyrerixRtcEngine.instance().setLiveListener(deviceId, liveListener);
        return 0;
    }

    public void setDevicePowerOff(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.containsKey("devId")) {
            String deviceId = jsonObject.getString("devId");
            SyrerixRtcEngine.instance().setDevicePowerOff(deviceId);
        }
    }

    public void setDevicePtzStatus(String deviceId, int status) {
        LogUtil.d(TAG, "native-请求设置设备云台状态" + status);
        SyrerixRtcEngine.instance().setDevicePtzStatus(status, deviceId);
    }

    public void setDeviceRf433MStatus(String deviceId, int status) {
        LogUtil.d(TAG, "native-请求设置设备RF433M状态" + status);
        SyrerixRtcEngine.instance().setDeviceRf433MStatus(status, deviceId);
    }

    public void setDeviceSdcardFormat(String deviceId) {
        LogUtil.d(TAG, "native-请求格式化设备SD卡");
        SyrerixRtcEngine.instance().setDeviceSdcardFormat(deviceId);
    }

    public void setDeviceSwitchCamera(JSONObject jsonObject) {
        // Unlike the other JSON-taking methods, neither the object nor devId is checked; a missing
        // devId reads as null, and camId defaults to 0 when its key is absent.
        String deviceId = jsonObject.getString("devId");
        int camId = 0;
        if (jsonObject.containsKey("camId")) {
            camId = jsonObject.getIntValue("camId");
        }
        SyrerixRtcEngine.instance().setDeviceSwitchCamera(camId, deviceId);
    }

    public void setDeviceVideoGrade(String deviceId, int grade) {
        LogUtil.d(TAG, "native-请求设置设备视频清晰度" + grade);
        SyrerixRtcEngine.instance().setDeviceVideoHD(grade, deviceId);
    }

    public void setDeviceVideoMirrorFlip(String deviceId, int status) {
        LogUtil.d(TAG, "native-请求设置设备视频翻转状态" + status);
        SyrerixRtcEngine.instance().setDeviceVideoFlipUpDown(status, deviceId);
    }

    public void setLiveStreamMode(String deviceId, int mode) {
        LogUtil.d(TAG, "native-请求设置设备直播流模式" + mode);
        SyrerixRtcEngine.instance().setDeviceLiveStreamMode(mode, deviceId);
    }

    public void setPlaybackFromLive(String deviceId) {
        LogUtil.d(TAG, "native-请求设置设备从直播切换到回放");
        SyrerixRtcEngine.instance().setPlaybackFromLive(deviceId);
    }

    public int setSdcardAlbumStopShow(JSONObject jsonObject) {
        LogUtil.d(TAG, "native-设置SD卡相册停止展示");
        // Returns -1, without calling the engine, when the object is null or lacks devId.
        if (jsonObject != null && jsonObject.containsKey("devId")) {
            String deviceId = jsonObject.getString("devId");
            SyrerixRtcEngine.instance().setDeviceSdcardAlbumStopShow(deviceId);
            return 0;
        }
        return -1;
    }

    public void startDiscovery(String deviceId, Integer customPort) {
        LogUtil.i(TAG, "开始发现设备");
        // Results go out through EventBus as "event_device_found". Success carries msg_id 0 with the
        // found id, and any error carries -1 with an empty payload; the engine's error code is not
        // forwarded.
        SyrerixRtcEngine.instance().connectDirect(deviceId, customPort, 0, new SyrerixRtcEngine.DirectConnectCallback() {
            @Override
            public void onError(int error) {
                LogUtil.i(TAG, "发现设备出错");
                // The engine's error code is discarded, so subscribers see only -1 with an empty
                // payload.
                EventBus.getDefault().post(new AnyEventType<String>("event_device_found", -1, ""));
            }

            @Override
            public void onSuccess(String deviceId) {
                LogUtil.i(TAG, "发现设备" + deviceId);
                // Posts the id the engine passes back to onSuccess, which shadows the deviceId
                // argument of startDiscovery.
                EventBus.getDefault().post(new AnyEventType<String>("event_device_found", 0, deviceId));
            }
        });
    }

    public void startSdcardMediaStream(String deviceId, String fileName, Integer streamId, Integer speed) {
        LogUtil.d(TAG, "native-playback开始放流:" + fileName + "  " + speed);
        SyrerixRtcEngine.instance().startDeviceSdcardMediaStream(deviceId, fileName, streamId, speed);
    }

    public void stopDiscovery() {
        LogUtil.i(TAG, "停止发现设备");
        // Takes no device id; it pairs with the connectDirect call made by startDiscovery.
        SyrerixRtcEngine.instance().disconnectDirect();
    }

    public void stopSdcardMediaStream(String deviceId, String fileName) {
        LogUtil.d(TAG, "native-playback停止放流");
        SyrerixRtcEngine.instance().stopDeviceSdcardMediaStream(deviceId, fileName);
    }

    public int unregisterDevice(String deviceId) {
        LogUtil.d(TAG, "native-unregisterDevice");
        // Null and "" both return -1 without an engine call.
        if (TextUtils.isEmpty(deviceId)) {
            return -1;
        }
        SyrerixRtcEngine.instance().unregisterDevice(deviceId);
        return 0;
    }


    public void unregisterDeviceBroadcast() {
        LogUtil.i(TAG, "unregisterDeviceBroadcast begin");
        // Cleared before the teardown below, so a receive that completes meanwhile is not posted.
        fireEvent = false;
        if (threadHandler != null) {
            // Drops the queued receive. Nulling the field then stops the loop, because
            // handleMessage's finally requeues only through a non-null threadHandler, and socket
            // creation requires threadHandler == this.
            threadHandler.removeMessages(0);
            threadHandler.removeCallbacksAndMessages(null);
            threadHandler = null;
        }
        if (handlerThread != null) {
            // quitSafely lets messages already due finish and then stops the looper; the reference
            // is dropped so the next register creates a new thread.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        // Same monitor as socket creation in handleMessage. Closing makes a receive in progress
        // throw SocketException, which handleMessage catches as an IOException, and the loop then
        // ends with threadHandler null.
        synchronized (this) {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
        LogUtil.i(TAG, "unregisterDeviceBroadcast end");
    }

    private class DeviceApThreadHandler extends Handler {

        public DeviceApThreadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Receives one datagram of the LAN broadcast on UDP_PORT (bytes beyond BUF_SIZE are
         * dropped), posts it while fireEvent is on, then queues the next receive.
         */
        @Override
        public void handleMessage(Message msg) {
            // A new buffer for each message, so packet.getLength bounds exactly this datagram's
            // bytes.
            byte[] udpData = new byte[BUF_SIZE];
            DatagramPacket packet = new DatagramPacket(udpData, udpData.length);
            try {
                DatagramSocket s;
                synchronized (SyrerixSdkUtil.this) {
                    // The socket opens only when none exists and this handler is still current, so
                    // a message left from an unregistered handler cannot rebind the port. A failed
                    // bind throws IOException and is retried on the requeued message.
                    if (socket == null && threadHandler == this) {
                        socket = new DatagramSocket(UDP_PORT);
                    }
                    // Copied to a local under the monitor, so a concurrent unregister that nulls
                    // the field cannot leave this code reading null.
                    s = socket;
                }
                // After unregister the method returns here; the finally block still runs, but it
                // finds threadHandler null and queues nothing.
                if (s == null) {
                    return;
                }
                if (lock != null) {
                    lock.acquire();
                }
                try {
                    s.receive(packet);
                } finally {
                    if (lock != null) {
                        lock.release();
                    }
                }
                // Decodes only the received bytes, using the platform default charset.
                String data = new String(udpData, 0, packet.getLength());
                LogUtil.i(TAG, "收到设备UDP广播包:" + data);
                if (fireEvent) {
                    // JSON.parseObject throws JSONException on a payload that is not a JSON object
                    // text; the catch below logs it and posts nothing.
                    EventBus.getDefault().post(new AnyEventType<JSONObject>(DEVICE_BROADCAST_EVENT, 0, JSON.parseObject(data)));
                }
            } catch (IOException | JSONException e) {
                // I/O and parse failures are only logged, and the finally block keeps the loop
                // going for the next datagram.
                LogUtil.w(TAG, "" + e.getLocalizedMessage());
            } finally {
                // Reads the field, not this, so the loop continues on whichever handler is current
                // and stops once unregister has nulled it.
                Handler next = threadHandler;
                if (next != null) {
                    next.sendEmptyMessage(0);
                }
            }
        }
    }

}
