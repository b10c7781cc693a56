/*
 * Connects a device's playback stream to a local video view. reset asks the native player to
 * create a FIFO, gives its read end to the view and starts playback. Stream callbacks then write
 * each incoming chunk into the FIFO's write end, dropping chunks whose sequence number differs
 * from the one given to reset. Player callbacks and a once-per-second progress tick are posted on
 * EventBus under one event name, told apart by the codes 100 to 104. releasePlayer clears the
 * handler that reset uses, so reset belongs before release.
 */
package com.syrerix.home.common.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.MessageBackBean;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.media.NaxPlayer;
import com.syrerix.media.player.IMediaPlayer;
import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Playback view: feeds device playback stream data through a local FIFO into the video view
 * and posts player events and progress over EventBus.
 */
public class NaxMediaView2 {
    private static final String TAG = "jsLog";

    private static final int METHOD_BASE = 20000;
    private static final int METHOD_ERROR = METHOD_BASE + 1;
    private static final int METHOD_FILENAME_LIST = METHOD_BASE + 2;
    /**
     * Written into the "method" field of every playback message handed to the listener, so
     * receivers can tell these maps apart.
     */
    private static final int METHOD_MESSAGE = METHOD_BASE + 3;

    private RtspVideoView videoView;
    private Context context;
    private FileInputStream fifoInputStream;
    private FileOutputStream fifoOutputStream;
    /**
     * Sequence number of the file chosen by the last reset; -1, set at construction, turns the
     * chunk filter off so every chunk is written.
     */
    private short fileSeq;

    /**
     * Scale for the progress value, so progress runs from 0 to 100.
     */
    private static final int MAX_SEEK = 100;
    /**
     * What-code for the self-reposting progress tick handled by ControlHandler.
     */
    private static final int MSG_UPDATE_SEEK = 10086;

    public NaxMediaView2(Context context, RtspVideoView videoView) {

        this.context = context;
        this.videoView = videoView;
        // Each of these listeners turns a player callback into an EventBus post, so playback state
        // reaches subscribers without a direct reference to this object.
        this.videoView.setOnErrorListener(errorListener);
        this.videoView.setOnInfoListener(infoListener);
        this.videoView.setOnPreparedListener(preparedListener);
        this.videoView.setOnCompletionListener(completionListener);
        this.videoView.toggleAspectRatio();//切换视频播放比例
        // Only outside AP mode are stream chunks checked against fileSeq.
        isApMode = false;
        fileSeq = -1;
    }

    private boolean isApMode;
    /**
     * Posts code 100 with what in the bean's method field and extra as its message, then returns
     * false so the player treats the error as not handled here.
     */
    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            LogUtil.d(TAG, "native-onError()-->what=" + what + ",extra=" + extra);
            JSONObject param = new JSONObject();
            param.put("what", what);
            param.put("extra", extra);
            MessageBackBean bean = new MessageBackBean();
            bean.setMethod(what);
            bean.setMsg(String.valueOf(extra));
            EventBus.getDefault().post(new AnyEventType<MessageBackBean>("event_device_play_MessageCallback", 100, bean));

