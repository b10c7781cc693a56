/*
 * Draws a device's live video into a TextureView. The surface callbacks create and drop a Surface
 * and a main-thread Handler, and each decoded RGBA frame from the native player is posted to that
 * handler, scaled to the surface size and drawn through a locked canvas. openVideoDecoder routes
 * the device's packets to the player and opens its decoder, and setDisplay subscribes this object
 * for frames. Frames that arrive while no surface exists are dropped. A G-sensor listener stores
 * the latest angle, which each frame applies as a view rotation. Recording muxes into a
 * timestamp-named MP4, stores an album row for it, and saves a thumbnail when it stops.
 */
package com.syrerix.home.common.sdk;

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

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.bean.AlbumBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.listener.NaxFileToolsListener;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Renders decoded live video frames onto a TextureView, rotated by the device's G-sensor angle,
 * and handles screenshots and recording.
 */
public class NaxRotateVideoView implements TextureView.SurfaceTextureListener,
        NaxPlayer.INaxVideoFrameCallback {
    private static final String TAG = "jsLog";
    private static final String FMT_DATE_TIME = "yyyyMMddHHmmss";

    // usb-endoscope
    private static final String ENDOSCOPE = "5e";

    private Map<String, Object> deviceInfo;
    private TextureView renderView;
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * These defaults are replaced in the constructor by the device's sent-video values.
     */
    private int videoWidth = 480;
    private int videoHeight = 480;
    private int videoFps = 15;
    private float rotate = 0.f;

    private NaxPlayer playerRef;
    private String devId;
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; both render
     * methods return early while it is null.
     */
    private Handler mainHandler;
    private int videoTrackId;

    private String videoType;
    private boolean oldEndoscope = false; // 老版本usb-endoscope

    public NaxRotateVideoView(String devId, String videoType,
                              int videoTrackId, int rotation, Map<String, Object> deviceInfo, TextureView renderView)
    {
        this.playerRef = NaxPlayer.getInstance();
        this.devId = devId;
        this.deviceInfo = deviceInfo;
        this.renderView = renderView;

        // Each key must hold an Integer; a missing key makes unboxing throw NullPointerException,
        // and another type throws ClassCastException.
        videoWidth = (int) deviceInfo.get("video_send_width");
        videoHeight = (int) deviceInfo.get("video_send_height");
        videoFps = (int) deviceInfo.get("video_send_fps");


        // An empty or null videoType leaves the field null.
        if (!TextUtils.isEmpty(videoType)) {
            this.videoType = videoType;
        }

        this.videoTrackId = videoTrackId;
        // Turns the integer rotation into the float the decoder takes, e.g. 90 becomes 90.0.
        rotate = Float.parseFloat(String.valueOf(rotation));

        this.renderView.setSurfaceTextureListener(this);
    }

    /**
     * Decoding and drawing run on the main thread, scaled to the current surface size; nothing is
     * drawn without a handler, a surface or a non-zero size.
     */
    private void postJpegToRender(final byte[] jpeg) {
        if (mainHandler == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (surface == null) {
                    return;
                }

                if (surfaceWidth == 0 || surfaceHeight == 0) {
                    LogUtil.d(TAG, String.format(Locale.getDefault(), "surfaceWidth == %d, surfaceHeight == %d", surfaceWidth, surfaceHeight));
                    return;
                }

                Bitmap bit = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(Bitmap.createScaledBitmap(bit, surfaceWidth, surfaceHeight, true), 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
            }
        });
    }

    private String fileName;

    /**
     * The rgba array must hold width * height * 4 bytes, since copyPixelsFromBuffer fills an
     * ARGB_8888 bitmap from it; e.g. a 480x480 frame needs 921600 bytes, and fewer makes the copy
     * throw.
     */
    private void postRGBAToRender(final int width, final int height, final byte[] rgba) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An angle of 0 leaves the view's last rotation in place; any other angle sets it
                // to angle + 90, e.g. 30 gives 120 degrees.
                if (0 != angle) {
                    if (renderView != null) {
                        renderView.setRotation((float) (angle + 90.0));
                    }
                }

                if (surface == null) {
                    return;
                }
                if (surfaceWidth == 0 || surfaceHeight == 0) {
                    LogUtil.d(TAG, String.format(Locale.getDefault(), "surfaceWidth == %d, surfaceHeight == %d", surfaceWidth, surfaceHeight));
                    return;
                }else {
                    LogUtil.e(TAG, "角度 angle 设置成功-------" + angle);
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, surfaceWidth, surfaceHeight, true), 0, 0, null);
                surface.unlockCanvasAndPost(canvas);

            }
        });
    }

    /**
     * Stops the muxer, then grabs the current frame as the thumbnail, saved at quality 90 under
     * the file name chosen by openRecordHandle; without an earlier openRecordHandle, fileName is
     * null.
     */
    public void closeRecordHandle() {
        NaxPlayer.getInstance().stopMux();
        byte[] picture = NaxPlayer.getInstance().takeVideoFrameShot();
        if (picture != null) {
            FileTools.saveVideoThumbnail(picture, fileName + ".jpg", 90, null);
            FileTools.notificationAlbumRefresh(4);
        }
    }

    public void closeVideoDecoder() {
        playerRef.closeVideoDecoder();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        LogUtil.i("Syrerix", String.format(Locale.getDefault(), "Surface width=%d, height=%d", width, height));
        surface = new Surface(surfaceTexture);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        mainHandler = new Handler(Looper.getMainLooper());
        LogUtil.e("Syrerix", "创建视频解码器");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        LogUtil.e("Syrerix", "释放视频解码器");
        // The handler is nulled first so no new frames are posted; runnables already queued find
        // the surface null and return.
        mainHandler = null;
        if (surface != null) {
            surface.release();
        }
        surface = null;
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        // Later frames are scaled to the new size.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onVideoFrame(int width, int height, byte[] rgba) {
        postRGBAToRender(width, height, rgba);

        long timestamp = System.currentTimeMillis();
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("devId", devId);
        param.put("timestamp", timestamp);

    }

    public void openRecordHandle(String devId, String path, Map<String, Object> recordInfo) {
        // Empty devId or path ends the call before any muxing. recordInfo must hold Integer values
        // for each audio and video key read below.
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(path)) {
            LogUtil.d(TAG, "非法参数");
            return;
        }

        File recordFilePath = new File(path);
        // mkdirs creates any missing parent directories, and a failure is logged without stopping
        // the recording.
        if (!recordFilePath.exists() && !recordFilePath.mkdirs()) {
            LogUtil.w(TAG, "create record path fail");
        }

        int channelCnt = (int) recordInfo.get("audio_send_channel");
        int sampleRate = (int) recordInfo.get("audio_send_sample_rate");
        int sampleBit = (int) recordInfo.get("audio_send_bits");

        int videoWidth = (int) recordInfo.get("video_send_width");
        int videoHeight = (int) recordInfo.get("video_send_height");
        int videoFps = (int) recordInfo.get("video_send_fps");

        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat(FMT_DATE_TIME, Locale.getDefault());
        // A 14-digit local timestamp from year down to second; it names the MP4 and the thumbnail
        // and fills both album timestamps.
        fileName = sdf.format(new Date(timestamp));

        // The first two characters of devId choose the flag passed to the muxer; a one-character
        // id makes substring throw.
        boolean oldEndoscope = devId.substring(0, 2).equals(ENDOSCOPE);
        NaxPlayer.getInstance().startMux(path, fileName + ".mp4",
                0, sampleRate, sampleBit, channelCnt, 1024, videoWidth, videoHeight, videoFps, oldEndoscope);

        // Stores the recording in the album database as soon as muxing starts, with duration 0.
        AlbumBean bean = new AlbumBean();
        bean.setActivation(1);
        bean.setDev_id(devId);
        bean.setId(Config.getUserid());
        bean.setFile_type(2);
        bean.setType(0);
        bean.setDuration(0);
        bean.setPath(path);
        bean.setFile_name(fileName);
        bean.setExtension(".mp4");
        bean.setInsert_timestamp(fileName);
        bean.setUpdate_timestamp(fileName);
        MyDbHelper.insertOrUpdateAlbum(bean, 1);
    }

    // 打开直播解码器
    public void openVideoDecoder() {
        // Packets are routed to the player before its decoder opens, using the size, fps and
        // rotation read in the constructor.
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, playerRef);
        playerRef.openVideoDecoder(videoWidth, videoHeight, videoFps, rotate);
    }

    public void setCover(String devId, String base64Jpeg) {
        LogUtil.d(TAG, "native-setCover");
        // Draws a single still image; Base64.decode throws IllegalArgumentException on malformed
        // input.
        postJpegToRender(Base64.decode(base64Jpeg, Base64.DEFAULT));
    }

    public void setDisplay(String devId) {
        LogUtil.d(TAG, "native-setDisplay");
        // Subscribes this object to frames of the track given at construction, which starts
        // onVideoFrame calls.
        playerRef.addMjpegFrameCallback(videoTrackId, this);
    }

    /**
     * Written by the G-sensor callback and read by each posted frame render on the main thread.
     */
    private double angle;

    /**
     * Returns -1 for an empty devId, -2 when there is no view, and 0 once the listener is
     * registered with the engine.
     */
    public int setGSensorListen(String devId) {
        LogUtil.d(TAG, "native-setGSensorListen -------");

        if (TextUtils.isEmpty(devId)) {
            return -1;
        }
        if (null == renderView) {
            return -2;
        }
        SyrerixRtcEngine.instance().setGSensorListener(devId, new INaxGSensorListener() {
            @Override
            public void onDataCallback(int gx, int gy, int gz, double linkAngle) {
                angle = linkAngle;
                Log.e(TAG, "角度 angle-------" + linkAngle);
            }
        });
        return 0;
    }

    public void takeLastScreenShotFrame(String devId, String path) {
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(path)) {
            LogUtil.d(TAG, "非法参数");
            return;
        }
        playerRef.takeVideoFrameShot();
    }

    public boolean takeVideoScreenShot(final NaxFileToolsListener callback) {
        LogUtil.d(TAG, "native-直播视频截图");
        byte[] frame = playerRef.takeVideoFrameShot();
        if (frame != null) {
            // The frame is saved as a JPEG at quality 80 under a generated name.
            FileTools.saveArrayBytePhoto(frame, FileTools.getFileName(".jpg"), 80, callback);
        }
        // This returns false when no frame was available to save.
        return frame != null;
    }
}
