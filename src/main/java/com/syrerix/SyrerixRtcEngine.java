/*
 * Gives an app one shared entry point for working with remote devices. Device objects registered
 * under an id are kept in deviceMap, and almost every public method looks that id up and hands the
 * call to the stored object. registerDevice must run first for an id; until then, and after
 * unregisterDevice, calls for that id return silently or yield 0. Methods that act on recorded
 * media take a file name, parse three integers from its first twelve characters and pass them on.
 * Apart from the map, one o0000O session holds a single Netty connection that connectDirect opens
 * and disconnectDirect closes.
 */
package com.syrerix;

import OooO00o.OooO00o_2;

import OooO0O0.o00000;
import OooO0O0.o000000O;
import OooO0O0.o00000O0;
import OooO0O0.o0000O;
import OooO0O0.o0000O0;
import OooO0O0.o0000Ooo;
import OooO0O0.o000O00O;
import OooO0O0.o000OOo0;
import OooO0O0.o00O0O;
import OooO0O0.o0Oo0oo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.HashMap;

/**
 * Nearly every per-device method has the same shape. It calls containsKey first, so an unknown id
 * leaves without touching any device. It then gets the entry, casts it to o00O0O and makes one
 * forwarding call.
 */
public class SyrerixRtcEngine {

    /**
     * Set in the static block at the end of the class. Every guard of the form !assertionsDisabled
     * && device == null reads it; because && short-circuits, its true value decides the guard
     * before the null test is reached.
     */
    private static final boolean assertionsDisabled;

    /**
     * Keyed by device id, filled by registerDevice and emptied by unregisterDevice. A HashMap with
     * no synchronization; registerDevice adds no entry for an unknown p2p type.
     */
    public final HashMap deviceMap;

    /**
     * Holds the object made by instance() and is null until the first instance() call. It is
     * public and non-final, so callers can also read or replace it directly.
     */
    public static SyrerixRtcEngine instance;

