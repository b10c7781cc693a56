/*
 * Connects a uni-app page to a native live-stream view of the second kind. The constructor parses
 * attributes, and initComponentHostView applies them to the view and registers a frame listener.
 * JS-callable methods read the view's last JPEG frame, either firing it as an "onScreenShot" event
 * or writing it to a file with a coded callback: 0 ok, -1 bad arguments, -2 no frame, -3 I/O
 * failure. Other methods bind a display id or show a decoded cover image. Each frame the view
 * reports becomes a global "onVideoFrame" event holding only the device id and a timestamp.
 */
package com.syrerix.uniplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.video.SyrerixLiveStreamView2;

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
import java.util.HashMap;
import java.util.Map;

/**
 * Uni component that hosts a SyrerixLiveStreamView2. The device id and video type are read from
 * the "params" and "videoType" attributes in the constructor, before the host view exists.
 */
public class SyrerixVideoComponent2 extends UniComponent<SyrerixLiveStreamView2> {
    private static final String TAG = "jsLog";
    /**
     * Read from the "devicesCode" key of the params JSON; null when that attribute is missing.
     */
    private String devId;
    private JSONObject params;
    /**
     * Keeps the int default of 0 when no "videoType" attribute is given.
     */
    private int videoType;
    /**
     * Assigned only in initComponentHostView; destroy and both screenshot methods dereference it
     * directly, so they expect the host view to have been created.
     */
    private SyrerixLiveStreamView2 videoView;

    public SyrerixVideoComponent2(UniSDKInstance instance, AbsVContainer parent, AbsComponentData bData) {
        super(instance, parent, bData);
        AbsAttr attr = bData.getAttrs();

        if(attr.containsKey("params")) {
            // The cast expects the attribute value to be a String.
            String data = (String)attr.get("params");
            UniLogUtils.d(TAG,"native-\u63a5\u6536uni-js\u4f20\u8fc7\u6765\u7684\u53c2\u6570:"+data);
            params = JSONObject.parseObject(data);
            // For example, {"devicesCode":"B7"} sets devId to "B7".
            devId = params.getString("devicesCode");
        }

        if(attr.containsKey("videoType")) {
            String data = (String)attr.get("videoType");
            UniLogUtils.d(TAG,"native-\u63a5\u6536uni-js\u4f20\u8fc7\u6765\u7684\u53c2\u6570:"+data);
            // Text that is not an integer throws NumberFormatException from the constructor; "1"
            // gives 1.
            videoType = Integer.parseInt(data);
        }
    }

    /**
     * Init component's host view
     * @param context
     */
    @Override
    protected SyrerixLiveStreamView2 initComponentHostView(Context context) {
        // The field is stored so that later JS calls can reach the view; device id and type come
        // from the constructor's parsing.
        videoView = new SyrerixLiveStreamView2(context);
        videoView.setDeviceId(devId);
        videoView.setVideoType(videoType);
        videoView.setVideoFrameCallback(videoFrameListener);
        return videoView;
    }

    @Override
    public void destroy() {
        // Clearing the listener first stops frames from firing events after the component is gone.
        videoView.setVideoFrameCallback(null);
        super.destroy();
    }

    /**
     * Fires "onScreenShot" with the last frame as Base64 text.
     */
    @UniJSMethod
    public void takeVideoScreenShot() {
        UniLogUtils.d(TAG,"native-\u76f4\u64ad\u89c6\u9891\u622a\u56fe");
        byte[] lastDataArr = videoView.getDeviceLastJpgFrame();
        // Empty by default, so the event still fires, with empty data, when no frame exists.
        String data = "";
        if (lastDataArr != null) {
            // DEFAULT output contains line breaks every 76 characters, whereas the file write
            // below uses NO_WRAP.
            data = Base64.encodeToString(lastDataArr, Base64.DEFAULT);
        }
        // Builds the payload {detail: {devId, data}}.
        Map<String, Object> params = new HashMap<>();
        Map mPara = new HashMap();
        mPara.put("devId", devId);
        mPara.put("data", data);
        params.put("detail", mPara);
        fireEvent("onScreenShot", params);
    }

