/*
 * Wraps the shared NaxPlayer for one device's live video. The constructor reads the send size and
 * fps from the media info map and attaches a GL renderer to the given view. openVideoDecoder
 * routes the device's RTC video packets into the player, and setDisplay registers this object for
 * decoded frames. Recording runs from openRecordHandle, which starts muxing into a time-named mp4,
 * to closeRecordHandle, which stops it and saves a matching jpg thumbnail from the last frame.
 * close pauses the view and undoes the constructor's EventBus registration.
 */
package com.syrerix.home.common.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.listener.NaxContrastVideoFrameListener;
import com.syrerix.home.common.listener.NaxFileToolsListener;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.video.NaxGLRender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ViewConstructor")
public class NaxVideoView implements NaxPlayer.INaxVideoFrameCallback {
    private static final String TAG = Config.X_SMART_HOME_TAG;
    private static final String ENDOSCOPE = "5e";
    private static final String FMT_DATE_TIME = "yyyyMMddHHmmss";
    /**
     * Added to each gravity-sensor angle and passed as the thumbnail rotation, in degrees.
     */
    private static final int ROTATE_OFFSET = 90;

    private Context context;
    private String devId;
    private GLSurfaceView renderView;
    /**
     * Defaults kept when the media info map lacks the matching video_send_* key; openVideoDecoder
     * passes them to the decoder.
     */
    private int videoWidth = 640;
    private int videoHeight = 480;
    private int videoFps = 15;
    private String videoType;
    private float rotate = 0;
    private int videoTrackId;

    private String fileName;
    private boolean oldEndoscope = false;

    private NaxFileToolsListener listener;

    private final NaxPlayer playerRef;

    public NaxVideoView(Context ctx, String dId, String vType, int fit, int clockwiseAngle,
                        Map<String, Object> mediaInfo, GLSurfaceView view) {
        playerRef = NaxPlayer.getInstance();
        context = ctx;
        devId = dId;
        deviceInfo = mediaInfo;
        renderView = view;

        // Present values must be Integer objects for these casts; a null entry keeps the default
        // instead.
        if (deviceInfo.get("video_send_width") != null) {
            videoWidth = (int) deviceInfo.get("video_send_width");
        }
        if (deviceInfo.get("video_send_height") != null) {
            videoHeight = (int) deviceInfo.get("video_send_height");
        }
        if (deviceInfo.get("video_send_fps") != null) {
            videoFps = (int) deviceInfo.get("video_send_fps");
        }
        if (!TextUtils.isEmpty(vType)) {
            videoType = vType;
        }
        // Converts the int angle through its decimal text, so 90 becomes 90.0f; openVideoDecoder
        // later overwrites this field.
        rotate = Float.parseFloat(String.valueOf(clockwiseAngle));
        // GLSurfaceView needs the client version before setRenderer, and setRenderer may be called
        // only once per view, so a view can back only one NaxVideoView.
        renderView.setEGLContextClientVersion(2);
        NaxGLRender renderer = new NaxGLRender(fit);
        renderView.setRenderer(renderer);
        // Starts rendering; close makes the matching onPause call.
        renderView.onResume();
        // Registers the Context, not this object; the check stops a second instance built on the
        // same Context from registering it twice.
        if (!EventBus.getDefault().isRegistered(ctx)) {
            EventBus.getDefault().register(ctx);
        }
    }

    /**
     * 切换封面
     */
    public Bitmap changeToVoiceCover() {
        // Muxing stops before the frame is taken, so a running recording ends here without the
        // thumbnail that closeRecordHandle would save.
        NaxPlayer.getInstance().stopMux();
        byte[] screenShotByte = NaxPlayer.getInstance().takeVideoFrameShot();
        if (screenShotByte != null) {
            return bytesToBitmap(screenShotByte);
        }
        return null;
    }