    /**
     * Creates the shared engine lazily. The outer null test skips the lock once the field is set.
     * The second test, inside the class lock, stops two threads that both saw null from each
     * building an engine through this method.
     */
    public static SyrerixRtcEngine instance() {
        if (instance == null) {

            synchronized (SyrerixRtcEngine.class) {
                if (instance == null) {
                    instance = new SyrerixRtcEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Zero and the negatives -1 to -4 form one result group. VIDEO_TYPE_JPEG and VIDEO_TYPE_H264
     * start at 100, so values from the two groups never coincide.
     */
    public static final int SDCARD_NOT_EXIST = 0;
    public static final int SDCARD_ERROR = -1;
    public static final int SDCARD_NOT_SUPPORT_FILE_SYSTEM = -2;
    public static final int SDCARD_FILE_NOT_EXIST = -3;
    public static final int SDCARD_FILE_CRACK = -4;
    public static final int VIDEO_TYPE_JPEG = 100;
    public static final int VIDEO_TYPE_H264 = 101;

    public static final int LOCATION_UNKNOWN = -1;
    public static final int LOCATION_CN = 0;
    public static final int LOCATION_JP = 1;
    public static final int LOCATION_US = 2;

    /**
     * The literals 0 and 1 tested in connectDirect and registerDevice equal P2P_TYPE_UDP and
     * P2P_TYPE_TCP. P2P_TYPE_UNSET, like any other value, reaches neither branch there.
     */
    public static final int P2P_TYPE_UNSET = -1;
    public static final int P2P_TYPE_UDP = 0;
    public static final int P2P_TYPE_TCP = 1;

    /**
     * getDeviceP2pMode returns 0 for an unregistered id, which is the same value as
     * P2P_MODE_UNKNOWN.
     */
    public static final int P2P_MODE_UNKNOWN = 0;
    public static final int P2P_MODE_DIRECT = 1;
    public static final int P2P_MODE_NAT = 2;
    public static final int P2P_MODE_FORWARD = 3;
    public static final int P2P_MODE_AP = 4;

    public static final int CODE_NO_ERROR = 0;
    public static final int CODE_SERVER_CANT_CONNECT = 1;
    public static final int CODE_DEVICE_ERROR = 2;
    public static final int CODE_P2P_REGISTER_FAIL = 3;
    public static final int CODE_DEVICE_OFFLINE = 4;
    public static final int CODE_FORWARD_REGISTER_FAIL = 5;
    public static final int CODE_DEVICE_PROBE_FAIL = 6;
    public static final int CODE_CHANNEL_ERROR = 7;
    public static final int CODE_DEVICE_FULL = 8;
    public static final int CODE_DEVICE_AP_DISCONNECTED = 9;
    public static final int CODE_PLAYBACK_REGISTER_FAIL = 10;
    public static final int CODE_PLAYBACK_CONNECT_FAILED = 11;
    public static final int CODE_PLAYBACK_GET_CONFIG_FAILED = 12;
    public static final int CODE_PLAYBACK_CONFIG_ERROR = 13;


    public static final int PLAY_MODE_UNKNOWN = 0;
    public static final int PLAY_MODE_LIVE = 1;
    public static final int PLAY_MODE_PLAYBACK = 2;

    //device transmit audio frame type
    public static final int AUDIO_FRAME_TYPE_PCM = 1000;
    /**
     * sendLiveRecord accepts only AUDIO_FRAME_TYPE_PCM and AUDIO_FRAME_TYPE_G711. AAC, MP3 or any
     * other value makes it return without sending.
     */
    public static final int AUDIO_FRAME_TYPE_AAC = 1001;
    public static final int AUDIO_FRAME_TYPE_G711 = 1002;
    public static final int AUDIO_FRAME_TYPE_MP3 = 1003;

    //video data size
    public static final int VIDEO_DATA_SIZE_320x240 = 76800;
    /**
     * Each value is the pixel count of its size: 320 * 240 = 76800 above and 640 * 480 = 307200
     * here. The portrait sizes 480x640 and 240x320 reuse those counts negated, so the sign alone
     * tells the two orientations apart.
     */
    public static final int VIDEO_DATA_SIZE_640x480 = 307200;
    public static final int VIDEO_DATA_SIZE_480x640 = -307200;
    public static final int VIDEO_DATA_SIZE_240x320 = -76800;
    /**
     * The wide sizes follow the same rule: 1280 * 720 = 921600 and 1920 * 1080 = 2073600.
     */
    public static final int VIDEO_DATA_SIZE_720P = 921600;
    public static final int VIDEO_DATA_SIZE_1080P = 2073600;

    //media player type
    public static final int MEDIA_PLAYER_TYPE_RAW = 10;
    public static final int MEDIA_PLAYER_TYPE_RTMP = 11;
    public static final int MEDIA_PLAYER_TYPE_RTSP = 12;

    /**
     * AV is the union of A and V as bits (1 | 2 = 3), and N is the empty set 0, so the four values
     * cover every combination of two flags.
     */
    public static final int LIVE_MEDIA_TYPE_A = 1;     //音频
    public static final int LIVE_MEDIA_TYPE_V = 2;     //视频
    public static final int LIVE_MEDIA_TYPE_AV = 3;    //音视频
    public static final int LIVE_MEDIA_TYPE_N = 0;     //无

    /**
     * setDeviceRf433MStatus passes its status to the device unchecked, so nothing on this side
     * enforces these values.
     */
    public static final int RF_433M_STATUS_POWER = 0;     // 关闭/打开开关
    public static final int RF_433M_STATUS_INCREASE = 1;
    public static final int RF_433M_STATUS_REDUCE = 2;
    public static final int RF_433M_STATUS_PAIR = 3;      // 自动对码

    /**
     * setDevicePtzStatus forwards any int, so these values are not checked on this side either.
     */
    public static final int PTZ_STATUS_CALIBRATE = 0;          // 校准
    public static final int PTZ_STATUS_HORIZONTAL_RIGHT = 1;   // 水平右边移动一下
    public static final int PTZ_STATUS_HORIZONTAL_LEFT = 2;    // 水平左边移动一下
    public static final int PTZ_STATUS_VERTICAL_UP = 3;        // 垂直上
    public static final int PTZ_STATUS_VERTICAL_DOWN = 4;      // 垂直下


    public static int frameComplete = 0;
    public static int frameFail = 0;

    /**
     * The one direct-connection session of this engine, used by both connectDirect and
     * disconnectDirect. Its OooO00o holds the callback, OooO0O0 the Netty event loop group and
     * OooO0OO the channel, which connectDirect only reads.
     */
    public final o0000O session;

    /**
     * Opens a Netty client connection to host:port for the session, choosing the handler and
     * listener classes by p2pType. Only 0 and 1 start a connection. The method returns at once,
     * and the connect result goes to the listener added on the future rather than to a return
     * value.
     */
    public void connectDirect(String host, int port, int p2pType, DirectConnectCallback iDirectCb) {
        o0000O directSession = this.session;
        // The callback is stored before the active-channel check. A call that returns early
        // therefore still replaces the callback of the session already open.
        directSession.OooO00o = iDirectCb;
        Channel channel = directSession.OooO0OO;
        // An open, active channel blocks a second connection. A null or inactive channel falls
        // through, and a new connection is started.
        if (channel != null && channel.isActive()) {
            OooO00o_2.OooO0o0("channel handler context not null");
            return;
        }
        if (p2pType == 0) {
            // Each started connection gets a fresh NioEventLoopGroup in OooO0O0, which
            // disconnectDirect shuts down after closing the channel.
            directSession.OooO0O0 = new NioEventLoopGroup();
            Bootstrap bootstrap = new Bootstrap();
            // TCP_NODELAY sends small writes at once instead of batching them.
            // CONNECT_TIMEOUT_MILLIS fails the connect attempt after 3000 ms, that is 3 s.
            bootstrap.group(directSession.OooO0O0).channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, Boolean.TRUE)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000)
                    .handler(new o0000O0(directSession));
            // connect is asynchronous. The listener is built with the session, host and port, and
            // it receives the future's outcome after this method has returned.
            bootstrap.connect(host, port).addListener(new o00000(directSession, host, port));
            return;
        }
        // This bootstrap matches the branch above. Only the pipeline handler (o0000Ooo) and the
        // connect listener (o00000O0) differ.
        if (1 == p2pType) {
            directSession.OooO0O0 = new NioEventLoopGroup();
            Bootstrap bootstrap2 = new Bootstrap();
            bootstrap2.group(directSession.OooO0O0).channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, Boolean.TRUE)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000)
                    .handler(new o0000Ooo(directSession));
            bootstrap2.connect(host, port).addListener(new o00000O0(directSession, host, port));
            return;
        }
        // Any other p2pType, for example P2P_TYPE_UNSET (-1), starts nothing and only passes the
        // value to OooO00o_2.OooO0o0. The new callback is still stored.
        OooO00o_2.OooO0o0("未知p2p类型" + p2pType);
    }