    /**
     * Writes the last frame, Base64 encoded, to the given path.
     * @param param
     */
    @UniJSMethod
    public void takeLastScreenShotFrame(JSONObject param, UniJSCallback onRetCallback) {
        // A local that shadows the field; it only gates the call through the emptiness check, and
        // the frame always comes from the hosted view.
        String devId = param.getString("devId");
        String localPath = param.getString("path");
        // Null or "" for either key returns code -1.
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(localPath)) {
            UniLogUtils.d(TAG,"\u975e\u6cd5\u53c2\u6570");
            if (onRetCallback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", -1);
                ret.put("msg", "\u975e\u6cd5\u53c2\u6570");
                onRetCallback.invoke(ret);
            }
            return;
        }
        // A null frame is reported as -2 before any file is touched.
        byte[] picBytes = videoView.getDeviceLastJpgFrame();
        if (picBytes == null) {
            if (onRetCallback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", -2);
                ret.put("msg", "\u6570\u636e\u4e0d\u5408\u6cd5");
                onRetCallback.invoke(ret);
            }
            return;
        }
        try {
            // Writes Base64 text on a single line, not a JPEG; 6 bytes become 8 characters.
            byte[] data = Base64.encode(picBytes, Base64.NO_WRAP);
            File photoFile = new File(localPath);
            // "rw" mode does not truncate an existing file, so deleting first keeps leftover bytes
            // of a longer old file out of the result.
            if (photoFile.exists()) {
                photoFile.delete();
            }
            // Creates the file when absent; a missing parent directory throws here and ends up as
            // -3.
            RandomAccessFile raf = new RandomAccessFile(photoFile, "rw");
            try {
                raf.seek(0L);
                raf.write(data);
            } finally {
                // Always closes the handle, including when write throws.
                raf.close();
            }
        } catch (IOException e) {
            UniLogUtils.d(TAG,"take last screenshot fail:" + e.getLocalizedMessage());
            if (onRetCallback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", -3);
                ret.put("msg", e.getLocalizedMessage());
                onRetCallback.invoke(ret);
            }
            return;
        }
        if (onRetCallback != null) {
            JSONObject ret = new JSONObject();
            // Success is sent only once the data is written and the file closed.
            ret.put("code", 0);
            ret.put("msg", "\u83b7\u53d6\u76f4\u64ad\u6d41\u622a\u56fe\u6210\u529f");
            onRetCallback.invoke(ret);
        }
    }

    /**
     * Binds the view to the given device for display.
     *
     * @param param
     */
    @UniJSMethod
    public void setDisplay(JSONObject param, UniJSCallback onRetCallback) {
        UniLogUtils.d(TAG, "native-setDisplay2");
        // With no host view yet, the callback receives code -1 and no message.
        if (videoView == null) {
            if (onRetCallback != null) {
                JSONObject ret = new JSONObject();
                ret.put("code", -1);
                onRetCallback.invoke(ret);
            }
            return;
        }
        String suuid = param.getString("devId");
        videoView.setDisplayListener(suuid);
        if (onRetCallback != null) {
            JSONObject back = new JSONObject();
            back.put("code", 0);
            onRetCallback.invoke(back);
        }
    }

    /**
     * Shows a Base64 encoded cover image.
     * @param param
     */
    @UniJSMethod
    public void setCover(JSONObject param)	{
        UniLogUtils.d(TAG,"native-setCover2");
        if(videoView == null) {
            return;
        }

        String suuid = param.getString("devId");
        String cover = param.getString("cover");
        int camId = param.getIntValue("camId");

        // Invalid Base64 input throws IllegalArgumentException from decode.
        byte[] coverBytes = Base64.decode(cover, Base64.DEFAULT);
        videoView.setCoverDisplay(coverBytes);

    }

    /**
     * Fires a global "onVideoFrame" event for each received frame.
     */
    private final SyrerixLiveStreamView2.ISyrerixVideoFrame videoFrameListener = new SyrerixLiveStreamView2.ISyrerixVideoFrame() {

        @Override
        public void onMjpegFrame(byte[] listener) {
            // Wall-clock milliseconds at callback time; the frame bytes themselves are not
            // forwarded.
            long timestamp = System.currentTimeMillis();

            JSONObject data = new JSONObject();
            data.put("devId", devId);
            data.put("timestamp", timestamp);
            // Frames arriving without an SDK instance are dropped.
            if (mUniSDKInstance == null) {
                return;
            }
            mUniSDKInstance.fireGlobalEventCallback("onVideoFrame",data);
        }
    };
}
