/*
 * Exposes a device SDK as one shared engine. It holds public constants for media types, connection
 * modes, error codes and device states, plus methods that drive devices by id string. Most methods
 * wrap their arguments in a command task and submit it to a single-thread executor, so they return
 * at once and the tasks run one at a time in call order. A smaller group, such as the counters,
 * clearCache, sendLiveRecord and getDeviceP2pMode, reads deviceCache on the caller's thread
 * instead, and returns 0 or does nothing when the id has no entry. Callers get the engine through
 * instance() and call initialize with a Context to switch SDK logging on or off.
 */
package com.syrerix.rtc;

import app.device.command.AllDevicesPollTask;
import app.device.command.ConfigureStreamTask;
import app.device.command.DateListTask;
import app.device.command.DeleteMediaFileTask;
import app.device.command.DeleteSdPageTask;
import app.device.command.DeleteSdPhotoTask;
import app.device.command.DeviceActionTask;
import app.device.command.DeviceAudioDataSetTask;
import app.device.command.DeviceCreateTask;
import app.device.command.DeviceIndexedActionTask;
import app.device.command.DeviceIndexedSetTask;
import app.device.command.DeviceIndexedSingleTask;
import app.device.command.DeviceIndexedStringTaskD;
import app.device.command.DeviceIndexedTaskB;
import app.device.command.DeviceIndexedTaskC;
import app.device.command.DeviceNoArgTask;
import app.device.command.DeviceNoArgTaskB;
import app.device.command.DevicePairValueTask;
import app.device.command.DeviceRemoveTask;
import app.device.command.DeviceStringActionFiveTask;
import app.device.command.DeviceStringActionTask;
import app.device.command.DeviceStringActionThreeTask;
import app.device.command.DeviceStringActionTwoTask;
import app.device.command.DeviceStringCommandTask;
import app.device.command.DeviceVideoDataSetTask;
import app.device.command.EngineNoArgTask;
import app.device.command.EnterApModeTask;
import app.device.command.FileInfoTask;
import app.device.command.FileTimestampParseTask;
import app.device.command.IndexedDeviceCommandTask;
import app.device.command.SdkLog;
import app.device.command.PauseStreamTask;
import app.device.command.SetDeviceVolumeTask;
import app.device.command.DeviceStringActionFourTask;
import app.device.command.QuerySdAlbumPageTask;
import app.device.command.QuerySdAlbumTask;
import app.device.command.ResetDeviceTask;
import app.device.command.ResumeStreamTask;
import app.device.command.SessionArgTask;
import app.device.command.SessionCallTask;
import app.device.command.SessionNameTask;
import app.device.command.SetDeviceStringTask;
import app.device.command.SetGSensorListenerTask;
import app.device.command.SetInfraredLedTask;
import app.device.command.SetLiveListenerTask;
import app.device.command.SetLiveStreamModeTask;
import app.device.command.SetMotionSensitivityTask;
import app.device.command.SetPlaybackListenerTask;
import app.device.command.SetRecordModeTask;
import app.device.command.SetStatusLedTask;
import app.device.command.SetVideoHdTask;
import app.device.command.SetWifiTask;
import app.device.command.SetWifiWithSecurityTask;
import app.device.command.StartStreamTask;
import app.device.command.StopSdAlbumTask;
import app.device.command.StopStreamTask;
import app.device.command.ValidateFileNameTask;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.syrerix.rtc.net.DirectConnectState;
import com.syrerix.rtc.net.SyrerixDeviceBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyrerixRtcEngine {

    private static final boolean assertionsOff;
    static
    {
        assertionsOff = true;
    }

    /**
     * 视频数据类型: JPEG
     */
    public static final int VIDEO_TYPE_JPEG = 100;
    /**
     * 视频数据类型: H264
     */
    public static final int VIDEO_TYPE_H264 = 101;

    /**
     * Each size is width times height in pixels, so 1080P is 1920 × 1080 = 2073600 and 720P is
     * 1280 × 720 = 921600.
     */
    public static final int VIDEO_DATA_SIZE_1080P = 1920 * 1080;
    public static final int VIDEO_DATA_SIZE_720P = 1280 * 720;
    public static final int VIDEO_DATA_SIZE_640x480 = 640 * 480;
    /**
     * 640x480 and 480x640 have the same product, 307200, so the variant named 480x640 is stored
     * negated as -307200 to keep the two values distinct; 240x320 does the same with -76800.
     */
    public static final int VIDEO_DATA_SIZE_480x640 = -(640 * 480);
    public static final int VIDEO_DATA_SIZE_320x240 = 320 * 240;
    public static final int VIDEO_DATA_SIZE_240x320 = -(320 * 240);

    /**
     * 音频数据类型: AAC
     */
    public static final int AUDIO_FRAME_TYPE_AAC = 1001;
    /**
     * 音频数据类型: G711
     */
    public static final int AUDIO_FRAME_TYPE_G711 = 1002;
    /**
     * 音频数据类型: MP3
     */
    public static final int AUDIO_FRAME_TYPE_MP3 = 1003;
    /**
     * 音频数据类型: PCM
     */
    public static final int AUDIO_FRAME_TYPE_PCM = 1000;


    /**
     * 播放源数据类型: SYRERIX_RAW
     */
    public static final int MEDIA_PLAYER_TYPE_RAW = 10;
    /**
     * 播放源数据类型: RTMP
     */
    public static final int MEDIA_PLAYER_TYPE_RTMP = 11;
    /**
     * 播放源数据类型: RTSP
     */
    public static final int MEDIA_PLAYER_TYPE_RTSP = 12;


    /**
     * N is 0, A is 1 and V is 2, and AV is 3, which equals A | V.
     */
    public static final int LIVE_MEDIA_TYPE_N = 0;
    public static final int LIVE_MEDIA_TYPE_A = 1;
    public static final int LIVE_MEDIA_TYPE_V = 2;
    public static final int LIVE_MEDIA_TYPE_AV = 3;

    public static final int P2P_TYPE_UDP = 0;
    public static final int P2P_TYPE_TCP = 1;
    public static final int P2P_TYPE_UNSET = -1;

    /**
     * 实时播放
     */
    public static final int PLAY_MODE_LIVE = 1;
    /**
     * 回放播放
     */
    public static final int PLAY_MODE_PLAYBACK = 2;
    public static final int PLAY_MODE_UNKNOWN = 0;

    public static final int CODE_NO_ERROR = 0;
    public static final int CODE_SERVER_CANT_CONNECT = 1;//服务器无法连接
    public static final int CODE_DEVICE_ERROR = 2;//设备错误
    public static final int CODE_P2P_REGISTER_FAIL = 3;//注册失败
    public static final int CODE_DEVICE_OFFLINE = 4;//设备不在线
    public static final int CODE_FORWARD_REGISTER_FAIL = 5;//转发注册失败
    public static final int CODE_DEVICE_PROBE_FAIL = 6;
    /**
     * 通道错误
     */
    public static final int CODE_CHANNEL_ERROR = 7;
    public static final int CODE_DEVICE_FULL = 8;//设备服务满
    public static final int CODE_DEVICE_AP_DISCONNECTED = 9;//与设备ap断开
    public static final int CODE_PLAYBACK_REGISTER_FAIL = 10;//注册点播失败
    public static final int CODE_PLAYBACK_CONNECT_FAILED = 11;//连接点播失败
    public static final int CODE_PLAYBACK_GET_CONFIG_FAILED = 12;//获取点播配置信息失败
    public static final int CODE_PLAYBACK_CONFIG_ERROR = 13;//点播配置信息设置错误

    public static final int LOCATION_UNKNOWN = -1;
    public static final int LOCATION_CN = 0;
    public static final int LOCATION_JP = 1;
    public static final int LOCATION_US = 2;

    //p2p连接模式
    public static final int P2P_MODE_UNKNOWN = 0;//未知
    /**
     * P2P_MODE_UNKNOWN above is 0, which is also what getDeviceP2pMode returns for an id with no
     * cache entry.
     */
    public static final int P2P_MODE_DIRECT = 1;//P2P直连
    public static final int P2P_MODE_NAT = 2;//P2P穿透
    public static final int P2P_MODE_FORWARD = 3;//转发
    public static final int P2P_MODE_AP = 4;//AP模式

    /* Sdcard 基本错误编码. */
    public static final int SDCARD_ERROR = -1;

    /* Sdcard不存在. */
    public static final int SDCARD_NOT_EXIST = 0;

    /* Sdcard文件系统不支持. */
    public static final int SDCARD_NOT_SUPPORT_FILE_SYSTEM = -2;

    /* Sdcard文件不存在. */
    public static final int SDCARD_FILE_NOT_EXIST = -3;

    /* Sdcard文件破损. */
    public static final int SDCARD_FILE_CRACK = -4;


    /**
     * UP is 3 and DOWN is 4, even though DOWN is declared after UP.
     */
    public static final int PTZ_STATUS_CALIBRATE = 0;
    public static final int PTZ_STATUS_HORIZONTAL_RIGHT = 1;
    public static final int PTZ_STATUS_HORIZONTAL_LEFT = 2;
    public static final int PTZ_STATUS_VERTICAL_DOWN = 4;
    public static final int PTZ_STATUS_VERTICAL_UP = 3;

    /**
     * 433电源状态
     */
    public static final int RF_433M_STATUS_POWER = 0;
    /**
     * 433加状态
     */
    public static final int RF_433M_STATUS_INCREASE = 1;
    /**
     * 433减状态
     */
    public static final int RF_433M_STATUS_REDUCE = 2;
    /**
     * 433设置状态
     */
    public static final int RF_433M_STATUS_PAIR = 3;



    /**
     * Holds the shared engine once instance() has created it, and is null until then.
     */
    public static SyrerixRtcEngine sInstance;
    /**
     * Created in the constructor as a single-thread executor, so every submitted task runs on the
     * same worker thread, one after another in submission order; a task submitted later never
     * starts before an earlier one has finished.
     */
    public final ExecutorService executor;
    /**
     * Keyed by device id string. Values are cast to SyrerixDeviceBase on every read. The worker
     * registers and removes devices while callers read, so each call is synchronized.
     */
    public final Map<String, SyrerixDeviceBase> deviceCache;
    public final DirectConnectState netManager;
    public static int frameFail;
    public static int frameComplete;
    /**
     * Set directly by setVideoPacketListener on the caller's thread. There is one field for the
     * whole engine, so it holds whichever listener was passed last, whatever the device id.
     */
    public ISyrerixVideoData videoDataListener;

    /**
     * The unlocked null check lets calls after the first skip the lock; the second check inside
     * the lock stops two threads that both saw null from each building an engine.
     */
    public static SyrerixRtcEngine instance() {
        if (sInstance == null) {
            synchronized(SyrerixRtcEngine.class) {
                if (sInstance == null) {
                    sInstance = new SyrerixRtcEngine();
                }
            }
        }
        return sInstance;
    }
    /**
     * Returns true on every path; its only effects are the logging switch and the device
     * description lines.
     */
    public boolean initialize(Context android_context) {
        // 开启Debug模式
        ApplicationInfo app_info = android_context.getApplicationInfo();
        // Logging is on only when the Context's application has FLAG_DEBUGGABLE set, and a null
        // ApplicationInfo turns it off. When the debuggable bit is set in flags, the masked value
        // is nonzero and enabled becomes true.
        SdkLog.enabled = app_info != null && (0 != (app_info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // Manufacturer, brand, model and product are logged only after the switch has been set.
        SdkLog.info("Manufacturer:" + Build.MANUFACTURER);
        SdkLog.info("Brand:" + Build.BRAND);
        SdkLog.info("Model:" + Build.MODEL);
        SdkLog.info("Product:" + Build.PRODUCT);
        return true;
    }


    /**
     * Returns the device's queryState() result, or 0 for an id with no cache entry, so a caller
     * cannot tell an unknown id from a device whose queryState() is 0.
     */
    public int cacheElementCount(String device) {
        int result;
        SyrerixDeviceBase my_device = (SyrerixDeviceBase) this.deviceCache.get(device);
        if (my_device == null) {
            return 0;
        }
        if (!assertionsOff && my_device == null) {
            throw new AssertionError();
        }
        result = my_device.queryState();
        return result;
    }
    public void clearCache(String device) {
        // one read: the engine's executor may remove the entry (unregisterDevice) meanwhile
        SyrerixDeviceBase my_device = (SyrerixDeviceBase) this.deviceCache.get(device);
        if (my_device == null) {
            return;
        }
        my_device.stopLive();

    }
    /**
     * Read-and-reset: the device's state field is returned and then zeroed. Two calls in a row
     * give, for example, 5 and then 0, unless the device sets state again between them. An unknown
     * id gives 0 without touching anything.
     */
    public int getPhotoNum(String device) {
        int result;
        SyrerixDeviceBase my_device = (SyrerixDeviceBase) this.deviceCache.get(device);
        if (my_device == null) {
            return 0;
        }
        if (!assertionsOff && my_device == null) {
            throw new AssertionError();
        }
        result = my_device.state;
        my_device.state = 0;
        return result;
    }
    /**
     * Uses the same read-and-reset pattern on the device's mode field: the current value is
     * returned and the field set to 0, so each call reports only what was stored since the
     * previous call.
     */
    public int getDeviceBytesPerSecond(String device) {
        int result;
        SyrerixDeviceBase my_device = (SyrerixDeviceBase) this.deviceCache.get(device);
        if (my_device == null) {
            return 0;
        }
        if (!assertionsOff && my_device == null) {
            throw new AssertionError();
        }
        result = my_device.mode;
        my_device.mode = 0;
        return result;
    }

    /**
     * Returns the device's quality field as it stands, without resetting it, or 0 for an unknown
     * id.
     */
    public int getDeviceRetransmissionMode(String device) {
        int result;
        SyrerixDeviceBase my_device = (SyrerixDeviceBase) this.deviceCache.get(device);
        if (my_device == null) {
            return 0;
        }
        if (!assertionsOff && my_device == null) {
            throw new AssertionError();
        }
        result = my_device.quality;
        return result;
    }



    /**
     * Builds the worker executor, an empty device map and a DirectConnectState; nothing here
     * touches any device.
     */
    public SyrerixRtcEngine() {
        this.executor = Executors.newSingleThreadExecutor();
        this.deviceCache = Collections.synchronizedMap(new HashMap<>());
        this.netManager = new DirectConnectState();
    }

    /**
     * The listener is stored on the engine right away on the caller's thread. Its hand-off to the
     * device happens later on the worker, after any tasks already queued.
     */
    public void setVideoPacketListener(String deviceId, ISyrerixVideoData iSyrerixVideoData) {
        this.videoDataListener = iSyrerixVideoData;
        this.executor.submit(new DeviceVideoDataSetTask(this, deviceId, iSyrerixVideoData));
    }


    /**
     * The parameters reach the task in a different order: deviceId and isApMode come first.
     */
    public void registerDevice(Map<String, Object> deviceInfo, String uid, String pwd, String deviceId, String devicePwd, boolean isApMode, String domain) {
        // Returns before the task has run, so direct cache readers such as getPhotoNum and
        // sendLiveRecord can find no entry for deviceId until the worker reaches this task; tasks
        // submitted afterwards for the same id run after it.
        this.executor.submit(new DeviceCreateTask(this, deviceId, isApMode, deviceInfo, uid, pwd, devicePwd, domain));
    }

    public void unregisterDevice(String deviceId) {
        // Null, empty and whitespace-only ids such as "  " are rejected here on the caller's
        // thread with a log line and are never queued; trim() is only called after the null check,
        // so null never reaches it.
        if (deviceId == null || deviceId.trim().isEmpty()) {
            SdkLog.info("解绑失败,设备ID为空");
        } else {
            this.executor.submit(new DeviceRemoveTask(this, deviceId));
        }
    }

    public void setLiveListener(String deviceId, ISyrerixLiveListener iSyrerixLiveListener) {
        this.executor.submit(new SetLiveListenerTask(this, deviceId, iSyrerixLiveListener));
    }

    public void updateFactor(String deviceId, float factor) {
        this.executor.submit(new SetDeviceVolumeTask(this, deviceId, factor));
    }

    /**
     * Runs on the caller's thread, not the worker, and sends one frame directly through the cached
     * device; with no cache entry the frame is dropped.
     */
    public void sendLiveRecord(byte[] recordData, String deviceId, int livemedia) {
        SyrerixDeviceBase syrerixDeviceBase = (SyrerixDeviceBase) deviceCache.get(deviceId);
        if (syrerixDeviceBase == null) {
            return;
        } else {
            if (!assertionsOff && syrerixDeviceBase == null) {
                throw new AssertionError();
            } else {
                int cmd;
                // Only two formats are sent: PCM (1000) goes out with command 6 and G711 (1002)
                // with command 4. AAC (1001), MP3 (1003) or any other value returns without
                // sending.
                if (AUDIO_FRAME_TYPE_PCM == livemedia) {
                    cmd = 6;
                } else if (AUDIO_FRAME_TYPE_G711 == livemedia) {
                    cmd = 4;
                } else {
                    return;
                }
                // The int command is narrowed to short for sendAudioFrame; 4 and 6 fit unchanged.
                syrerixDeviceBase.sendAudioFrame(recordData, (short) cmd);
                return;
            }
        }
    }

    /**
     * livemedia reaches the task first, before the engine and deviceId.
     */
    public void setDeviceLiveStreamMode(int livemedia, String deviceId) {
        this.executor.submit(new SetLiveStreamModeTask(livemedia, this, deviceId));
    }

    public void setAudioPacketListener(String deviceId, ISyrerixAudioData iSyrerixAudioData) {
        executor.submit(new DeviceAudioDataSetTask(this, deviceId, iSyrerixAudioData));
    }

    public void disconnect(String deviceId) {
        this.executor.submit(new ResetDeviceTask(this, deviceId));
    }

    public void setDevicePlayMode(String deviceId, int mode) {
        if (!this.deviceCache.containsKey(deviceId)) {
            return;
        }
        SyrerixDeviceBase myDevice = (SyrerixDeviceBase) this.deviceCache.get(deviceId);
        if (!assertionsOff && myDevice == null) {
            throw new AssertionError();
        }
    }

    public void getDeviceSdcardMediaDateList(String deviceId) {
        this.executor.submit(new SessionNameTask(this, deviceId));
    }

    /**
     * date is handed on unchanged after deviceId.
     */
    public void getDeviceSdcardMediaFileNameList(String deviceId, String date) {
        this.executor.submit(new DateListTask(this, deviceId, date));
    }

    public void setPlaybackListener(String deviceId, ISyrerixPlaybackListener iSyrerixPlaybackListener) {
        executor.submit(new SetPlaybackListenerTask(this, deviceId, iSyrerixPlaybackListener));
    }

    public void setPlaybackFromLive(String deviceId) {
        executor.submit(new SessionCallTask(this, deviceId));
    }

    /**
     * mediaId reaches the task before sessionName, the reverse of the parameter order. startTime
     * and endTime are boxed Integers and are passed on as given, null included.
     */
    public void startDeviceSdcardMediaStream(String sessionName, String mediaId, Integer startTime, Integer endTime) {
        executor.submit(new StartStreamTask(this, mediaId, sessionName, startTime, endTime));
    }

    /**
     * As with the start call, mediaId reaches the task before sessionName.
     */
    public void sendDeviceMessage(String sessionName, String mediaId) {
        executor.submit(new SessionArgTask(this, mediaId, sessionName));
    }

    /**
     * The stop task also receives mediaId ahead of sessionName.
     */
    public void stopDeviceSdcardMediaStream(String sessionName, String mediaId) {
        executor.submit(new StopStreamTask(this, mediaId, sessionName));
    }

    /**
     * fileName goes to the task before deviceId, and resumeDeviceSdcardMediaStream below uses the
     * same order.
     */
    public void pauseDeviceSdcardMediaStream(String deviceId, String fileName) {
        this.executor.submit(new PauseStreamTask(this, fileName, deviceId));
    }

    public void resumeDeviceSdcardMediaStream(String deviceId, String fileName) {
        this.executor.submit(new ResumeStreamTask(this, fileName, deviceId));
    }

    /**
     * The task receives fileName, deviceId and multiple in that order, not the caller's order of
     * fileName, multiple, deviceId.
     */
    public void setDeviceMediaStreamPlayMultiple(String fileName, int multiple, String deviceId) {
        executor.submit(new ValidateFileNameTask(this, fileName, deviceId, multiple));
    }

    /**
     * As with the play multiple, offset moves to the end: the task gets fileName, deviceId,
     * offset.
     */
    public void setDeviceMediaStreamOffset(String fileName, int offset, String deviceId) {
        executor.submit(new FileTimestampParseTask(this, fileName, deviceId, offset));
    }

    /**
     * The task takes fileName before deviceId, which is the reverse of the parameter order.
     */
    public void getDeviceSdcardMediaFileInfo(String deviceId, String fileName) {
        this.executor.submit(new FileInfoTask(this, fileName, deviceId));
    }

    /**
     * mediaId comes before deviceId in the task's arguments.
     */
    public void delDeviceSdcardMediaFile(String deviceId, String mediaId) {
        executor.submit(new DeleteMediaFileTask(this, mediaId, deviceId));
    }

    public void getDeviceSdcardAlbumInfo(String deviceId) {
        this.executor.submit(new QuerySdAlbumTask(this, deviceId));
    }

    public void setDeviceSdcardAlbumStopShow(String deviceId) {
        this.executor.submit(new StopSdAlbumTask(this, deviceId));
    }

    /**
     * page is the task's first argument, ahead of the engine. delDeviceSdcardAlbumPagePictures
     * below does the same with pageId, while the single-picture delete keeps deviceId, pageId,
     * picId in the caller's order.
     */
    public void getDeviceSdcardAlbumPictures(String deviceId, int page) {
        executor.submit(new QuerySdAlbumPageTask(page, this, deviceId));
    }

    public void delDeviceSdcardAlbumSinglePicture(String deviceId, int pageId, int picId) {
        this.executor.submit(new DeleteSdPhotoTask(this, deviceId, pageId, picId));
    }

    public void delDeviceSdcardAlbumPagePictures(String deviceId, int pageId) {
        this.executor.submit(new DeleteSdPageTask(pageId, this, deviceId));
    }

    public void sendSdpWebRtc(String deviceId, String sdp) {
        this.executor.submit(new SetDeviceStringTask(this, deviceId, sdp));
    }

    public void reqSdpWebRtc(String deviceId) {
        this.executor.submit(new DeviceActionTask(this, deviceId));
    }

    /**
     * The int value comes first for this and the other integer setters below (IR LED, LedEI,
     * Rf433M, PTZ, camera switch, both flips, HD); each task takes value, engine, deviceId.
     */
    public void setDeviceInstLed(int value, String deviceId) {
        executor.submit(new SetStatusLedTask(value, this, deviceId));
    }

    public void setDeviceIrLed(int value, String deviceId) {
        executor.submit(new SetInfraredLedTask(value, this, deviceId));
    }

    public void setDeviceLedEI(int status, String deviceId) {
        this.executor.submit(new DeviceIndexedTaskB(status, this, deviceId));
    }

    public void getDeviceBattery(String deviceId) {
        this.executor.submit(new DeviceNoArgTask(this, deviceId));
    }

    public void setDeviceReboot(String deviceId) {
        this.executor.submit(new DeviceStringActionTwoTask(this, deviceId));
    }

    public void setDeviceRf433MStatus(int status, String deviceId) {
        this.executor.submit(new DeviceIndexedTaskC(status, this, deviceId));
    }

    public void setDevicePtzStatus(int status, String deviceId) {
        this.executor.submit(new DeviceIndexedSetTask(status, this, deviceId));
    }

    public void setDeviceSwitchCamera(int camId, String deviceId) {
        this.executor.submit(new DeviceIndexedStringTaskD(camId, this, deviceId));
    }

    public void setDeviceVideoFlipUpDown(int flip, String deviceId) {
        this.executor.submit(new DeviceIndexedActionTask(flip, this, deviceId));
    }

    public void setDeviceEndoscopeFlip(int flip, String deviceId) {
        this.executor.submit(new DeviceIndexedSingleTask(flip, this, deviceId));
    }

    public void setDeviceVideoHD(int hd, String deviceId) {
        executor.submit(new SetVideoHdTask(hd, this, deviceId));
    }

    public void getDeviceSdcardStatus(String deviceId) {
        this.executor.submit(new DeviceStringActionThreeTask(this, deviceId));
    }

    /**
     * Reads the device's channelNo field on the caller's thread. An unknown id returns 0, which
     * equals P2P_MODE_UNKNOWN.
     */
    public int getDeviceP2pMode(String device) {
        int result;
        SyrerixDeviceBase my_device = (SyrerixDeviceBase) this.deviceCache.get(device);
        if (my_device == null) {
            return 0;
        }
        if (!assertionsOff && my_device == null) {
            throw new AssertionError();
        }
        result = my_device.channelNo;
        return result;
    }

    public void setDeviceWifiScan(String deviceId) {
        this.executor.submit(new DeviceStringActionTask(this, deviceId));
    }



    /**
     * The task takes deviceId before ssid and password, while the caller passes it last.
     */
    public void setDeviceWifiNotBindUser(String ssid, String password ,String deviceId) {
        executor.submit(new SetWifiTask(this,deviceId,ssid,password));
    }

    /**
     * encryptionType is passed last, after deviceId, ssid and password.
     */
    public void setDeviceWifiBindUser(String ssid, String password, String encryptionType,String deviceId) {
        executor.submit(new SetWifiWithSecurityTask(this,deviceId,ssid,password, encryptionType));
    }


    public void setDeviceApMode(String deviceId) {
        this.executor.submit(new EnterApModeTask(this, deviceId));
    }

    public void setDeviceApPwd(String password, String deviceId) {
        // The task takes deviceId before password.
        this.executor.submit(new DevicePairValueTask(this, deviceId, password));
    }

    public void setDeviceSdcardActionDetectStatus(int status, String deviceId) {
        this.executor.submit(new IndexedDeviceCommandTask(status, this, deviceId));
    }

    public void setDeviceSdcardActionDetectGrade(int sensitivity, String deviceId) {
        executor.submit(new SetMotionSensitivityTask(sensitivity, this, deviceId));
    }

    public void setDeviceSdcardFormat(String deviceId) {
        this.executor.submit(new DeviceStringCommandTask(this, deviceId));
    }

    public void setDeviceSdcardRecordMode(int recordMode, String deviceId) {
        executor.submit(new SetRecordModeTask(recordMode, this, deviceId));
    }

    public void setDevicePowerOff(String deviceId) {
        this.executor.submit(new DeviceNoArgTaskB(this, deviceId));
    }

    /**
     * All five values reach ConfigureStreamTask in the caller's order, and no device-cache lookup
     * happens on this thread.
     */
    public void connect(String compId, int variant_type, String realId, int userId, float powerValue) {
        executor.submit(new ConfigureStreamTask(this, compId, variant_type, realId, userId, powerValue));
    }

    /**
     * The task receives only the engine, with no device id.
     */
    public void disOldConnect() {
        executor.submit(new AllDevicesPollTask(this));
    }

    /**
     * The callback is handed to connectDirect, which passes it to DirectConnectTask together with
     * host, port and p2pType; onSuccess carries a String result and onError an int code.
     */
    public interface DirectConnectCallback {
        void onSuccess(String result);

        void onError(int code);
    }

    /**
     * p2pType is passed on unchanged, so P2P_TYPE_UDP (0), P2P_TYPE_TCP (1) and P2P_TYPE_UNSET
     * (-1) all reach the task as given.
     */
    public void connectDirect(String host, int port, int p2pType, DirectConnectCallback directConnectCallback) {
        executor.submit(new DirectConnectTask(this, host, port, p2pType, directConnectCallback));
    }
    /**
     * As with disOldConnect, the task gets only the engine and no device id.
     */
    public void disconnectDirect() {
        executor.submit(new EngineNoArgTask(this));
    }

    /**
     * Connect and disconnect playback each queue a task holding only the engine and deviceId.
     * Because the executor runs tasks in order, a disconnect submitted after a connect runs after
     * it.
     */
    public void connectPlayback(String deviceId) {
        executor.submit(new DeviceStringActionFourTask(this, deviceId));
    }

    public void disconnectPlayback(String deviceId) {
        executor.submit(new DeviceStringActionFiveTask(this, deviceId));
    }

    /**
     * The listener reaches the device on the worker thread, after any tasks already queued.
     * setVideoPacketListener differs here, because it also stores its listener on the engine at
     * once.
     */
    public void setGSensorListener(String deviceId, INaxGSensorListener iNaxGSensorListener) {
        this.executor.submit(new SetGSensorListenerTask(this,deviceId,iNaxGSensorListener));
    }
}
