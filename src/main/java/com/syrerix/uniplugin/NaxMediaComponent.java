/*
 * Hosts a SyrerixVideoView as a uni-app component that plays device playback streams through a
 * local FIFO. reset has NaxPlayer create a FIFO under the app data directory, hands its read side
 * to the video view, and keeps the write side. setDeviceMessageCallback registers a
 * SyrerixRtcEngine playback listener whose stream-data callback writes incoming buffers into that
 * write side, filtered by isApMode and fileSeq. Player events and a once-per-second progress
 * report go to JS as global events, while device messages go through the JS callback tagged with
 * METHOD_* codes. videoView is assigned in initComponentHostView, and releasePlayer, also run from
 * destroy, closes the FIFO, releases the view and stops the progress loop.
 */
package com.syrerix.uniplugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.SyrerixVideoView;
import com.syrerix.media.NaxPlayer;
import com.syrerix.media.player.IMediaPlayer;
import com.syrerix.rtc.ISyrerixPlaybackListener;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @Description Syrerix 流解码控制组件
 *
 */
public class NaxMediaComponent extends UniComponent<SyrerixVideoView> {

    private static final String TAG = "jsLog";

    /**
     * METHOD_BASE is 20000, so error, file-list and message events are tagged 20001, 20002 and
     * 20003. These stay apart from the 0 (registered) and -1 (bad param) replies of
     * setDeviceMessageCallback.
     */
    private static final int METHOD_BASE = (1000 * 20);
    private static final int METHOD_ERROR = (METHOD_BASE + 1);
    private static final int METHOD_FILENAME_LIST = (METHOD_BASE + 2);
    private static final int METHOD_MESSAGE = (METHOD_BASE + 3);

    //文件 输入流
    private FileInputStream fifoInputStream;
    //文件 输出流
    private FileOutputStream fifoOutputStream;
    /**
     * When true, every incoming buffer is written whatever its fileSeq.
     */
    private boolean isApMode;
    /**
     * -1 means no filter, so any device fileSeq is accepted. reset replaces it when JS supplies
     * one.
     */
    private short fileSeq;

    private static final int MAX_SEEK = 100;

    /**
     * This is the same view returned to the framework. It stays null until initComponentHostView
     * runs, and every JS method uses it.
     */
    private SyrerixVideoView videoView;