    private Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            // decodeByteArray returns null, rather than throwing, for bytes it cannot decode, so
            // callers get null in either case.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e(TAG, "Failed to decode byte array to bitmap", e);
            return null;
        }
    }

    public int setDisplay(String devid) {
        LogUtil.d(TAG, "native-setDisplay");
        // The renderer's static track id and the frame callback use the same videoTrackId, so they
        // stay on one track; the devid argument is not read, and 0 is returned every time.
        NaxGLRender.renderingTrackId = videoTrackId;
        playerRef.addMjpegFrameCallback(videoTrackId, this);
        return 0;
    }

    public void close() {
        if (null != renderView) {
            renderView.onPause();
        }
        if (EventBus.getDefault().isRegistered(context)) {
            EventBus.getDefault().unregister(context);
        }
    }

    public void openVideoDecoder(int rotate) {
        // Packets for devId are routed to the shared player before its decoder opens, and the
        // chained assignment also stores the angle in the rotate field.
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, playerRef);
        float rt = this.rotate = Float.parseFloat(String.valueOf(rotate));
        playerRef.openVideoDecoder(videoWidth, videoHeight, videoFps, rt);
    }

    public void closeVideoDecoder() {
        playerRef.closeVideoDecoder();
    }

    public void openRecordHandle(String videoTrackId, String recordPath, Map<String, Object> mediaInfo, NaxFileToolsListener l) {
        // The listener is kept before validation, so a later closeRecordHandle reports to it even
        // when this call returns early.
        listener = l;
        if (TextUtils.isEmpty(videoTrackId) || TextUtils.isEmpty(recordPath)) {
            LogUtil.d(TAG, "非法参数");
            return;
        }
        File saveDir = new File(recordPath);
        if (!saveDir.exists()) {
            // mkdirs creates any missing parent directories, and a failure is just logged.
            boolean result = saveDir.mkdirs();
            if (!result) {
                LogUtil.w(TAG, "create record path fail");
            }
        }
        // These casts need Integer values: a missing key throws NullPointerException and a Long
        // throws ClassCastException. The local width, height and fps shadow the fields, so
        // recording can use values that differ from the decoder's.
        int audioChannel = (int) mediaInfo.get("audio_send_channel");
        int audioSampleRate = (int) mediaInfo.get("audio_send_sample_rate");
        int audioBits = (int) mediaInfo.get("audio_send_bits");
        int videoWidth = (int) mediaInfo.get("video_send_width");
        int videoHeight = (int) mediaInfo.get("video_send_height");
        int videoFps = (int) mediaInfo.get("video_send_fps");

        SimpleDateFormat dateFormat = new SimpleDateFormat(FMT_DATE_TIME, Locale.getDefault());
        // Fourteen digits with second resolution, so two recordings started in the same second
        // share a name; closeRecordHandle reuses it for the .jpg thumbnail.
        fileName = dateFormat.format(new Date(System.currentTimeMillis()));

        long streamDuration = 0;
        if (mediaInfo.containsKey("streamDuration")) {
            // The stored value must be a Long; an Integer here throws ClassCastException.
            streamDuration = (long) mediaInfo.get("streamDuration");
        }
        // A track id whose first two characters equal ENDOSCOPE sets the flag given to startMux; a
        // one-character id throws StringIndexOutOfBoundsException.
        boolean oldEndoscope = videoTrackId.substring(0, 2).equals(ENDOSCOPE);
        NaxPlayer.getInstance().startMux(recordPath, fileName + ".mp4",
                streamDuration, audioSampleRate, audioBits, audioChannel,
                1024, videoWidth, videoHeight, videoFps, oldEndoscope);
    }

    /**
     * Buckets frames by whole second, e.g. 1500 ms and 1999 ms both fall in second 1. The first
     * bucket after start is not reported. The first frame of each new second starts the count at 1.
     */
    private void contrastVideoFrameTimestamp(long videoFrameTime) {
        long secondTimeStemp = videoFrameTime / 1000;
        if (videoFrameTimestamp != secondTimeStemp) {
            if (videoFrameTimestamp != 0) {
                Log.i("onVideoFrame", "一秒多少帧：" + videoFrameCount);
                contrastVideoFrameTimestampCount++;
                contrastVideoFrameTotal += videoFrameCount;
                // After two finished seconds the total is divided by two. For example, counts 14
                // and 15 give 29 / 2 = 14, which reports 3; a total of 4 gives 2, which reports 0.
                if (contrastVideoFrameTimestampCount >= 2) {
                    int avgFrame = contrastVideoFrameTotal / contrastVideoFrameTimestampCount;
                    contrastVideoFrameTimestampCount = 0;
                    contrastVideoFrameTotal = 0;
                    if (naxContrastVideoFrameListener != null) {
                        naxContrastVideoFrameListener.onContrastVideoFrame(avgFrame > 2 ? 3 : 0);
                    }
                }
            }
            videoFrameTimestamp = secondTimeStemp;
            videoFrameCount = 1;
        } else {
            videoFrameCount++;
        }
    }

    /**
     * Per-second frame state kept across calls of contrastVideoFrameTimestamp; a timestamp of 0
     * means no second has started yet.
     */
    private long videoFrameTimestamp = 0;
    private int videoFrameCount = 0;
    private int contrastVideoFrameTimestampCount = 0;
    private int contrastVideoFrameTotal = 0;

    private NaxContrastVideoFrameListener naxContrastVideoFrameListener;

    public void setNaxContrastVideoFrame(NaxContrastVideoFrameListener listener) {
        this.naxContrastVideoFrameListener = listener;
    }

    Map<String, Object> deviceInfo;

    public void closeRecordHandle(boolean isSave) {
        // Stopping the mux first ends the file before the last frame is grabbed for its thumbnail.
        NaxPlayer.getInstance().stopMux();
        byte[] screenShotByte = NaxPlayer.getInstance().takeVideoFrameShot();
        if (screenShotByte != null) {
            if (isSave) {
                // The thumbnail takes the recording's base name and is rotated by ROTATE_OFFSET;
                // its outcome goes to the listener kept by openRecordHandle.
                FileTools.saveVideoThumbnail(screenShotByte, fileName + ".jpg", ROTATE_OFFSET, listener);
                FileTools.notificationAlbumRefresh(4);
            }
        } else {
            // Without a frame, a save still reports success with null, so the caller gets a
            // completion; with isSave false nothing is reported.
            if (listener != null && isSave) {
                listener.onNaxFileSuccess(null);
            }
        }
    }

    public int setGSensorListen(String devid) {
        LogUtil.d(TAG, "native-setGSensorListen");
        // Returns -1 for an empty id, -2 when no view is set and 0 once the sensor listener is
        // registered.
        if (TextUtils.isEmpty(devid)) {
            LogUtil.d(TAG, "非法参数");
            return -1;
        }
        if (renderView == null) {
            LogUtil.d(TAG, "渲染器实例未初始化");
            return -2;
        }
        SyrerixRtcEngine.instance().setGSensorListener(devid, new INaxGSensorListener() {
            @Override
            public void onDataCallback(int xVector, int yVector, int zVector, double angle) {
                // For example, a sensor angle of 30 sets the view rotation to 120 degrees.
                final double realAngle = angle + ROTATE_OFFSET;
                // The sensor callback may arrive off the main thread, so the rotation is posted to
                // the main looper, where Android views must be changed; the view is checked again
                // when the task runs.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                if (renderView == null) {
                                    return;
                                }
                                renderView.setRotation((float) realAngle);
                            }
                        });
            }
        });
        return 0;
    }

    /**
     * Returns false when no frame was available; the outcome also arrives through screenShotListener.
     */
    public boolean takeVideoScreenShot(NaxFileToolsListener screenShotListener) {
        LogUtil.d(TAG, "native-直播视频截图");
        byte[] screenShotByte = playerRef.takeVideoFrameShot();
        if (screenShotByte != null) {
            // The file name comes from FileTools.getFileName, and the write's success or failure
            // is left to FileTools and the listener.
            FileTools.saveArrayBytePhoto(screenShotByte,
                    FileTools.getFileName(".jpg"),
                    80, screenShotListener);
        } else {
            if (screenShotListener != null) {
                screenShotListener.onNaxFileFailure("Screenshot failed");
            }
        }
        return screenShotByte != null;
    }

    public void setCover(String devId, String imgUrl) {
        LogUtil.d(TAG, "native-setCover");
        // imgUrl holds Base64 text, not a URL; the decoded bytes go to the player as packet data
        // with 0 as the second argument, and malformed Base64 makes decode throw
        // IllegalArgumentException.
        byte[] imgByte = Base64.decode(imgUrl, Base64.DEFAULT);
        playerRef.pushPacketData(imgByte, 0);
    }

    public int takeLastScreenShotFrame(String devId, String fileName) {
        // Returns -1 for an empty argument, -2 when the player has no frame and 0 when one is
        // available; the frame bytes are not stored.
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(fileName)) {
            LogUtil.d(TAG, "非法参数");
            return -1;
        }
        byte[] screenShot = playerRef.takeVideoFrameShot();
        if (screenShot == null) {
            LogUtil.d(TAG, "数据不合法");
            return -2;
        }
        LogUtil.d(TAG, "获取直播流截图成功");
        return 0;
    }

    @Override
    public void onVideoFrame(int width, int height, byte[] buffer) {
        // Runs for each decoded frame after setDisplay registers this object, stamping it with the
        // device id and wall-clock time.
        long videoFrameTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        data.put("devId", devId);
        data.put("timestamp", videoFrameTime);
    }
}