    /**
     * Returns whatever the device's OooO00o() reports, or 0 when the id is not registered. A
     * result of 0 alone therefore does not tell an empty result from an unknown id.
     */
    public int cacheElementCount(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return 0;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        return device.OooO00o();
    }

    /**
     * Forwards to the device's OooO0O0(); an unknown id is ignored.
     */
    public void clearCache(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0O0();
    }

    /**
     * Starts a device connection. It returns without effect on an empty host, port 0, an empty
     * device id or an id that is not registered.
     */
    public void connect(String host, int port, String deviceId, int connectType) {
        // Only port 0 is rejected here. Negative ports and ports above 65535 reach the device
        // unchanged.
        if (TextUtils.isEmpty(host) || port == 0 || TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        // connectType is written onto the device's OooO00o_3 field rather than passed as an
        // argument. It is set before the call, which takes only port and host.
        device.OooO00o_3 = connectType;
        device.OooO00o(port, host);
    }

    /**
     * Forwards to the device's OooO00o(String), passing the id again as the argument.
     */
    public void connectPlayback(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO00o(deviceId);
    }

    /**
     * Parses the file name first and looks the device up only afterwards. A malformed name is
     * therefore passed to OooO00o_2.OooO0O0 even for an unregistered id.
     */
    public void delDeviceSdcardMediaFile(String deviceId, String filename) {
        if (TextUtils.isEmpty(filename)) {
            OooO00o_2.OooO0O0("请求设备SD卡删除指定媒体文件 文件名字符串为空");
            return;
        }
        try {
            // The name is read as three fixed slices, characters 0-7, 8-9 and 10-11, each parsed
            // as a decimal int. For example, "123456789012" gives 12345678, 90 and 12, and
            // characters after the twelfth are ignored. parseInt also accepts a leading + or -, so
            // a slice "-1" gives -1.
            String yearStr = filename.substring(0, 8);
            String monthStr = filename.substring(8, 10);
            String dayStr = filename.substring(10, 12);
            int year = Integer.parseInt(yearStr);
            int month = Integer.parseInt(monthStr);
            int day = Integer.parseInt(dayStr);
            if (!deviceMap.containsKey(deviceId)) {
                return;
            }
            o00O0O device = (o00O0O) deviceMap.get(deviceId);
            if (!assertionsDisabled && device == null) {
                throw new AssertionError();
            }
            device.OooO00o(year, month, day, deviceId);
        } catch (IndexOutOfBoundsException e) {
            OooO00o_2.OooO0O0("请求设备SD卡删除指定媒体文件 " + e.getLocalizedMessage());
        } catch (NumberFormatException e) {
            OooO00o_2.OooO0O0("请求设备SD卡删除指定媒体文件 stringToInteger解析失败 " + e.getLocalizedMessage());
        }
    }

    /**
     * Forwards to the device's OooO0OO(). The entry stays in deviceMap, so the id can be connected
     * again without registering it again.
     */
    public void disconnect(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0OO();
    }

    /**
     * Closes the direct channel and then its event loop group. When no channel is held, nothing
     * happens, and the group is not shut down either.
     */
    public void disconnectDirect() {
        o0000O directSession = this.session;
        if (directSession.OooO0OO != null) {
            try {
                // close() returns a future, and await() blocks the calling thread until the close
                // completes.
                directSession.OooO0OO.close().await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that the caught InterruptedException cleared, so
                // code further up the stack can still see the interruption.
                Thread.currentThread().interrupt();
            } finally {
                // The finally block clears the channel even after an interrupt, so a later
                // connectDirect does not see the old channel.
                directSession.OooO0OO = null;
            }
            // shutdownGracefully starts the group's shutdown and returns without waiting for it to
            // finish.
            directSession.OooO0O0.shutdownGracefully();
        }
    }

    /**
     * Forwards to the device's OooO0O0(String) with the id; an unknown id is ignored.
     */
    public void disconnectPlayback(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0O0(deviceId);
    }

    /**
     * Read-and-reset: returns the device's OooO0Oo counter and then sets it to 0. Each result
     * therefore covers only what was added since the previous call; two calls back to back return
     * the count and then 0. An unknown id gives 0.
     */
    public int getDeviceBytesPerSecond(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return 0;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        int res = device.OooO0Oo;
        device.OooO0Oo = 0;
        return res;
    }

    public int getDeviceP2pMode(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return 0;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        return device.OooO0o0();
    }

    /**
     * Returns the device's OooO0OO field as it stands, without resetting it, or 0 for an unknown
     * id.
     */
    public int getDeviceRetransmissionMode(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return 0;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        return device.OooO0OO;
    }

    /**
     * Forwards to the device's OooO0Oo(String) with the id; an unknown id is ignored.
     */
    public void getDeviceSdcardMediaDateList(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0Oo(deviceId);
    }

    /**
     * Uses the same slicing and error handling as delDeviceSdcardMediaFile, but the three ints go
     * to the device's OooO0O0(int, int, int, String).
     */
    public void getDeviceSdcardMediaFileInfo(String deviceId, String filename) {
        if (TextUtils.isEmpty(filename)) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件信息 文件名字符串为空");
            return;
        }
        try {
            String substring = filename.substring(0, 8);
            String substring2 = filename.substring(8, 10);
            String substring3 = filename.substring(10, 12);
            int parseInt = Integer.parseInt(substring);
            int parseInt2 = Integer.parseInt(substring2);
            int parseInt3 = Integer.parseInt(substring3);
            if (!this.deviceMap.containsKey(deviceId)) {
                return;
            }
            o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
            if (!assertionsDisabled && device == null) {
                throw new AssertionError();
            }
            device.OooO0O0(parseInt, parseInt2, parseInt3, deviceId);
        } catch (IndexOutOfBoundsException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件信息 " + e.getLocalizedMessage());
        } catch (NumberFormatException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件信息 stringToInteger解析失败 " + e.getLocalizedMessage());
        }
    }

