/*
 * Displays device video through an RtspVideoView2 and the shared NaxPlayer instance. The
 * constructor attaches player listeners, which only log or build local JSON. openVideoDecoder
 * routes the device's video packets into NaxPlayer's decoder. setDeviceMessageCallback pushes each
 * playback stream chunk into the view. reset restarts playback and starts a once-per-second
 * progress poll on ControlHandler, which runs until releasePlayer removes it. The FIFO helpers
 * create a native pipe and hold both ends; releasePlayer closes them.
 */
package com.syrerix.home.common.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.util.Map;

public class NaxMediaView {
    private static final String TAG = "jsLog";
    private static final int MAX_SEEK = 100;
    private static final int MSG_UPDATE_SEEK = 10086;
    private static final int METHOD_BASE = 20000;
    private static final int METHOD_ERROR = METHOD_BASE + 1;
    private static final int METHOD_FILENAME_LIST = METHOD_BASE + 2;
    private static final int METHOD_MESSAGE = METHOD_BASE + 3;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * view, and throws if that thread has none.
     */
    private ControlHandler controlHandler = new ControlHandler();
    private RtspVideoView2 videoView;
    /**
     * The same singleton NaxMediaRecordUtil uses for recording and transcoding.
     */
    private final NaxPlayer playerRef;
    private Context context;
    private FileInputStream fifoInputStream;
    private FileOutputStream fifoOutputStream;
    private boolean isApMode;
    private short fileSeq;
    private float rotate;

    public NaxMediaView(Context context, RtspVideoView2 videoView) {
        this.playerRef = NaxPlayer.getInstance();
        this.context = context;
        this.videoView = videoView;
        this.videoView.setOnErrorListener(this.errorListener);
        this.videoView.setOnInfoListener(this.infoListener);
        this.videoView.setOnPreparedListener(this.preparedListener);
        this.videoView.setOnCompletionListener(this.completionListener);

        this.videoView.toggleAspectRatio();

        // 默认不使用AP模式校验
        this.isApMode = false;
        // -1 marks "no sequence", the value NaxMediaRecordUtil's stream filter treats as a
        // wildcard.
        this.fileSeq = -1;
    }

