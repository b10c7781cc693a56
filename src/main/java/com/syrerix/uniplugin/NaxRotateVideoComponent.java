/*
 * Renders a device's live video into a TextureView inside a uni-app page, rotating each frame by a
 * heading from the device's G-sensor, and exposes JS methods for the decoder, a cover image,
 * screenshots and MP4 recording. The constructor reads size, fps, track and rotation attributes.
 * initComponentHostView links the RTC engine's packets for devId to the shared NaxPlayer, and
 * setDisplay registers this component for decoded frames of videoTrackId. Each frame arrives in
 * onVideoFrame and is posted to a main-looper Handler that exists only between
 * onSurfaceTextureAvailable and onSurfaceTextureDestroyed. There it is scaled to the surface and
 * drawn rotated by angle plus a 90-degree offset; the listener from setGSensorListen writes angle,
 * and destroy removes both registrations.
 */
package com.syrerix.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.video.SmoothRotator;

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
 * 视频渲染组件
 */
public class NaxRotateVideoComponent extends UniComponent<TextureView> implements
        TextureView.SurfaceTextureListener,
        NaxPlayer.INaxVideoFrameCallback {

    private static final String TAG = "jsLog";
    private static final String FMT_DATE_TIME = "yyyyMMddHHmmss";
    /**
     * Fetched from NaxPlayer.getInstance() rather than created here; every decoder, mux and
     * screenshot call in this component goes through it.
     */
    private final NaxPlayer playerRef;
    /**
     * Null until onSurfaceTextureAvailable and again after onSurfaceTextureDestroyed; both render
     * paths check it and drop the frame while it is null.
     */
    private Handler mainHandler;
    private Surface surface;
    private TextureView renderView;
    private String devId;
    private String gSensorDevId;
    private String fileName;
    private int videoType;
    private int videoTrackId;

    /**
     * These 480x480 at 15 fps defaults survive only when the params attribute has no deviceInfo;
     * with deviceInfo present, fastjson's getIntValue turns a missing key into 0.
     */
    private int videoWidth = 480;

    private int videoHeight = 480;

    private int videoFps = 15;

    private int surfaceWidth;
    private int surfaceHeight;
    private float rotate = 0;

    /**
     * angle is the latest heading accepted by the G-sensor callback. oldAngle is the angle used
     * for the last render attempt, and the sensor callback also compares against it to drop
     * changes under one degree.
     */
    private double angle;
    private double oldAngle;
    private boolean oldEndoscope = false;

    /**
     * Compared with the first two characters of devId in openRecordHandle to set the endoscope
     * flag for muxing.
     */
    private static final String ENDOSCOPE = "5e";
    private long local;

    public NaxRotateVideoComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
        this.playerRef = NaxPlayer.getInstance();
        AbsAttr attrs = componentData.getAttrs();
        if (attrs.containsKey("params")) {
            // The attribute is cast to String, so params must arrive as a JSON string; devicesCode
            // becomes devId, which initComponentHostView and the event payloads use.
            String paramsObj = (String) attrs.get("params");
            UniLogUtils.d(TAG, "native-接收uni-js传过来的参数:" + paramsObj);
            JSONObject jsonParams = JSON.parseObject(paramsObj);
            this.devId = jsonParams.getString("devicesCode");
            if (jsonParams.containsKey("deviceInfo")) {
                JSONObject deviceInfo = (JSONObject) jsonParams.get("deviceInfo");
                this.videoWidth = deviceInfo.getIntValue("video_send_width");
                this.videoHeight = deviceInfo.getIntValue("video_send_height");
                this.videoFps = deviceInfo.getIntValue("video_send_fps");
            }
        }

        if (attrs.containsKey("videoType")) {
            String typeValue = (String) attrs.get("videoType");
            UniLogUtils.d(TAG, "native-接收uni-js传过来的参数:" + typeValue);
            if (!TextUtils.isEmpty(typeValue)) {
                // Integer.parseInt throws NumberFormatException for a non-numeric value, which
                // would fail component construction; the same holds for videoTrackId and rotate
                // below.
                this.videoType = Integer.parseInt(typeValue);
            }
        }

        if (attrs.containsKey("videoTrackId")) {
            String typeValue = (String) attrs.get("videoTrackId");
            if (!TextUtils.isEmpty(typeValue)) {
                this.videoTrackId = Integer.parseInt(typeValue);
            }
        }

        if (attrs.containsKey("rotate")) {
            String typeValue = (String) attrs.get("rotate");
            if (!TextUtils.isEmpty(typeValue)) {
                this.rotate = Float.parseFloat(typeValue);
            }
        }
    }

    /**
     * 解码MJPEG
     */
    private void postJpegToRender(final byte[] data) {
        if (this.mainHandler == null) return;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (surface == null) return;
                if (surfaceWidth == 0 || surfaceHeight == 0) {
                    UniLogUtils.d(TAG, String.format(Locale.getDefault(), "surfaceWidth == %d, surfaceHeight == %d",
                            surfaceWidth, surfaceHeight));
                    return;
                }
                // A byte array that is not a decodable image yields null and the cover is skipped.
                Bitmap cover = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (cover == null) return;
                Canvas canvas = surface.lockCanvas(null);
                // The cover is stretched to the full surface without keeping aspect ratio and
                // drawn at the origin without the G-sensor rotation.
                Bitmap scaled = Bitmap.createScaledBitmap(cover, surfaceWidth, surfaceHeight, true);
                canvas.drawBitmap(scaled, 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
            }
        });
    }

    private SmoothRotator smoothRotator = new SmoothRotator();

    /**
     * @see NaxPlayer.INaxVideoFrameCallback#onVideoFrame(int width, int height, byte[] rgba)
     */
    @Override
    public void onVideoFrame(int width, int height, final byte[] rgba) {
        // Rendering is only queued here; the onVideoFrame global event then fires synchronously on
        // the caller's thread, once per frame, carrying devId and the current time in
        // milliseconds.
        postRGBAToRender(width, height, rgba);
        long time = System.currentTimeMillis();

        JSONObject param = new JSONObject();
        param.put("devId", this.devId);
        param.put("timestamp", time);
        if (mUniSDKInstance != null) {
            mUniSDKInstance.fireGlobalEventCallback("onVideoFrame", param);
        }
    }

    private void postRGBAToRender(final int width, final int height, final byte[] rgba) {
        // The field is read once into a local so a concurrent onSurfaceTextureDestroyed that nulls
        // it cannot make the post itself hit null.
        final Handler handler = this.mainHandler;
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "角度 angle 设置成功-----------" + angle);
                if (surface == null) return;
                if (surfaceWidth == 0 || surfaceHeight == 0) {
                    UniLogUtils.d(TAG, String.format(Locale.getDefault(), "surfaceWidth == %d, surfaceHeight == %d",
                            surfaceWidth, surfaceHeight));
                    return;
                }

                Bitmap cover = null;

                try {
                    // copyPixelsFromBuffer needs rgba to hold at least width*height*4 bytes, e.g.
                    // 921,600 bytes for a 480x480 frame, and throws otherwise.
                    cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    ByteBuffer buffer = ByteBuffer.wrap(rgba);

                    cover.copyPixelsFromBuffer(buffer);
                    Bitmap scaled = Bitmap.createScaledBitmap(cover, surfaceWidth, surfaceHeight, true);
                    // The unscaled bitmap is freed as soon as the scaled copy exists; cover then
                    // refers to the scaled one so the outer finally frees it after drawing.
                    if (!cover.isRecycled()) {
                        cover.recycle();
                    }
                    cover = scaled;
                    Canvas canvas = null;
                    try {
                        canvas = surface.lockCanvas(null);

                        if (canvas != null) {
                            // Clearing first leaves the corners uncovered by the rotated bitmap
                            // transparent instead of showing the previous frame.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            // Takes the difference from the last drawn angle into a -180..180
                            // window and adds it back. Example: angle 350, oldAngle 10 gives 340,
                            // then (520 % 360) - 180 = -20, then 10 - 20 = -10, so the canvas
                            // rotates -10 + 90 = 80 degrees.
                            double delta = angle - oldAngle;
                            delta = ((delta + 180) % 360) - 180;
                            delta = oldAngle + delta;
                            canvas.save();
                            // Moving to the canvas center, rotating, then shifting back by half
                            // the bitmap size rotates the surface-sized bitmap about its own
                            // center.
                            canvas.translate((float) canvas.getWidth() / 2, (float) canvas.getHeight() / 2);
                            canvas.rotate((float) (delta + ROTATE_OFFSET));
                            canvas.translate((float) -cover.getWidth() / 2, (float) -cover.getHeight() / 2);
                            canvas.drawBitmap(cover, 0, 0, null);
                            canvas.restore();
                        }
                    } finally {
                        if (canvas != null && surface != null) {
                            surface.unlockCanvasAndPost(canvas);
                        }
                        // Runs even when lockCanvas returned null, so the next frame's difference
                        // is measured from this angle either way.
                        oldAngle = angle;
                    }
                } finally {
                    // 释放资源
                    if (cover != null && !cover.isRecycled()) {
                        cover.recycle();
                    }
                }
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void openVideoDecoder(JSONObject param, UniJSCallback cb) {
        // Uses the size, fps and rotation read from the attributes in the constructor; the param
        // argument is not consulted.
        this.playerRef.openVideoDecoder(videoWidth, videoHeight, videoFps, rotate);
        if (cb != null) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "");
            cb.invoke(result);
        }
    }

    @UniJSMethod(uiThread = true)
    public void closeVideoDecoder(JSONObject param, UniJSCallback cb) {
        this.playerRef.closeVideoDecoder();
        if (cb != null) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "");
            cb.invoke(result);
        }
    }

    @UniJSMethod(uiThread = true)
    public void setDisplay(JSONObject param, UniJSCallback cb) {
        UniLogUtils.d(TAG, "native-setDisplay");
        String devId = param.getString("devId");
        // After this, decoded frames of the track named by the videoTrackId attribute reach
        // onVideoFrame; destroy removes the registration with the same id.
        this.playerRef.addMjpegFrameCallback(this.videoTrackId, this);
        if (cb != null) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            cb.invoke(result);
        }
    }

    /**
     * 设置封面
     */
    @UniJSMethod(uiThread = true)
    public void setCover(JSONObject param) {
        UniLogUtils.d(TAG, "native-setCover");
        String devId = param.getString("devId");
        String base64Cover = param.getString("cover");
        int camId = param.getIntValue("camId");
        // The cover is Base64-encoded image data; it is drawn only once the surface and handler
        // exist, otherwise postJpegToRender drops it.
        byte[] cover = Base64.decode(base64Cover, Base64.DEFAULT);
        postJpegToRender(cover);
    }

    @UniJSMethod(uiThread = true)
    public void takeVideoScreenShot() {
        UniLogUtils.d(TAG, "native-直播视频截图");
        // When no frame is available the event still fires with an empty data string;
        // Base64.DEFAULT inserts line breaks into the encoded text.
        byte[] shotRgba = this.playerRef.takeVideoFrameShot();
        String base64Shot = "";
        if (shotRgba != null) {
            base64Shot = Base64.encodeToString(shotRgba, Base64.DEFAULT);
        }

        Map<String, Object> params = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("devId", this.devId);
        detail.put("data", base64Shot);
        params.put("detail", detail);
        fireEvent("onScreenShot", params);
    }

    /**
     * Added to every rotation, so a heading of 0 degrees is drawn turned 90 degrees.
     */
    private static final int ROTATE_OFFSET = 90;

    @UniJSMethod(uiThread = true)
    public void setGSensorListen(JSONObject params, final UniJSCallback cb) {
        UniLogUtils.d(TAG, "native-setGSensorListen -------");
        String devId = params.getString("devId");
        if (TextUtils.isEmpty(devId)) {
            if (cb != null) {
                JSONObject result = new JSONObject();
                result.put("code", -1);
                result.put("msg", "非法参数");
                cb.invoke(result);
            }
            return;
        }
        // The host view must already exist, i.e. initComponentHostView has run, before a listener
        // is installed.
        if (this.renderView == null) {
            if (cb != null) {
                JSONObject result = new JSONObject();
                result.put("code", -2);
                result.put("msg", "渲染器实例未初始化");
                cb.invoke(result);
            }
            return;
        }
        // Kept so destroy can clear the listener for this same device.
        this.gSensorDevId = devId;
        SyrerixRtcEngine.instance().setGSensorListener(devId, new INaxGSensorListener() {

                    @Override
                    public void onDataCallback(int azimuth, int pitch, int roll, double direction) {
                        // smoothRotator.process runs on every callback before the short-circuit
                        // test, so its state advances even for ignored readings. Example: oldAngle
                        // 90 and direction 90.5 give delta 0.5, and the reading is ignored if
                        // process returned true. processX runs only when that first test passes.
                        double delta = Math.abs(direction - oldAngle);
                        boolean first = smoothRotator.process(direction);
                        if (first && (delta < 1)) {
                            return;
                        }
                        boolean second = smoothRotator.processX(azimuth);
                        if (second) {
                            return;
                        }
                        angle = direction;
                    }
                });
        if (cb != null) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "");
            cb.invoke(result);
        }
    }

    @UniJSMethod(uiThread = false)
    public void closeRecordHandle(UniJSCallback callback) {
        // Muxing is stopped before the thumbnail is taken, so the thumbnail is whatever frame the
        // player returns at that moment. fileName is the one set by the last openRecordHandle, or
        // null if none ran.
        this.playerRef.stopMux();
        byte[] shotRgba = this.playerRef.takeVideoFrameShot();
        String base64Shot = "";
        if (shotRgba != null) {
            base64Shot = Base64.encodeToString(shotRgba, Base64.DEFAULT);
        }

        if (callback != null) {
            JSONObject params = new JSONObject();
            params.put("code", 0);
            params.put("thumbnail", base64Shot);
            params.put("fileName", this.fileName);
            params.put("fileExtension", ".mp4");
            callback.invoke(params);
        }
    }

    @UniJSMethod(uiThread = false)
    public void openRecordHandle(JSONObject param) {
        String devId = param.getString("devId");
        String path = param.getString("path");
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(path)) {
            UniLogUtils.d(TAG, "非法参数");
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            // Creates missing parent directories too. A failure is only logged, and muxing is still
            // started.
            if (!dir.mkdirs()) {
                UniLogUtils.w(TAG, "create record path fail");
            }
        }
        int audioChannel = param.getIntValue("audioChannel");
        int audioRate = param.getIntValue("audioSampleRate");
        int audioBits = param.getIntValue("audioBits");
        // These locals shadow the fields, so the recording uses the size and fps passed in, not
        // the attribute values used for the decoder.
        int videoWidth = param.getIntValue("videoWidth");
        int videoHeight = param.getIntValue("videoHeight");
        int videoFps = param.getIntValue("videoFps");
        // A 14-digit local timestamp to the second; two recordings started within the same second
        // get the same name.
        this.fileName = new SimpleDateFormat(FMT_DATE_TIME, Locale.getDefault()).format(
                new Date(System.currentTimeMillis()));
        long streamDuration = 0;
        if (param.containsKey("streamDuration")) {
            streamDuration = param.getLongValue("streamDuration");
        }
        boolean isEndoscope = false;
        // A devId shorter than two characters throws StringIndexOutOfBoundsException here.
        String deviceTypePrefix = devId.substring(0, 2);
        if (deviceTypePrefix.equals(ENDOSCOPE)) {
            isEndoscope = true;
        }
        this.playerRef.startMux(path, this.fileName + ".mp4", streamDuration, audioRate, audioBits, audioChannel,
                1024, videoWidth, videoHeight, videoFps, isEndoscope);
    }

    @UniJSMethod(uiThread = true)
    public void takeLastScreenShotFrame(JSONObject params, UniJSCallback cb) {
        String devId = params.getString("devId");
        String path = params.getString("path");
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(path)) {
            UniLogUtils.d(TAG, "非法参数");
            if (cb != null) {
                JSONObject result = new JSONObject();
                result.put("code", -1);
                result.put("msg", "非法参数");
                cb.invoke(result);
            }
            return;
        }
        // The frame is written as Base64 text without line breaks (NO_WRAP), not as raw image
        // bytes.
        byte[] jpeg = this.playerRef.takeVideoFrameShot();
        if (jpeg == null) {
            if (cb != null) {
                JSONObject result = new JSONObject();
                result.put("code", -2);
                result.put("msg", "数据不合法");
                cb.invoke(result);
            }
            return;
        }
        try {
            byte[] base64Bytes = Base64.encode(jpeg, Base64.NO_WRAP);
            File jpegFile = new File(path);
            // The old file is removed first so a longer previous file leaves no trailing bytes;
            // the result of delete is not checked.
            if (jpegFile.exists()) {
                jpegFile.delete();
            }
            RandomAccessFile accessFile = new RandomAccessFile(jpegFile, "rw");
            try {
                // 指针置0
                accessFile.seek(0);
                accessFile.write(base64Bytes);
            } finally {
                // Closing in finally releases the file handle even when the write throws; that
                // IOException is then reported with code -3.
                accessFile.close();
            }
        } catch (IOException e) {
            UniLogUtils.d(TAG, "take last screenshot fail:" + e.getLocalizedMessage());
            if (cb != null) {
                JSONObject result = new JSONObject();
                result.put("code", -3);
                result.put("msg", e.getLocalizedMessage());
                cb.invoke(result);
            }
            return;
        }
        if (cb != null) {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("msg", "获取直播流截图成功");
            cb.invoke(result);
        }
    }

    @Override
    protected TextureView initComponentHostView(@NonNull Context context) {
        // Registering this component as listener is what later supplies the Surface and handler
        // that all rendering needs.
        this.renderView = new TextureView(context);
        this.renderView.setSurfaceTextureListener(this);
        // Routes the engine's packets for devId into the shared player; devId is null when the
        // params attribute was absent.
        SyrerixRtcEngine.instance().setVideoPacketListener(this.devId, this.playerRef);
        return this.renderView;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        Log.i("Syrerix", String.format(Locale.getDefault(), "Surface width=%d, height=%d", width, height));
        // 创建渲染的Surface
        this.surface = new Surface(surface);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // Created only here, so any frame or cover that arrives before the surface exists is
        // dropped rather than queued.
        this.mainHandler = new Handler(Looper.getMainLooper());
        Log.e("Syrerix", "创建视频解码器");
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        // Both render paths read these fields inside each posted runnable, so a new size applies
        // from the next drawn frame.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        Log.e("Syrerix", "释放视频解码器");
        try {
            if (this.mainHandler != null) {
                // Drops pending render runnables so none of them touch the Surface released just
                // below.
                this.mainHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {
        }
        this.mainHandler = null;
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        // Returning true tells TextureView that no more rendering happens and it may release the
        // SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // 不处理
    }

    @Override
    public void destroy() {
        // Unregisters with the same track id used in setDisplay so the player stops delivering
        // frames to this component.
        this.playerRef.removeMjpegFrameCallback(this.videoTrackId, this);
        if (this.gSensorDevId != null) {
            // Passing null clears the G-sensor listener installed by setGSensorListen; skipped
            // when that method never succeeded.
            SyrerixRtcEngine.instance().setGSensorListener(this.gSensorDevId, null);
        }
        super.destroy();
    }
}
