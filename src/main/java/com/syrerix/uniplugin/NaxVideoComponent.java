/*
 * Shows a device's video track as a uni-app native component on an OpenGL ES 2 surface, and lets
 * JavaScript drive decoding, recording, screenshots and rotation from tilt readings. The
 * constructor reads the device id, video size, fps, track id and rotation from the component
 * attributes. initComponentHostView then builds the GLSurfaceView with a renderer for that track
 * and routes the device's video packets into the player from NaxPlayer.getInstance(). setDisplay
 * subscribes this component to decoded frames on its track, so onVideoFrame emits events only
 * after it; destroy removes that subscription and any G-sensor listener. Decoder, mux and
 * screenshot calls all act on that shared player instance, not on state held by the component.
 */
package com.syrerix.uniplugin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.video.NaxGLRender;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NaxVideoComponent extends UniComponent<GLSurfaceView> implements NaxPlayer.INaxVideoFrameCallback {
    /**
     * Pattern for recording file names, to the second, so two recordings started in the same
     * second get the same name.
     */
    private static final String FMT_DATE_TIME = "yyyyMMddHHmmss";
    /**
     * Two-character device id prefix; openRecordHandle compares it to flag an endoscope recording
     * for startMux.
     */
    private static final String ENDOSCOPE = "5e";
    /**
     * Device code taken from the params attribute; it keys the video-packet listener and is echoed
     * in screenshot and frame events.
     */
    private String devId;
    private final static String TAG = "jsLog";
    /**
     * Null until initComponentHostView runs; setGSensorListen and the posted rotation task check
     * for that.
     */
    private GLSurfaceView renderView;
    private NaxGLRender naxGLRender;
    private int videoType;
    /**
     * Track this component renders and subscribes to; it stays 0 when the attribute is absent or
     * empty, and is fixed before initComponentHostView hands it to the renderer.
     */
    private int videoTrackId;
    /**
     * Decoder size and rate passed to openVideoDecoder; these defaults hold unless params carries
     * deviceInfo.
     */
    private int videoWidth = 640;
    private int videoHeight = 480;
    private int videoFps = 15;
    /**
     * Rotation handed to the decoder; set from the attribute and overridable on each
     * openVideoDecoder call.
     */
    private float rotate = 0f;
    /**
     * Base name of the current recording, set by openRecordHandle and reported by
     * closeRecordHandle; null if no recording was opened here.
     */
    private String fileName;
    private long local;
    private boolean oldEndoscope = false;
    private final NaxPlayer playerRef = NaxPlayer.getInstance();
    private int nunL = 0;
    /**
     * Device whose G-sensor listener this component installed; destroy clears a listener only when
     * this is set.
     */
    private String gSensorDevId;
    /**
     * Added to the sensor angle to get the view rotation, e.g. an angle of 30 gives 120.
     */
    private static final int ROTATE_OFFSET = 90;

    /**
     * Reads configuration before the host view exists, so the track id is known when
     * initComponentHostView builds the renderer. Each numeric attribute arrives as a string: an
     * empty value keeps the default, and a non-numeric one throws NumberFormatException from the
     * parse.
     */
    public NaxVideoComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        AbsAttr attrs = basicComponentData.getAttrs();
        // "params" must be a JSON string. Without "devicesCode" in it, devId stays null.
        if (attrs.containsKey("params")) {
            String paramStr = (String) attrs.get("params");
            UniLogUtils.d(TAG, "native-接收uni-js传过来的参数:" + paramStr);
            JSONObject jsonObj = JSON.parseObject(paramStr);
            devId = jsonObj.getString("devicesCode");
            // deviceInfo replaces all three decoder settings together; fastjson's getIntValue
            // gives 0 for a missing key, so an absent width becomes 0, not 640.
            if (jsonObj.containsKey("deviceInfo")) {
                JSONObject info = (JSONObject) jsonObj.get("deviceInfo");
                videoWidth = info.getIntValue("video_send_width");
                videoHeight = info.getIntValue("video_send_height");
                videoFps = info.getIntValue("video_send_fps");
            }
        }
        if (attrs.containsKey("videoType")) {
            String info = (String) attrs.get("videoType");
            UniLogUtils.d(TAG, "native-接收uni-js传过来的参数:" + info);
            if (!TextUtils.isEmpty(info)) {
                videoType = Integer.parseInt(info);
            }
        }
        if (attrs.containsKey("videoTrackId")) {
            String info = (String) attrs.get("videoTrackId");
            if (!TextUtils.isEmpty(info)) {
                videoTrackId = Integer.parseInt(info);
            }
        }
        if (attrs.containsKey("rotate")) {
            String info = (String) attrs.get("rotate");
            if (!TextUtils.isEmpty(info)) {
                rotate = Float.parseFloat(info);
            }
        }
    }

    @Override
    public void destroy() {
        // Pauses the GL thread first, then drops this component from the track's frame callbacks
        // so the player stops calling onVideoFrame on it.
        this.renderView.onPause();
        playerRef.removeMjpegFrameCallback(videoTrackId, this);
        // Passing null detaches the listener that setGSensorListen installed for that device.
        if (gSensorDevId != null) {
            SyrerixRtcEngine.instance().setGSensorListener(gSensorDevId, null);
        }
        super.destroy();
    }

    @Override
    protected GLSurfaceView initComponentHostView(@NonNull Context context) {
        renderView = new GLSurfaceView(context);
        // GLSurfaceView requires the client version to be chosen before setRenderer, so this order
        // must hold.
        renderView.setEGLContextClientVersion(2);
        naxGLRender = new NaxGLRender(videoTrackId);
        renderView.setRenderer(naxGLRender);
        // onResume starts the GL thread right away; destroy pairs it with onPause.
        renderView.onResume();
        // Makes the shared player the receiver of devId's video packets.
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, playerRef);
        return renderView;
    }

    /**
     * Marks this component's track as the one the renderer class draws and subscribes to decoded
     * frames, after which onVideoFrame starts emitting events. The callback, when given, always
     * gets code 0.
     */
    @UniJSMethod(uiThread = true)
    public void setDisplay(JSONObject jsonObject, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-setDisplay");
        String devId1 = jsonObject.getString("devId");
        // renderingTrackId is static, so the latest setDisplay call among all instances decides
        // which track is drawn.
        NaxGLRender.renderingTrackId = videoTrackId;
        playerRef.addMjpegFrameCallback(videoTrackId, this);
        if (callback != null) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 0);
            callback.invoke(resObj);
        }
    }

    /**
     * Decodes a Base64 cover image and pushes the raw bytes into the shared player as a packet; no
     * result goes back to JS.
     */
    @UniJSMethod(uiThread = true)
    public void setCover(JSONObject jsonObject) {
        UniLogUtils.d(TAG, "native-setCover");
        String devId = jsonObject.getString("devId");
        String cover = jsonObject.getString("cover");
        int camId = jsonObject.getIntValue("camId");
        byte[] buffer = Base64.decode(cover, Base64.DEFAULT);
        playerRef.pushPacketData(buffer, 0);
    }

    /**
     * Takes the player's latest frame and fires onScreenShot with devId and the Base64 image. When
     * no frame exists, data is an empty string, not an error. DEFAULT encoding inserts line
     * breaks, unlike the NO_WRAP used for file output.
     */
    @UniJSMethod(uiThread = true)
    public void takeVideoScreenShot() {
        UniLogUtils.d(TAG, "native-直播视频截图");
        byte[] data = playerRef.takeVideoFrameShot();
        String image = "";
        if (data != null) {
            image = Base64.encodeToString(data, Base64.DEFAULT);
        }
        Map<String, Object> event = new HashMap<>();
        Map<String, String> detail = new HashMap<>();
        detail.put("devId", devId);
        detail.put("data", image);
        event.put("detail", detail);
        fireEvent("onScreenShot", event);
    }

    /**
     * Writes the latest frame to path as single-line Base64 text. The callback gets -1 for a
     * missing devId or path, -2 when there is no frame, -3 with the IO message if the write fails,
     * and 0 on success.
     */
    @UniJSMethod(uiThread = true)
    public void takeLastScreenShotFrame(JSONObject json, UniJSCallback callback) {
        String devId = json.getString("devId");
        String filePath = json.getString("path");
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(filePath)) {
            UniLogUtils.d(TAG, "非法参数");
            if (callback != null) {
                JSONObject resObj = new JSONObject();
                resObj.put("code", -1);
                resObj.put("msg", "非法参数");
                callback.invoke(resObj);
            }
            return;
        }
        byte[] data = playerRef.takeVideoFrameShot();
        if (data == null) {
            if (callback != null) {
                JSONObject resObj = new JSONObject();
                resObj.put("code", -2);
                resObj.put("msg", "数据不合法");
                callback.invoke(resObj);
            }
            return;
        }
        try {
            byte[] img = Base64.encode(data, Base64.NO_WRAP);
            File file = new File(filePath);
            // Deletes any old file first; writing through RandomAccessFile alone would leave stale
            // trailing bytes when the new content is shorter.
            if (file.exists()) {
                file.delete();
            }
            RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
            try {
                accessFile.seek(0);
                accessFile.write(img);
            } finally {
                accessFile.close();
            }
        } catch (IOException e) {
            UniLogUtils.d(TAG, "take last screenshot fail:" + e.getLocalizedMessage());
            if (callback != null) {
                JSONObject resObj = new JSONObject();
                resObj.put("code", -3);
                resObj.put("msg", e.getLocalizedMessage());
                callback.invoke(resObj);
            }
            return;
        }
        if (callback != null) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 0);
            resObj.put("msg", "获取直播流截图成功");
            callback.invoke(resObj);
        }
    }

    /**
     * Optionally updates rotate from the call, then opens the shared decoder with the stored
     * width, height, fps and rotation; the callback gets code 0 once the open call returns.
     */
    @UniJSMethod(uiThread = true)
    public void openVideoDecoder(JSONObject json, UniJSCallback callback) {
        if (json != null) {
            // The new rotate is kept in the field, so later opens reuse it.
            if (json.containsKey("rotate")) {
                String info = json.getString("rotate");
                if (!TextUtils.isEmpty(info)) {
                    rotate = Float.parseFloat(info);
                }
            }
        }
        playerRef.openVideoDecoder(videoWidth, videoHeight, videoFps, rotate);
        if (callback != null) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 0);
            resObj.put("msg", "");
            callback.invoke(resObj);
        }
    }

    @UniJSMethod(uiThread = true)
    public void closeVideoDecoder(JSONObject json, UniJSCallback callback) {
        // Closes the shared player's decoder, which every component using that player relies on.
        playerRef.closeVideoDecoder();
        if (callback != null) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 0);
            resObj.put("msg", "");
            callback.invoke(resObj);
        }
    }

    /**
     * Starts muxing into an MP4 named after the current local time, inside path. A missing devId
     * or path returns with only a log. A failed mkdirs is logged, but startMux still runs.
     */
    @UniJSMethod(uiThread = true)
    public void openRecordHandle(JSONObject json) {
        String devId = json.getString("devId");
        String fileDirectory = json.getString("path");
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(fileDirectory)) {
            UniLogUtils.d(TAG, "非法参数");
            return;
        }
        File dir = new File(fileDirectory);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                UniLogUtils.w(TAG, "create record path fail");
            }
        }
        // Recording parameters come from this call, not from the component's decoder fields; an
        // absent key reads as 0.
        int channelCount = json.getIntValue("audioChannel");
        int samplerRate = json.getIntValue("audioSampleRate");
        int bits = json.getIntValue("audioBits");
        int width = json.getIntValue("videoWidth");
        int height = json.getIntValue("videoHeight");
        int fps = json.getIntValue("videoFps");
        SimpleDateFormat format = new SimpleDateFormat(FMT_DATE_TIME, Locale.getDefault());
        fileName = format.format(new Date(System.currentTimeMillis()));
        long duration = 0L;
        // Without streamDuration, the duration stays 0.
        if (json.containsKey("streamDuration")) {
            duration = json.getLongValue("streamDuration");
        }
        // devId needs at least two characters here, or substring throws
        // StringIndexOutOfBoundsException; an id starting with 5e sets isEndoscope.
        String pre = devId.substring(0, 2);
        boolean isEndoscope = pre.equals(ENDOSCOPE);
        NaxPlayer.getInstance().startMux(fileDirectory, fileName + ".mp4", duration, samplerRate, bits, channelCount, 1024, width, height, fps, isEndoscope);
    }

    /**
     * Stops muxing, then takes the latest frame as a Base64 thumbnail, empty when there is none.
     * Returns it with the stored fileName and the .mp4 extension; fileName is null if
     * openRecordHandle never ran on this component.
     */
    @UniJSMethod(uiThread = true)
    public void closeRecordHandle(UniJSCallback callback) {
        NaxPlayer.getInstance().stopMux();
        byte[] data = NaxPlayer.getInstance().takeVideoFrameShot();
        String shot = "";
        if (data != null) {
            shot = Base64.encodeToString(data, Base64.DEFAULT);
        }
        if (callback != null) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 0);
            resObj.put("thumbnail", shot);
            resObj.put("fileName", fileName);
            resObj.put("fileExtension", ".mp4");
            callback.invoke(resObj);
        }
    }

    /**
     * Rotates the host view by each angle the device reports, plus 90. Returns -1 for an empty
     * devId and -2 before the host view exists, otherwise 0. Each reading is posted to the main
     * looper, because View.setRotation has to run on the UI thread.
     */
    @UniJSMethod(uiThread = true)
    public void setGSensorListen(JSONObject jsonObject, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-setGSensorListen");
        String devId = jsonObject.getString("devId");
        if (TextUtils.isEmpty(devId)) {
            UniLogUtils.d(TAG, "非法参数");
            if (callback != null) {
                JSONObject resObj = new JSONObject();
                resObj.put("code", -1);
                resObj.put("msg", "非法参数");
                callback.invoke(resObj);
            }
            return;
        }
        if (renderView == null) {
            if (callback != null) {
                JSONObject resObj = new JSONObject();
                resObj.put("code", -2);
                resObj.put("msg", "渲染器实例未初始化");
                callback.invoke(resObj);
            }
            return;
        }
        // Stored so destroy can detach this listener.
        gSensorDevId = devId;
        SyrerixRtcEngine.instance().setGSensorListener(devId, new INaxGSensorListener() {
            @Override
            public void onDataCallback(int x, int y, int z, double angle) {
                // The null check is repeated inside the task, since the task runs later on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (renderView == null) {
                            return;
                        }
                        // For example, an angle of 45.5 gives setRotation(135.5f); this turns the
                        // whole view around its pivot, not the GL content.
                        renderView.setRotation((float) (angle + ROTATE_OFFSET));
                    }
                });
            }
        });
        if (callback != null) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 0);
            resObj.put("msg", "");
            callback.invoke(resObj);
        }
    }

    /**
     * The player calls this for each frame on this track after setDisplay. The frame bytes and
     * size are not forwarded; only devId and the wall-clock time go to JS as a global onVideoFrame
     * event.
     */
    @Override
    public void onVideoFrame(int width, int height, byte[] frame) {
        long timestamp = System.currentTimeMillis();
        JSONObject event = new JSONObject();
        event.put("devId", devId);
        event.put("timestamp", timestamp);
        // Skips the event when the component has no SDK instance.
        if (mUniSDKInstance != null) {
            mUniSDKInstance.fireGlobalEventCallback("onVideoFrame", event);
        }
    }
}