    /**
     * 关闭fifo
     */
    private void closeLocalFifo() {
        // Closes only when both streams exist; if just one is open, nothing is closed and the
        // fields are kept.
        if (fifoInputStream != null && fifoOutputStream != null) {
            try {
                fifoInputStream.close();
                fifoOutputStream.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "关闭fifo流失败:" + e.getLocalizedMessage());
            } finally {
                // Runs in finally, so the fields are cleared and the native FIFO closed even when
                // a close throws. If the input close throws, the output close is skipped.
                fifoInputStream = null;
                fifoOutputStream = null;
                NaxPlayer.getInstance().nativeCloseFiFo();
            }
        } else {
            LogUtil.d(TAG, "fifo文件输入或输出流对象为null");
        }
    }

    /**
     * Writes nothing when the FIFO is not open; write errors are logged, not rethrown.
     */
    private void feedOutputFileStreams(byte[] buffer) {
        try {
            if (fifoOutputStream != null) {
                fifoOutputStream.write(buffer);
            }
        } catch (IOException e) {
            LogUtil.e("jsLog", "写入文件流失败:" + e.getLocalizedMessage());
        }
    }

    /**
     * 打开 fifo 文件
     */
    private void openLocalFifo() {
        // Closes any earlier pair first, so reopening does not leave old streams open.
        closeLocalFifo();

        String fifoPath = "dataDir" + File.separator + "fifo_avi";
        File fifoFile = new File(fifoPath);
        // Any existing file at the path is removed before the native side creates the FIFO.
        if (fifoFile.exists()) {
            boolean ret = fifoFile.delete();
            if (!ret) {
                Log.w(TAG, "delete() fail");
            }
        }

        if (!NaxPlayer.getInstance().nativeOpenFiFo(fifoPath)) {
            LogUtil.e(TAG, "创建AVI_FIFO失败");
            return;
        }

        File avi = new File(fifoPath);
        try {
            // Opens both ends of the same path: feedOutputFileStreams writes to one, and the other
            // is held for reading. A failure on the second leaves the first open.
            fifoInputStream = new FileInputStream(avi);
            fifoOutputStream = new FileOutputStream(avi);
        } catch (IOException e) {
            LogUtil.e(TAG, "打开流失败:" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns the raw position, not a percentage. The local progress is position times MAX_SEEK
     * over duration, e.g. 30000 of 120000 gives 25. The multiply comes first to keep integer
     * precision and overflows once the position exceeds about 21.4 million.
     */
    private int updateProgress() {
        int position2 = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        if (duration > 0) {
            int progress = position2 * MAX_SEEK / duration;
        }
        int percent = videoView.getBufferPercentage();
        JSONObject message = new JSONObject();
        message.put("position", position2);
        message.put("percent", percent);
        message.put("duration", duration);
        return position2;
    }

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtil.d(TAG, "native-onError()-->what=" + what + ",extra=" + extra);

            JSONObject message = new JSONObject();
            message.put("what", what);
            message.put("extra", extra);
            // Returns false, so the error is reported to the player as not handled.
            return false;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            LogUtil.d(TAG, "native-onInfo()-->what=" + what + ",extra=" + extra);

            JSONObject message = new JSONObject();
            message.put("what", what);
            message.put("extra", extra);
            // Returns true, so the info event is reported as handled.
            return true;
        }
    };

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            LogUtil.d(TAG, "native-onPrepared()-->");
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            LogUtil.d(TAG, "native-onCompletion()-->播放完毕");
        }
    };

    public void closeVideoDecoder() {
        playerRef.closeVideoDecoder();
    }

    public void openVideoDecoder(int rotate, String devId, Map<String, Object> config) {
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, playerRef);
        // Widens the int rotation to a float, e.g. 90 becomes 90.0f.
        this.rotate = Float.parseFloat(String.valueOf(rotate));
        // The config must hold Integer values for all three keys; a missing key unboxes null and
        // throws NullPointerException.
        playerRef.openVideoDecoder((Integer) config.get("video_send_width"), (Integer) config.get("video_send_height"), (Integer) config.get("video_send_fps"), this.rotate);
    }

    public void pause() {
        LogUtil.d(TAG, "native-ijkplayer pause");
        videoView.pause();
    }

    public void releasePlayer() {
        LogUtil.d(TAG, "native-ijkplayer releasePlayer");
        closeLocalFifo();
        videoView.release(true);
        if (controlHandler != null) {
            controlHandler.removeMessages(MSG_UPDATE_SEEK);
            // The handler is dropped, so reset must not be called after release.
            controlHandler = null;
        }
    }

    public void reset() {
        LogUtil.d(TAG, "native-ijkplayer reset");
        videoView.stopPlayback();
        // Stops playback, calls the no-argument setVideoFd, then restarts. Each call sends another
        // update message, and since every message reposts itself, repeated resets add parallel
        // one-second chains until releasePlayer removes them.
        videoView.setVideoFd();
        videoView.start();
        controlHandler.sendEmptyMessage(MSG_UPDATE_SEEK);
    }

    public void seekTo(int pos) {
        LogUtil.d(TAG, "native-ijkplayer set position:" + pos);
        videoView.seekTo(pos);
    }

    /**
     * 设备的回调
     *
     * @param devId
     */
    public void setDeviceMessageCallback(String devId) {
        SyrerixRtcEngine.instance().setPlaybackListener(devId, new ISyrerixPlaybackListener() {
            @Override
            public void onDevicePlaybackMessage(Map<String, Object> map, String devId) {
                JSONObject message = new JSONObject(map);
                if (map.containsKey("dates")) {
                    JSONArray names = new JSONArray();
                    org.json.JSONArray dates = (org.json.JSONArray) map.get("dates");
                    for (int i = 0; i < dates.length(); i++) {
                        Integer date = (Integer) dates.opt(i);
                        names.add(date);
                    }
                    message.put("dates", names);
                }
                message.put("devId", devId);
                message.put("method", METHOD_MESSAGE);
            }

            @Override
            public void onDevicePlaybackError(int error) {
                JSONObject message = new JSONObject();
                message.put("error", error);
                message.put("method", METHOD_ERROR);
            }

            @Override
            public void onDevicePlaybackFileNameList(String date, List<String> fileList) {
                LogUtil.i(TAG, "收到文件名列表 日期：" + date);
                JSONObject message = new JSONObject();
                message.put("date", date);
                message.put("list", fileList);
                message.put("method", METHOD_FILENAME_LIST);
            }

            @Override
            public void onDevicePlaybackMediaStreamData(String devId, byte[] stream, short fileSeq) {
                if (stream == null) {
                    return;
                }

                videoView.setVideoFd(stream);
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

    /**
     * Only feeds a chunk to the view; unlike reset(), it does not stop, restart or start polling.
     */
    public void reset(byte[] stream) {
        videoView.setVideoFd(stream);
    }

    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SEEK:
                    updateProgress();
                    // Reposts itself every 1000 ms, so polling continues until removeMessages in
                    // releasePlayer.
                    sendMessageDelayed(obtainMessage(MSG_UPDATE_SEEK), 1000);
                    break;
                default:
                    break;
            }
        }
    }
}