    /**
     * Each player error becomes an onPlayerError global event carrying what and extra. The boolean
     * result goes back to the player.
     */
    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            UniLogUtils.d(TAG, "native-onError()-->what=" + what + ",extra=" + extra);
            JSONObject noticeData = new JSONObject();
            noticeData.put("what", what);
            noticeData.put("extra", extra);
            mUniSDKInstance.fireGlobalEventCallback("onPlayerError", noticeData);
            return false;
        }
    };

    /**
     * Info codes are forwarded as onPlayerInfo with the same what/extra shape used for errors.
     */
    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            UniLogUtils.d(TAG, "native-onInfo()-->what=" + what + ",extra=" + extra);
            JSONObject noticeData = new JSONObject();
            noticeData.put("what", what);
            noticeData.put("extra", extra);
            mUniSDKInstance.fireGlobalEventCallback("onPlayerInfo", noticeData);
            return true;
        }
    };

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            UniLogUtils.d(TAG, "native-onPrepared()-->");
            mUniSDKInstance.fireGlobalEventCallback("onPlayerPrepared", null);
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            UniLogUtils.d(TAG, "native-onCompletion()-->播放完毕");
            mUniSDKInstance.fireGlobalEventCallback("onPlayerCompletion", null);
        }
    };

    /**
     * This is the message id of the self-rescheduling progress loop in ControlHandler.
     */
    private static final int MSG_UPDATE_SEEK = 10086;
    /**
     * The handler is created with the component. releasePlayer nulls it, and reset creates a new
     * one when needed.
     */
    private ControlHandler controlHandler = new ControlHandler();

    public NaxMediaComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        AbsAttr attrs = basicComponentData.getAttrs();
        // The attribute must be a JSON string, because a non-String value fails the cast. It is
        // parsed only when present.
        if (attrs.containsKey("params")) {
            String params = (String) attrs.get("params");
            UniLogUtils.d(TAG, "native-media接收uni-js传过来的参数:" + params);
            JSONObject paramsObj = JSON.parseObject(params);

            paramsObj.getString("devicesCode");
        }
        // At start the component is not in AP mode and fileSeq is -1, so every stream buffer is
        // accepted until reset says otherwise.
        this.isApMode = false;
        this.fileSeq = -1;
    }

    @Override
    public void destroy() {
        // The player is released before super.destroy so that the view and instance are still
        // usable while the FIFO and handler are torn down.
        releasePlayer();
        super.destroy();
    }

    @UniJSMethod
    public void pause() {
        UniLogUtils.d(TAG, "native-ijkplayer pause");
        videoView.pause();
    }

    @UniJSMethod
    public void releasePlayer() {
        UniLogUtils.d(TAG, "native-ijkplayer releasePlayer");
        // The FIFO streams are closed before the view is released.
        closeLocalFifo();
        videoView.release(true);
        // The null check lets releasePlayer run twice, once from JS and again from destroy.
        // Nulling the handler ends the loop until reset rebuilds it.
        if (null != controlHandler) {
            controlHandler.removeMessages(MSG_UPDATE_SEEK);
            controlHandler = null;
        }
    }

    @UniJSMethod
    public void reset(final JSONObject receivedParams, final UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-ijkplayer reset");

        if (null != receivedParams) {
            // Only keys that are present change state, so an empty object keeps the previous mode
            // and sequence.
            if (receivedParams.containsKey("isApMode")) {
                this.isApMode = receivedParams.getBooleanValue("isApMode");
            }
            if (receivedParams.containsKey("fileSeq")) {
                // shortValue keeps the low 16 bits to match the device's short fileSeq. For
                // example, 65537 becomes 1.
                this.fileSeq = receivedParams.getInteger("fileSeq").shortValue();
            }
        }

        // The steps run in this order: drop the old FIFO, stop playback, create a fresh FIFO,
        // point the view at its read side, then start.
        this.closeLocalFifo();
        videoView.stopPlayback();
        this.openLocalFifo();
        videoView.setVideoFd(fifoInputStream);
        videoView.start();
        if (null == controlHandler) {
            controlHandler = new ControlHandler();
        }
        // Pending progress messages are removed first, so repeated resets keep a single
        // once-per-second loop instead of stacking them.
        controlHandler.removeMessages(MSG_UPDATE_SEEK);
        controlHandler.sendEmptyMessage(MSG_UPDATE_SEEK);

        // The reply is sent after the view has been started.
        if (null != callback) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("msg", "player reset success");
            callback.invoke(jsonObject);
        }

    }

    @UniJSMethod
    public void seekTo(int msec) {
        UniLogUtils.d(TAG, "native-ijkplayer set position:" + msec);
        videoView.seekTo(msec);
    }

    @UniJSMethod
    public void start() {
        UniLogUtils.d(TAG, "native-ijkplayer start");
        videoView.start();
    }

    @UniJSMethod
    public void stop() {
        UniLogUtils.d(TAG, "native-ijkplayer stop");
        videoView.stopPlayback();
    }

    @UniJSMethod(uiThread = false)
    public void setDeviceMessageCallback(final JSONObject param, final UniJSCallback jsCallback) {
        // devId is required. Without it, JS gets method -1 and no listener is registered.
        if (!param.containsKey("devId")) {
            if (null != jsCallback) {
                JSONObject jsReturnData = new JSONObject();
                jsReturnData.put("method", -1);
                jsReturnData.put("msg", "param invalid");
                jsCallback.invoke(jsReturnData);
            }
            return;
        }

        String devId = param.getString("devId");
        // The listener captures jsCallback, so every later playback event for this devId reaches
        // that one JS callback.
        SyrerixRtcEngine.instance().setPlaybackListener(devId, new ISyrerixPlaybackListener() {
            @Override
            public void onDevicePlaybackError(int error) {
                JSONObject jsReturnData = new JSONObject();
                jsReturnData.put("error", error);
                jsReturnData.put("method", METHOD_ERROR);
                if (null != jsCallback) {
                    jsCallback.invokeAndKeepAlive(jsReturnData);
                }
            }

            @Override
            public void onDevicePlaybackFileNameList(String date, List<String> nameList) {
                UniLogUtils.i(TAG, "收到文件名列表 日期：" + date);

                JSONObject jsReturnData = new JSONObject();
                jsReturnData.put("date", date);
                jsReturnData.put("list", nameList);
                jsReturnData.put("method", METHOD_FILENAME_LIST);
                if (null != jsCallback) {
                    jsCallback.invokeAndKeepAlive(jsReturnData);
                }

            }

            @Override
            public void onDevicePlaybackMediaStreamData(String name, byte[] buffer, short fileSeq) {
                // Null buffers are dropped before any filtering.
                if (null == buffer) {
                    return;
                }

                // A buffer is written if AP mode is on, if no client sequence is set (-1), or if
                // the sequences are equal. With a client fileSeq of 3, a buffer tagged 3 is
                // written and one tagged 4 is only logged. The parameter shadows the field, hence
                // the qualified NaxMediaComponent.this access.
                if (NaxMediaComponent.this.isApMode || -1 == NaxMediaComponent.this.fileSeq || (fileSeq == NaxMediaComponent.this.fileSeq)) {
                    // fifo流写入
                    NaxMediaComponent.this.feedOutputFileStreams(buffer);
                } else {
                    UniLogUtils.d(TAG, String.format(Locale.getDefault(), "回放流数据:设备fileSeq[%d]与客户端fileSeq[%d]不匹配",
                            fileSeq, NaxMediaComponent.this.fileSeq));
                }
            }

            @Override
            public void onDevicePlaybackMessage(Map<String, Object> msgMap, String devId) {
                // The device message map is copied as-is, then selected keys are adjusted.
                JSONObject jsReturnData = new JSONObject(msgMap);
                if (msgMap.containsKey("dates")) {
                    JSONArray datesListAdapter = new JSONArray();

                    // dates arrives as an org.json array. It is rebuilt as a fastjson JSONArray so
                    // that it serialises to JS as a plain array. Each element must be an Integer,
                    // or the cast throws.
                    org.json.JSONArray msgMapDates = (org.json.JSONArray) msgMap.get("dates");
                    for (int i = 0, len = msgMapDates.length(); i < len; i++) {
                        Integer curIntDate = (Integer) msgMapDates.opt(i);
                        datesListAdapter.add(curIntDate);
                    }
                    jsReturnData.put("dates", datesListAdapter);
                }

                // devId and method overwrite any keys of the same name that came in msgMap.
                jsReturnData.put("devId", devId);
                jsReturnData.put("method", METHOD_MESSAGE);
                if (null != jsCallback) {
                    jsCallback.invokeAndKeepAlive(jsReturnData);
                }
            }
        });

        // The immediate method 0 reply uses invokeAndKeepAlive so that the same callback stays
        // valid for the later events.
        if (null != jsCallback) {
            JSONObject jsReturnData = new JSONObject();
            jsReturnData.put("method", 0);
            jsReturnData.put("msg", "");
            jsCallback.invokeAndKeepAlive(jsReturnData);
        }
    }

    @Override
    protected SyrerixVideoView initComponentHostView(@NonNull Context context) {
        videoView = new SyrerixVideoView(context);
        videoView.setOnErrorListener(this.errorListener);
        videoView.setOnInfoListener(this.infoListener);
        videoView.setOnPreparedListener(this.preparedListener);
        videoView.setOnCompletionListener(this.completionListener);
        // The aspect ratio is toggled once when the view is created.
        videoView.toggleAspectRatio();
        return videoView;
    }


    private void openLocalFifo() {
        // Any FIFO left from a previous reset is closed before a new one is created.
        this.closeLocalFifo();
        String dir = mUniSDKInstance.getContext().getApplicationInfo().dataDir;
        String p = dir + File.separator + "fifo_avi";
        File f = new File(p);
        // A stale file at the path is removed so the native side can create the FIFO there. A
        // failed delete is only logged.
        if (f.exists()) {
            if (!f.delete()) {
                Log.w(TAG, "delete() fail");
            }
        }
        // On failure, the method returns with both stream fields left null, so later writes are
        // skipped.
        boolean openSuccess = NaxPlayer.getInstance().nativeOpenFiFo(p);
        if (!openSuccess) {
            UniLogUtils.e(TAG, "创建AVI_FIFO失败");
            return;
        }
        File file = new File(p);
        try {
            // Both streams open the same path: the view reads from the input side, and
            // feedOutputFileStreams writes to the output side.
            fifoInputStream = new FileInputStream(file);
            fifoOutputStream = new FileOutputStream(file);
        } catch (IOException e) {
            UniLogUtils.e(TAG, "打开流失败:" + e.getLocalizedMessage());
        }
    }

    private void closeLocalFifo() {
        // Both streams must be set. If either is null, nothing is closed and the native FIFO close
        // is skipped.
        if (null == fifoInputStream || null == fifoOutputStream) {
            UniLogUtils.d(TAG, "fifo文件输入或输出流对象为null");
            return;
        }
        try {
            fifoInputStream.close();
            fifoOutputStream.close();

        } catch (IOException e) {
            UniLogUtils.e(TAG, "关闭fifo流失败:" + e.getLocalizedMessage());
        } finally {
            fifoInputStream = null;
            fifoOutputStream = null;

            NaxPlayer.getInstance().nativeCloseFiFo();
        }

    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs it.
     */
    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_UPDATE_SEEK) {
                updateProgress();
                // 每秒上报一次播放进度
                sendMessageDelayed(obtainMessage(MSG_UPDATE_SEEK), 1000);
            }
        }
    }

    private int updateProgress() {
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // seek defaults to 1 when the duration is unknown. With position 30000 and duration
        // 120000, it becomes 3000000 / 120000 = 25.
        int seek = 1;

        if (duration > 0) {
            seek = (int) ((position * 100) / duration);
        }

        int bufferPercentage = videoView.getBufferPercentage();

        JSONObject noticeData = new JSONObject();
        noticeData.put("position", position);
        // percent carries the view's buffer percentage, not the computed seek value.
        noticeData.put("percent", bufferPercentage);
        noticeData.put("duration", duration);
        mUniSDKInstance.fireGlobalEventCallback("onPlayerSeek", noticeData);

        return position;
    }

    /**
     * 将解调的后的音视频流写入到文件流中
     *
     * @param buf 音视频流
     */
    private void feedOutputFileStreams(byte[] buf) {
        try {
            // With no open output stream, the buffer is discarded.
            if (null != fifoOutputStream) {
                fifoOutputStream.write(buf);
            }
        } catch (IOException e) {
            // A write error is logged and that buffer is lost, but later buffers are still
            // attempted.
            UniLogUtils.e(TAG, "写入文件流失败:" + e.getLocalizedMessage());
        }
    }
}