    /**
     * Looks the device up before checking the date. An unregistered id returns silently, while an
     * empty or non-numeric date for a known id is passed to OooO00o_2.OooO0O0.
     */
    public void getDeviceSdcardMediaFileNameList(String deviceId, String dateVal) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        if (TextUtils.isEmpty(dateVal)) {
            OooO00o_2.OooO0O0("请求设备SD卡对应日期文件名列表是出错 日期字符串为空");
            return;
        }
        int date;
        try {
            // The whole string is parsed as one int, so "12345678" gives 12345678. Input such as
            // "1234a", or a value above 2147483647, throws NumberFormatException, and the method
            // returns without calling the device.
            date = Integer.parseInt(dateVal);
        } catch (NumberFormatException e) {
            OooO00o_2.OooO0O0("请求设备SD卡对应日期文件名列表是出错 " + e.getLocalizedMessage());
            return;
        }
        device.OooO0O0(date, deviceId);
    }

    /**
     * Forwards to the device's OooO0o0(String); an unknown id is ignored.
     */
    public void getDeviceSdcardStatus(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0o0(deviceId);
    }

    /**
     * Uses the same slicing as delDeviceSdcardMediaFile, but the three ints go to the device's
     * OooO00o(int, int, int) without the id.
     */
    public void pauseDeviceSdcardMediaStream(String deviceId, String filename) {
        if (TextUtils.isEmpty(filename)) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件暂停放流 文件名字符串为空");
            return;
        }
        try {
            String year = filename.substring(0, 8);
            String month = filename.substring(8, 10);
            String day = filename.substring(10, 12);
            int yearValue = Integer.parseInt(year);
            int monthValue = Integer.parseInt(month);
            int dayValue = Integer.parseInt(day);
            if (!deviceMap.containsKey(deviceId)) {
                return;
            }
            o00O0O device = (o00O0O) deviceMap.get(deviceId);
            if (!assertionsDisabled && device == null) {
                throw new AssertionError();
            }
            device.OooO00o(yearValue, monthValue, dayValue);
        } catch (IndexOutOfBoundsException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件暂停放流 " + e.getLocalizedMessage());
        } catch (NumberFormatException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件暂停放流 stringToInteger解析失败 " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds one device object per id and stores it. A repeat call for an id already registered
     * returns before config is read, so the name and other arguments of the stored device are not
     * updated.
     */
    public void registerDevice(JSONObject config, String address, String token, String deviceId, String deviceName, boolean cloud, String extra) {
        if (deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = null;
        // fastjson's getIntValue yields 0 when the key is absent, so a config without "p2p" takes
        // the type 0 branch below.
        int p2pType = config.getIntValue("p2p");
        // Two choices select among four classes. When cloud is false, type 0 builds o000OOo0 and
        // type 1 builds o000O00O; when cloud is true, they build o0Oo0oo or o000000O. All four
        // receive the same address, token and extra.
        if (!cloud) {
            if (p2pType == 0) {
                device = new o000OOo0(address, token, extra);
            } else if (1 == p2pType) {
                device = new o000O00O(address, token, extra);
            }
        } else {
            if (p2pType == 0) {
                device = new o0Oo0oo(address, token, extra);
            } else if (1 == p2pType) {
                device = new o000000O(address, token, extra);
            }
        }
        // For a p2p value other than 0 or 1 no object is built, so nothing is registered.
        if (device != null) {
            // Id and name are set on the object after construction, because the constructors used
            // here take only address, token and extra.
            device.OooO0oo = deviceId;
            device.OooO = deviceName;
            // Stored only when a device was built, so containsKey never reports a null entry.
            deviceMap.put(deviceId, device);
        }
    }

    /**
     * Uses the same slicing and error handling as delDeviceSdcardMediaFile; the three ints go to
     * the device's OooO0O0(int, int, int) without the id.
     */
    public void resumeDeviceSdcardMediaStream(String deviceId, String filename) {
        if (TextUtils.isEmpty(filename)) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件恢复放流 文件名字符串为空");
            return;
        }
        try {
            String yearStr = filename.substring(0, 8);
            String monthStr = filename.substring(8, 10);
            String dayStr = filename.substring(10, 12);
            int year = Integer.parseInt(yearStr);
            int month = Integer.parseInt(monthStr);
            int day = Integer.parseInt(dayStr);
            if (!deviceMap.containsKey(deviceId)) {
                return;
            }
            o00O0O device = (o00O0O) deviceMap.get(deviceId);
            if (!assertionsDisabled && device == null) {
                throw new AssertionError();
            }
            device.OooO0O0(year, month, day);
        } catch (IndexOutOfBoundsException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件恢复放流 " + e.getLocalizedMessage());
        } catch (NumberFormatException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件恢复放流 stringToInteger解析失败 " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends one captured audio buffer to a registered device under a device packet type. Anything
     * other than PCM or G711 is dropped without a message.
     */
    public void sendLiveRecord(byte[] data, String deviceId, int frameType) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        int packetType = 0;
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        // AUDIO_FRAME_TYPE_PCM (1000) maps to packet type 6 and AUDIO_FRAME_TYPE_G711 (1002) maps
        // to 4. For example, frameType 1001 (AAC) returns here.
        if (AUDIO_FRAME_TYPE_PCM == frameType) {
            packetType = 6;
        } else if (AUDIO_FRAME_TYPE_G711 == frameType) {
            packetType = 4;
        } else {
            return;
        }
        // The packet type is narrowed to short for the device call; 6 and 4 fit without change.
        device.OooO00o(data, (short) packetType);
    }

    /**
     * Stores the listener on the device's OooOO0O field, replacing any earlier one; a null
     * argument is stored as given. Calls for an id not yet registered are dropped, so listeners
     * must be set after registerDevice.
     */
    public void setAudioFrameListener(String deviceId, ISyrerixAudioData iSyrerixAudioData) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOO0O = iSyrerixAudioData;
    }

    /**
     * The OooO00o_2.OooO0Oo call runs before the lookup, so it happens even for an unregistered
     * id. The request itself goes to the device's OooO0o(String).
     */
    public void setDeviceApMode(String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备进入AP模式");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0o(deviceId);
    }

    /**
     * Parameters arrive as (pwd, deviceId), but the device call takes (deviceId, pwd); keep that
     * swap when changing either side.
     */
    public void setDeviceApPwd(String pwd, String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO00o(deviceId, pwd);
    }

    /**
     * Forwards status unchecked to the device's OooO0OO(int, String). The first OooO00o_2 call in
     * the body runs even for unknown ids.
     */
    public void setDeviceInstLed(int status, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备状态灯状态");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0OO(status, deviceId);
    }

    /**
     * Has the same shape as setDeviceInstLed and forwards to the device's OooO0Oo(int, String).
     */
    public void setDeviceIrLed(int status, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备视频红外灯状态");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0Oo(status, deviceId);
    }

    /**
     * Forwards status unchecked to the device's OooO0o0(int, String). Unlike the other LED
     * setters, it makes no OooO00o_2 call.
     */
    public void setDeviceLedEI(int status, String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0o0(status, deviceId);
    }

    /**
     * The mode is appended to the message before the lookup, so OooO00o_2.OooO0Oo receives it even
     * for an unknown id. The device gets the mode through OooOO0O(int, String).
     */
    public void setDeviceLiveStreamMode(int mode, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备直播流模式" + mode);
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOO0O(mode, deviceId);
    }

    /**
     * Unlike the other file-name methods, this one has no empty check. An empty name fails in
     * substring and is caught with the rest, while a null name throws NullPointerException out of
     * this method. Both exception types share one catch that reports the whole name.
     */
    public void setDeviceMediaStreamOffset(String filename, int offset, String deviceId) {
        try {
            String substring = filename.substring(0, 8);
            String substring2 = filename.substring(8, 10);
            String substring3 = filename.substring(10, 12);
            int parseInt = Integer.parseInt(substring);
            int parseInt2 = Integer.parseInt(substring2);
            int parseInt3 = Integer.parseInt(substring3);
            if (!this.deviceMap.containsKey(deviceId)) {
                return;
            }
            o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
            if (!assertionsDisabled && device == null) {
                throw new AssertionError();
            }
            device.OooO00o(parseInt, parseInt2, parseInt3, offset);
        } catch (IndexOutOfBoundsException | NumberFormatException unused) {
            OooO00o_2.OooO0O0("文件名不合法:" + filename);
        }
    }

    /**
     * Shares setDeviceMediaStreamOffset's parsing and null behaviour. The three ints and multiple
     * go to the device's OooO0O0(int, int, int, int).
     */
    public void setDeviceMediaStreamPlayMultiple(String filename, int multiple, String deviceId) {
        try {
            String substring = filename.substring(0, 8);
            String substring2 = filename.substring(8, 10);
            String substring3 = filename.substring(10, 12);
            int parseInt = Integer.parseInt(substring);
            int parseInt2 = Integer.parseInt(substring2);
            int parseInt3 = Integer.parseInt(substring3);
            if (!this.deviceMap.containsKey(deviceId)) {
                return;
            }
            o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
            if (!assertionsDisabled && device == null) {
                throw new AssertionError();
            }
            device.OooO0O0(parseInt, parseInt2, parseInt3, multiple);
        } catch (IndexOutOfBoundsException | NumberFormatException unused) {
            OooO00o_2.OooO0O0("文件名不合法:" + filename);
        }
    }

    public void setDevicePlayMode(String deviceId, int playModeType) {
        if (!deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
    }

    /**
     * status is not range-checked against the PTZ_STATUS values before it reaches the device's
     * OooO0o(int, String).
     */
    public void setDevicePtzStatus(int status, String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0o(status, deviceId);
    }

    /**
     * Forwards to the device's OooO0oo(String); an unknown id is ignored.
     */
    public void setDeviceReboot(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0oo(deviceId);
    }

    /**
     * status goes to the device's OooO0oO(int, String) without being checked against the
     * RF_433M_STATUS values.
     */
    public void setDeviceRf433MStatus(int status, String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0oO(status, deviceId);
    }

    /**
     * grade goes unchecked to the device's OooO(int, String). The first OooO00o_2 call in the body
     * runs even for unknown ids.
     */
    public void setDeviceSdcardActionDetectGrade(int grade, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备移动侦测警报灵敏度");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO(grade, deviceId);
    }

    /**
     * Has the same shape as setDeviceSdcardActionDetectGrade and forwards status to the device's
     * OooO0oo(int, String).
     */
    public void setDeviceSdcardActionDetectStatus(int status, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备移动侦测警报");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0oo(status, deviceId);
    }

    /**
     * Forwards to the device's OooO(String). This method checks nothing except that the id is
     * registered.
     */
    public void setDeviceSdcardFormat(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO(deviceId);
    }

    /**
     * mode goes unchecked to the device's OooOO0(int, String), after an OooO00o_2 call that runs
     * for any id.
     */
    public void setDeviceSdcardRecordMode(int mode, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备录像模式");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOO0(mode, deviceId);
    }

    /**
     * camera goes unchecked to the device's OooOO0o(int, String).
     */
    public void setDeviceSwitchCamera(int camera, String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOO0o(camera, deviceId);
    }

    /**
     * flip goes unchecked to the device's OooOOO0(int, String).
     */
    public void setDeviceVideoFlipUpDown(int flip, String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOOO0(flip, deviceId);
    }

    /**
     * hd goes to the device's OooOOO(int, String), after an OooO00o_2 call that runs for any id.
     */
    public void setDeviceVideoHD(int hd, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备视频HD");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOOO(hd, deviceId);
    }

    /**
     * The three wifi values go to the device's OooO00o(String, String, String) without the id and
     * without empty checks.
     */
    public void setDeviceWifiBindUser(String ssid, String password, String user, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备wifi名称");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO00o(ssid, password, user);
    }

    /**
     * Works like setDeviceWifiBindUser without the user: ssid and password go to the device's
     * OooO0O0(String, String).
     */
    public void setDeviceWifiNotBindUser(String ssid, String password, String deviceId) {
        OooO00o_2.OooO0Oo("请求设置设备wifi名称");
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0O0(ssid, password);
    }

    /**
     * Forwards to the device's OooOO0(String); an unknown id is ignored.
     */
    public void setDeviceWifiScan(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOO0(deviceId);
    }

    /**
     * Stores the listener on the device's OooOO0o field. As with the other listener setters, it is
     * dropped for an id not yet registered.
     */
    public void setLiveListener(String deviceId, ISyrerixLiveListener iSyrerixLiveListener) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOO0o = iSyrerixLiveListener;
    }

    /**
     * Forwards to the device's OooO0oO(String); an unknown id is ignored.
     */
    public void setPlaybackFromLive(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooO0oO(deviceId);
    }

    /**
     * Stores the listener on the device's OooOOO0 field, replacing any earlier one.
     */
    public void setPlaybackListener(String deviceId, ISyrerixPlaybackListener iSyrerixPlaybackListener) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOOO0 = iSyrerixPlaybackListener;
    }

    /**
     * Stores the listener on the device's OooOO0 field, replacing any earlier one.
     */
    public void setVideoFrameListener(String deviceId, ISyrerixVideoData iSyrerixVideoData) {
        if (!this.deviceMap.containsKey(deviceId)) {
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
        device.OooOO0 = iSyrerixVideoData;
    }

    /**
     * Uses the same slicing and error handling as delDeviceSdcardMediaFile. type and count are
     * boxed Integers passed on as given, so null is not checked here.
     */
    public void startDeviceSdcardMediaStream(String deviceId, String filename, Integer type, Integer count) {
        if (TextUtils.isEmpty(filename)) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件放流 文件名字符串为空");
            return;
        }
        try {
            String yearStr = filename.substring(0, 8);
            String monthStr = filename.substring(8, 10);
            String dayStr = filename.substring(10, 12);
            int year = Integer.parseInt(yearStr);
            int month = Integer.parseInt(monthStr);
            int day = Integer.parseInt(dayStr);
            if (!deviceMap.containsKey(deviceId)) {
                return;
            }
            o00O0O device = (o00O0O) deviceMap.get(deviceId);
            if (!assertionsDisabled && device == null) {
                throw new AssertionError();
            }
            device.OooO00o(year, month, day, type, count, deviceId);
        } catch (IndexOutOfBoundsException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件放流 " + e.getLocalizedMessage());
        } catch (NumberFormatException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件放流 stringToInteger解析失败 " + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the same slicing and error handling as delDeviceSdcardMediaFile; the ints go to the
     * device's OooO0OO(int, int, int, String).
     */
    public void stopDeviceSdcardMediaStream(String deviceId, String filename) {
        if (TextUtils.isEmpty(filename)) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件停流 文件名字符串为空");
            return;
        }
        try {
            String substring = filename.substring(0, 8);
            String substring2 = filename.substring(8, 10);
            String substring3 = filename.substring(10, 12);
            int parseInt = Integer.parseInt(substring);
            int parseInt2 = Integer.parseInt(substring2);
            int parseInt3 = Integer.parseInt(substring3);
            if (!this.deviceMap.containsKey(deviceId)) {
                return;
            }
            o00O0O device = (o00O0O) this.deviceMap.get(deviceId);
            if (!assertionsDisabled && device == null) {
                throw new AssertionError();
            }
            device.OooO0OO(parseInt, parseInt2, parseInt3, deviceId);
        } catch (IndexOutOfBoundsException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件停流 " + e.getLocalizedMessage());
        } catch (NumberFormatException e) {
            OooO00o_2.OooO0O0("请求设备SD卡指定媒体文件停流 stringToInteger解析失败 " + e.getLocalizedMessage());
        }
    }

    /**
     * Removes the device's entry and passes an unknown id to OooO00o_2.OooO00o. Nothing is called
     * on the removed object. Call disconnect and disconnectPlayback first if its connections are
     * to be closed through this engine, because they cannot reach the id afterwards.
     */
    public void unregisterDevice(String deviceId) {
        if (!this.deviceMap.containsKey(deviceId)) {
            OooO00o_2.OooO00o("解绑失败,不存在设备对象:" + deviceId);
            return;
        }
        o00O0O device = (o00O0O) this.deviceMap.remove(deviceId);
        if (!assertionsDisabled && device == null) {
            throw new AssertionError();
        }
    }

    static {
        assertionsDisabled = true;
    }

    /**
     * The constructor is public, so objects other than the one from instance() can be made. Each
     * gets its own empty map and its own session.
     */
    public SyrerixRtcEngine() {
        deviceMap = new HashMap();
        session = new o0000O();
    }

    /**
     * Callback for connectDirect, held by the session in OooO00o. connectDirect replaces it on
     * every call, including calls that start no connection.
     */
    public interface DirectConnectCallback {
        void onError(int errorCode);
        void onSuccess(String channelId);
    }
}
