/*
 * Renders a device's live video inside a uni-app page by drawing decoded frames onto a
 * TextureView's Surface, and exposes JS methods for decoding, screenshots, recording and G-sensor
 * rotation. The constructor reads device id, video size, fps, track id and rotation from the
 * component attributes. Those values are later handed to the shared NaxPlayer by openVideoDecoder.
 * Once setDisplay registers this component as a frame callback for its track, each frame is drawn
 * on the main thread through mainHandler, which exists only between the surface-available and
 * surface-destroyed callbacks. The G-sensor listener stores the latest angle, and the next drawn
 * frame rotates the whole view by it.
 */
package com.syrerix.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.dom.AbsAttr;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * uni 支持镜像旋转的视频渲染组件类
 */
public class SyrerixRotateVideoComponent extends UniComponent<TextureView>
                                         implements TextureView.SurfaceTextureListener,
                                                    NaxPlayer.INaxVideoFrameCallback {

    private static final String TAG = "jsLog";
    private static final String ENDOSCOPE = "5e";
    private static final String FILE_SUFFIX_MP4     = ".mp4";
    private static final String FMT_DATE_TIME      = "yyyyMMddHHmmss";


    /**
     * Defaults apply only when the params attribute has no deviceInfo; if deviceInfo is present
     * but lacks a key, getIntValue yields 0 and replaces the default.
     */
    private int     videoWidth   = 480;
    private int     videoHeight  = 480;
    private int     videoFps     = 15;
    /**
     * Passed unchanged to openVideoDecoder; it is not applied to the view, unlike angle.
     */
    private float   rotate       = 0.f;
    /**
     * Latest G-sensor angle, written by the listener registered in setGSensorListen and read by
     * each posted frame-drawing task.
     */
    private double  angle;
    private int     videoType;
    private int     videoTrackId;
    private String  devId;
    /**
     * Remembered so destroy can clear the listener registered for this device; stays null if
     * setGSensorListen never succeeded.
     */
    private String  gSensorDevId;
    /**
     * Set by openRecordHandle and reported by closeRecordHandle, so it is null if recording was
     * never opened.
     */
    private String  fileName;
    /**
     * Target size for every drawn bitmap; a value of 0 makes the draw tasks skip the frame.
     */
    private int     surfaceWidth;
    private int     surfaceHeight;
    private Surface surface;
    /**
     * Shared player from NaxPlayer.getInstance(), so decoder, callbacks and screenshots act on the
     * same object other components may also use.
     */
    private final NaxPlayer playerRef;
    private TextureView renderView;
    /**
     * Non-null only while the surface exists; a null value makes postJpegToRender and
     * postRGBAToRender drop the frame instead of posting it.
     */
    private Handler     mainHandler;

    private boolean oldEndoscope = false;

    /**
     * Added to the sensor angle before rotating the view, e.g. an angle of 30 gives a view
     * rotation of 120 degrees.
     */
    private static final int ROTATE_OFFSET = 90;

    /**
     * Attribute values arrive as strings; a non-numeric videoType, videoTrackId or rotate makes
     * parseInt or parseFloat throw and the component is not created.
     */
    public SyrerixRotateVideoComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        playerRef = NaxPlayer.getInstance();
        AbsAttr attrs = basicComponentData.getAttrs();
        if (attrs.containsKey("params")) {
            String params = (String) attrs.get("params");
            UniLogUtils.d(TAG, "native-接收uni-js传过来的参数:" + params);
            JSONObject jso = JSONObject.parseObject(params);
            devId = jso.getString("devicesCode");
            if (jso.containsKey("deviceInfo")) {
                JSONObject inf = (JSONObject) jso.get("deviceInfo");
                videoWidth  = inf.getIntValue("video_send_width");
                videoHeight = inf.getIntValue("video_send_height");
                videoFps    = inf.getIntValue("video_send_fps");
            }
        }

        if (attrs.containsKey("videoType")) {
            String videoTypeStr = (String) attrs.get("videoType");
            UniLogUtils.d(TAG, "native-接收uni-js传过来的参数:" + videoTypeStr);
            if (!TextUtils.isEmpty(videoTypeStr)) {
                videoType = Integer.parseInt(videoTypeStr);
            }
        }

        if (attrs.containsKey("videoTrackId")) {
            String videoTrackIdStr = (String) attrs.get("videoTrackId");
            if (!TextUtils.isEmpty(videoTrackIdStr)) {
                videoTrackId = Integer.parseInt(videoTrackIdStr);
            }
        }
        if (attrs.containsKey("rotate")) {
            String rotateStr = (String) attrs.get("rotate");
            if (!TextUtils.isEmpty(rotateStr)) {
                rotate = Float.parseFloat(rotateStr);
            }
        }
    }

    /**
     * Registers this component for surface callbacks, so drawing can only start after
     * onSurfaceTextureAvailable creates the Surface and mainHandler.
     */
    @Override
    protected TextureView initComponentHostView(Context context) {
        renderView = new TextureView(context);
        renderView.setSurfaceTextureListener(this);
        // devId is null here when the params attribute or its devicesCode was absent.
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, playerRef);
        return renderView;
    }

    @Override
    public void destroy() {
        // Uses the same videoTrackId that setDisplay registered with, so the player stops calling
        // onVideoFrame on this component.
        playerRef.removeMjpegFrameCallback(videoTrackId, this);
        if (null != gSensorDevId) {
            SyrerixRtcEngine.instance().setGSensorListener(gSensorDevId, null);
        }
        super.destroy();
    }

    @UniJSMethod(uiThread = true)
    public void openVideoDecoder(JSONObject params, UniJSCallback callback) {
        // Uses the size, fps and rotation captured in the constructor; the params argument is not
        // read, and the callback always reports code 0.
        playerRef.openVideoDecoder(videoWidth, videoHeight, videoFps, rotate);

        if (null != callback) {
            JSONObject obj = new JSONObject();
            obj.put("code", 0);
            obj.put("msg", "");
            callback.invoke(obj);
        }
    }

    @UniJSMethod(uiThread = true)
    public void closeVideoDecoder(JSONObject params, UniJSCallback callback) {
        playerRef.closeVideoDecoder();
        if (null != callback) {
            JSONObject obj = new JSONObject();
            obj.put("code", 0);
            obj.put("msg", "");
            callback.invoke(obj);
        }
    }

    @UniJSMethod(uiThread = true)
    public void takeVideoScreenShot() {
        UniLogUtils.d(TAG, "native-直播视频截图");
        byte[] picData = playerRef.takeVideoFrameShot();
        // A null frame from the player is sent as an empty string rather than skipping the event.
        String base64 = picData != null ? android.util.Base64.encodeToString(picData, Base64.DEFAULT) : "";

        Map<String, Object> detail = new HashMap<>();
        detail.put("devId", devId);
        detail.put("data", base64);
        Map<String, Object> params = new HashMap<>();
        params.put("detail", detail);

        fireEvent("onScreenShot", params);
    }

    @UniJSMethod(uiThread = true)
    public void takeLastScreenShotFrame(JSONObject params, UniJSCallback callback) {
        // This local devId hides the field; it is used only for the empty check below.
        String devId    = params.getString("devId");
        String savePath = params.getString("path");
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(savePath)) {
            UniLogUtils.d(TAG, "非法参数");
            if (null != callback) {
                JSONObject obj = new JSONObject();
                obj.put("code", -1);
                obj.put("msg", "非法参数");
                callback.invoke(obj);
            }
            return;
        }
        byte[] data = playerRef.takeVideoFrameShot();
        if (null == data) {
            if (null != callback) {
                JSONObject obj = new JSONObject();
                obj.put("code", -2);
                obj.put("msg", "数据不合法");
                callback.invoke(obj);
            }
            return;
        }
        // 以 Base64 文本形式写入文件
        try {
            // NO_WRAP keeps the Base64 text on one line; the file holds that text, not raw JPEG
            // bytes.
            byte[] decode = android.util.Base64.encode(data, Base64.NO_WRAP);
            File capture = new File(savePath);
            // Deleting first ensures a shorter new capture does not leave trailing bytes from an
            // older, longer file, since RandomAccessFile does not truncate.
            if (capture.exists()) {
                capture.delete();
            }
            RandomAccessFile raf = new RandomAccessFile(capture, "rw");
            try {
                raf.seek(0);
                raf.write(decode);
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            UniLogUtils.d(TAG, "take last screenshot fail:" + e.getLocalizedMessage());
            if (null != callback) {
                JSONObject obj = new JSONObject();
                obj.put("code", -3);
                obj.put("msg", e.getLocalizedMessage());
                callback.invoke(obj);
            }
            return;
        }
        if (null != callback) {
            JSONObject obj = new JSONObject();
            obj.put("code", 0);
            obj.put("msg", "获取直播流截图成功");
            callback.invoke(obj);
        }
    }

    @UniJSMethod(uiThread = true)
    public void setDisplay(JSONObject params, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-setDisplay");
        String devId = params.getString("devId");
        // Frames for videoTrackId start arriving through onVideoFrame after this; registering
        // again depends on the player's handling of duplicates.
        playerRef.addMjpegFrameCallback(videoTrackId, this);

        if (null != callback) {
            JSONObject obj = new JSONObject();
            obj.put("code", 0);
            callback.invoke(obj);
        }
    }

    @UniJSMethod(uiThread = true)
    public void setCover(JSONObject params) {
        UniLogUtils.d(TAG, "native-setCover");
        String devId = params.getString("devId");
        String cover = params.getString("cover");
        int camId = params.getIntValue("camId");
        // The cover string is Base64 JPEG data; it is drawn once and is replaced by the next live
        // frame.
        byte[] jpeg = android.util.Base64.decode(cover, Base64.DEFAULT);

        postJpegToRender(jpeg);
    }

    @UniJSMethod(uiThread = true)
    public void setGSensorListen(JSONObject params, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-setGSensorListen");
        String devId = params.getString("devId");

        if (TextUtils.isEmpty(devId)) {
            UniLogUtils.d(TAG, "非法参数");
            if (null != callback) {
                JSONObject obj = new JSONObject();
                obj.put("code", -1);
                obj.put("msg", "非法参数");
                callback.invoke(obj);
            }
            return;
        }

        // renderView is created in initComponentHostView; a null here means the host view was not
        // built yet, so no listener is registered.
        if (null == renderView) {
            if (null != callback) {
                JSONObject obj = new JSONObject();
                obj.put("code", -2);
                obj.put("msg", "渲染器实例未初始化");
                callback.invoke(obj);
            }
            return;
        }
        // Stored before registering so destroy can remove this exact registration.
        gSensorDevId = devId;
        SyrerixRtcEngine.instance().setGSensorListener(devId, new INaxGSensorListener() {
            @Override
            public void onDataCallback(int crAxisX, int crAxisY, int crAxisZ, double angle) {
                // Only the value is stored here; the rotation is applied on the main thread when
                // the next frame is drawn.
                SyrerixRotateVideoComponent.this.angle = angle;
            }
        });
        if (null != callback) {
            JSONObject obj = new JSONObject();
            obj.put("code", 0);
            obj.put("msg", "");
            callback.invoke(obj);
        }
    }

    /**
     * Runs off the UI thread; there is no callback, so an invalid argument only produces a log
     * line.
     */
    @UniJSMethod(uiThread = false)
    public void openRecordHandle(JSONObject params) {
        String devId = params.getString("devId");
        String saveDir = params.getString("path");
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(saveDir)) {
            UniLogUtils.d(TAG, "非法参数");
            return;
        }
        File file = new File(saveDir);
        if (!file.exists()) {
            // mkdirs also creates missing parent directories. A failure is only logged and recording
            // is still started.
            boolean success = file.mkdirs();
            if (!success) {
                UniLogUtils.w(TAG, "create record path fail");
            }
        }

        int audioChannel = params.getIntValue("audioChannel");
        int sampleRate = params.getIntValue("audioSampleRate");
        int audioBits = params.getIntValue("audioBits");
        int videoWidth = params.getIntValue("videoWidth");
        int videoHeight = params.getIntValue("videoHeight");
        int fps = params.getIntValue("videoFps");
        SimpleDateFormat sdf = new SimpleDateFormat(FMT_DATE_TIME, Locale.getDefault());
        Date nowDate = new Date(System.currentTimeMillis());
        // The current local time formatted as 14 digits becomes the base file name, so two
        // recordings started within the same second get the same name.
        fileName = sdf.format(nowDate);
        long duration = 0;
        if (params.containsKey("streamDuration")) {
            duration = params.getLongValue("streamDuration");
        }
        // Devices whose id begins with the ENDOSCOPE prefix are muxed with the endoscope flag set.
        String prefix = devId.substring(0, 2);
        boolean isEndoscope = prefix.equals(ENDOSCOPE);
        // Audio and video parameters come from the JS call, not from the constructor fields;
        // missing keys are passed as 0 by getIntValue.
        NaxPlayer.getInstance().startMux(saveDir, fileName + FILE_SUFFIX_MP4,
                                         duration,
                                         sampleRate, audioBits, audioChannel, 1024,
                                         videoWidth, videoHeight, fps, isEndoscope);
    }

    @UniJSMethod(uiThread = false)
    public void closeRecordHandle(UniJSCallback callback) {
        // Muxing stops before the frame shot, so the thumbnail is the player's latest frame after
        // recording ends, or an empty string if there is none.
        NaxPlayer.getInstance().stopMux();
        byte[] picData = NaxPlayer.getInstance().takeVideoFrameShot();
        String base64 = picData != null ? android.util.Base64.encodeToString(picData, Base64.DEFAULT) : "";
        if (null != callback) {
            JSONObject obj = new JSONObject();
            obj.put("code", 0);
            obj.put("thumbnail", base64);
            obj.put("fileName", fileName);
            obj.put("fileExtension", FILE_SUFFIX_MP4);
            callback.invoke(obj);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i("Syrerix", String.format(Locale.getDefault(), "Surface width=%d, height=%d", width, height));
        // Wraps the SurfaceTexture so the draw tasks can lock a Canvas on it.
        this.surface = new Surface(surface);
        surfaceWidth  = width;
        surfaceHeight = height;
        // Creating the handler here means frames delivered before the surface exists are dropped
        // rather than queued.
        mainHandler   = new Handler(Looper.getMainLooper());
        Log.e("Syrerix", "创建视频解码器");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.surfaceWidth  = width;
        this.surfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e("Syrerix", "释放视频解码器");
        // Cleared first so new frames stop being posted; tasks already queued then see surface as
        // null and return.
        mainHandler = null;
        if (null != this.surface) {
            this.surface.release();
        }
        this.surface = null;
        // Returning true lets the view release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoFrame(int channel, int type, byte[] data) {
        // The callback's channel and type values are passed as the bitmap width and height to
        // postRGBAToRender.
        postRGBAToRender(channel, type, data);

        long currentISOTime = System.currentTimeMillis();
        JSONObject obj = new JSONObject();
        obj.put("devId", devId);
        obj.put("timestamp", Long.valueOf(currentISOTime));
        // Fires a global event with the arrival time for every frame, after the draw task has been
        // posted but before it runs.
        if (mUniSDKInstance != null) {
            mUniSDKInstance.fireGlobalEventCallback("onVideoFrame", obj);
        }
    }

    /**
     * Decodes and scales the JPEG on the main thread; undecodable bytes give a null bitmap and
     * nothing is drawn.
     */
    private void postJpegToRender(final byte[] data) {
        if (null == mainHandler) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == surface) {
                    return;
                }
                // The surface can exist with a zero size, and createScaledBitmap would throw for a
                // zero width or height.
                if (surfaceWidth == 0 || surfaceHeight == 0) {
                    UniLogUtils.d(TAG, String.format(Locale.getDefault(),
                            "surfaceWidth == %d, surfaceHeight == %d", surfaceWidth, surfaceHeight));
                    return;
                }
                // Decoding happens inside the task, so the cost falls on the main thread and is
                // skipped entirely when the surface is gone.
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (null == bm) {
                    return;
                }
                Canvas canvas = surface.lockCanvas(null);
                // Stretches the image to the full surface without keeping its aspect ratio, e.g. a
                // 480x480 image on a 1080x720 surface is drawn 1080x720.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, surfaceWidth, surfaceHeight, true);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
            }
        });
    }

    private void postRGBAToRender(final int width, final int height, final byte[] data) {
        // A local copy keeps the null check and the post on the same handler, even if
        // onSurfaceTextureDestroyed clears the field in between.
        Handler handler = mainHandler;
        if (null == handler) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An angle of exactly 0.0 leaves the previous rotation in place, and the rotation
                // is reapplied on every frame.
                if (0.0 != angle && null != renderView) {
                    renderView.setRotation((float) (angle + ROTATE_OFFSET));
                }
                if (null == surface) {
                    return;
                }
                if (surfaceWidth == 0 || surfaceHeight == 0) {
                    UniLogUtils.d(TAG, String.format(Locale.getDefault(),
                            "surfaceWidth == %d, surfaceHeight == %d", surfaceWidth, surfaceHeight));
                    return;
                }
                // copyPixelsFromBuffer needs at least width*height*4 bytes, e.g. 921600 bytes for
                // a 480x480 frame; a shorter buffer makes it throw.
                Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bm.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                Canvas canvas = surface.lockCanvas(null);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, surfaceWidth, surfaceHeight, true);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
            }
        });
    }
}