            return false;
        }
    };

    /**
     * Posts code 101 with the same what/extra layout as errors, and returns true to mark the info
     * as handled.
     */
    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            LogUtil.d(TAG, "native-onInfo()-->what=" + what + ",extra=" + extra);
            JSONObject param = new JSONObject();
            param.put("what", what);
            param.put("extra", extra);
            MessageBackBean bean = new MessageBackBean();
            bean.setMethod(what);
            bean.setMsg(String.valueOf(extra));
            EventBus.getDefault().post(new AnyEventType<MessageBackBean>("event_device_play_MessageCallback", 101, bean));
            return true;
        }
    };

    /**
     * Posts code 102 with an empty bean once the player has prepared the FIFO source.
     */
    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            LogUtil.d(TAG, "native-onPrepared()-->");
            MessageBackBean bean = new MessageBackBean();
            EventBus.getDefault().post(new AnyEventType<MessageBackBean>("event_device_play_MessageCallback", 102, bean));
        }
    };

    /**
     * Posts code 103 with an empty bean when playback reaches the end.
     */
    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            LogUtil.d(TAG, "native-onCompletion()-->播放完毕");
            MessageBackBean bean = new MessageBackBean();
            EventBus.getDefault().post(new AnyEventType<MessageBackBean>("event_device_play_MessageCallback", 103, bean));
        }
    };

    /**
     * Returns without touching the native FIFO unless both stream ends are open. The finally block
     * clears both fields and closes the native FIFO even when a close throws, so a later
     * openLocalFifo starts clean.
     */
    private void closeLocalFifo() {
        if (fifoInputStream == null || fifoOutputStream == null) {
            LogUtil.d(TAG, "fifo文件输入或输出流对象为null");
            return;
        }
        try {
            fifoInputStream.close();
            fifoOutputStream.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "关闭fifo流失败:" + e.getLocalizedMessage());
        } finally {
            fifoInputStream = null;
            fifoOutputStream = null;
            NaxPlayer.getInstance().nativeCloseFiFo();
        }
    }

    /**
     * Chunks are dropped without notice while no FIFO is open, that is before the first reset or
     * after opening failed; write errors are logged and swallowed.
     */
    private void feedOutputFileStreams(byte[] data) {
        try {
            if (fifoOutputStream != null) {
                fifoOutputStream.write(data);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "写入文件流失败:" + e.getLocalizedMessage());
        }
    }

    /**
     * Closes any previous FIFO and deletes a stale file at dataDir/fifo_avi before the native
     * player creates a new one. If creation or opening fails, the streams stay null, so
     * feedOutputFileStreams drops data and reset hands the view a null descriptor.
     */
    private void openLocalFifo() {
        closeLocalFifo();
        String pathname = context.getApplicationInfo().dataDir + File.separator + "fifo_avi";
        File fifoFile = new File(pathname);
        if (fifoFile.exists()) {
            boolean bool = fifoFile.delete();
            if (!bool) {
                Log.w(TAG, "delete() fail");
            }
        }

        boolean openRet = NaxPlayer.getInstance().nativeOpenFiFo(pathname);
        if (!openRet) {
            LogUtil.e(TAG, "创建AVI_FIFO失败");
            return;
        }

        fifoFile = new File(pathname);
        try {
            // Both ends are opened on the same path: the input end goes to the view, the output
            // end receives stream chunks.
            fifoInputStream = new FileInputStream(fifoFile);
            fifoOutputStream = new FileOutputStream(fifoFile);
        } catch (IOException e) {
            LogUtil.e(TAG, "打开流失败:" + e.getLocalizedMessage());
        }
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so this object must
     * be built on a thread that has one, normally the main thread.
     */
    private ControlHandler controlHandler = new ControlHandler();

    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_SEEK) {
                updateProgress();
                // Each tick schedules the next one 1000 ms later, so the chain runs until reset or
                // releasePlayer removes it.
                sendMessageDelayed(obtainMessage(MSG_UPDATE_SEEK), 1000);
            }
        }
    }

    /**
     * Computes progress as 100 * position / duration, e.g. position 30000 and duration 120000 give
     * 25; a duration of 0 or less leaves progress at 0. The bean carries progress in method,
     * duration as msg and position in code, and is posted with code 104.
     */
    private int updateProgress() {
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        int process = 0;
        if (duration > 0) {
            long pos = MAX_SEEK * position / duration;
            process = (int) pos;
        }
        int percent = videoView.getBufferPercentage();
        JSONObject param = new JSONObject();
        param.put("position", position);
        param.put("percent", percent);
        param.put("duration", duration);

        MessageBackBean bean = new MessageBackBean();
        bean.setMethod(process);
        bean.setMsg(String.valueOf(duration));
        bean.setCode(position);
        EventBus.getDefault().post(new AnyEventType<MessageBackBean>("event_device_play_MessageCallback", 104, bean));
        return position;
    }

    public void pause() {
        LogUtil.d(TAG, "native-ijkplayer pause");
        videoView.pause();
    }

    /**
     * The FIFO is closed before the view is released, and the handler is nulled after its pending
     * tick is removed, so no tick runs after release.
     */
    public void releasePlayer() {
        LogUtil.d(TAG, "native-ijkplayer releasePlayer");
        closeLocalFifo();
        videoView.release(true);
        if (controlHandler != null) {
            controlHandler.removeMessages(MSG_UPDATE_SEEK);
            controlHandler = null;
        }
    }

    /**
     * The new sequence number is stored first so the chunk filter applies immediately. Old
     * playback and the old FIFO are torn down before the new FIFO is opened and handed to the
     * view.
     */
    public void reset(short fileSeq) {
        LogUtil.d(TAG, "native-ijkplayer reset");
        this.fileSeq = fileSeq;
        closeLocalFifo();
        videoView.stopPlayback();
        openLocalFifo();
        videoView.setVideoFd(fifoInputStream);
        videoView.start();
        // Any pending tick is removed first, so only one update tick chain runs.
        controlHandler.removeMessages(MSG_UPDATE_SEEK);
        controlHandler.sendEmptyMessage(MSG_UPDATE_SEEK);
    }

    public void seekTo(int position) {
        LogUtil.d(TAG, "native-ijkplayer set position:" + position);
        videoView.seekTo(position);
    }

    /**
     * Registers with the engine for devId; every callback is forwarded to the given listener, and
     * stream chunks are written into the FIFO here.
     */
    public void setDeviceMessageCallback(String devId, final INaxPlaybackListener listener) {
        SyrerixRtcEngine.instance().setPlaybackListener(devId, new ISyrerixPlaybackListener() {
            @Override
            public void onDevicePlaybackError(int error) {
                listener.onDevicePlaybackError(error);
            }

            @Override
            public void onDevicePlaybackFileNameList(String date, List<String> list) {
                LogUtil.i(TAG, "收到文件名列表 日期：" + date);
                JSONObject param = new JSONObject();
                param.put("date", date);
                param.put("list", list);
                param.put("method", METHOD_FILENAME_LIST);//返回方法类型

                listener.onDevicePlaybackFileNameList(date, list);
            }

            @Override
            public void onDevicePlaybackMediaStreamData(String devId, byte[] mediaStreamData, short fileSeq) {
                // Null chunks are ignored. For example, after reset(5), a chunk tagged 4 is
                // dropped and one tagged 5 is written; while fileSeq is -1, every chunk is
                // written.
                if (mediaStreamData != null) {
                    if (!isApMode) {
                        if (-1 != NaxMediaView2.this.fileSeq && fileSeq != NaxMediaView2.this.fileSeq) {//flieSeq接收的不是客户端设置的文件，这里过滤
                            LogUtil.d(TAG, String.format(Locale.getDefault(), "回放流数据:设备fileSeq[%d]与客户端fileSeq[%d]不匹配", fileSeq, NaxMediaView2.this.fileSeq));
                            return;
                        }
                    }
                    feedOutputFileStreams(mediaStreamData);
                }
            }

            @Override
            public void onDevicePlaybackMessage(Map<String, Object> map, String devId) {
                // The "dates" value must be an org.json array of Integer; it is copied into a
                // fastjson array so the result holds only fastjson types, and any other type
                // throws ClassCastException. devId and method then overwrite any same-named keys.
                JSONObject param = new JSONObject(map);
                if (map.containsKey("dates")) {
                    JSONArray arr = new JSONArray();
                    org.json.JSONArray arr2 = (org.json.JSONArray) map.get("dates");
                    for (int i = 0; i < arr2.length(); i++) {
                        arr.add((Integer) arr2.opt(i));
                    }
                    param.put("dates", arr);
                }
                param.put("devId", devId);
                param.put("method", METHOD_MESSAGE);

                listener.onDevicePlaybackMessage(param, devId);
            }
        });
    }

    public void start() {
        LogUtil.d(TAG, "native-ijkplayer start");
        videoView.start();
    }

    public void stop() {
        LogUtil.d(TAG, "native-ijkplayer stop");
        videoView.stopPlayback();
    }
}
