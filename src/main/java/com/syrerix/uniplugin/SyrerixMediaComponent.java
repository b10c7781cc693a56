/*
 * Plays a device's recorded video inside a uni-app page and relays the device's playback events to
 * JavaScript. JavaScript first calls setDeviceMessageCallback to register a listener with the rtc
 * engine for one device. Stream chunks that pass the file-sequence filter are written into a local
 * FIFO, and the FIFO's read side is the input of the video view. Only reset opens that FIFO, so
 * chunks reach the player only after reset has run. reset also starts a once-per-second loop on
 * ControlHandler that fires onPlayerSeek, and the player's error, info, prepared and completion
 * events are fired as global events. releasePlayer, also run by destroy, closes the FIFO, releases
 * the player and stops the loop.
 */
package com.syrerix.uniplugin;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.SyrerixJni;
import com.syrerix.SyrerixVideoView;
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
 * @des 摄像机回放控件
 */
public class SyrerixMediaComponent extends UniComponent<SyrerixVideoView> {
    /**
     * Tag shared by every log call in this class.
     */
    private static final String TAG = "jsLog";

    private static final int MAX_SEEK = 100;
    /**
     * The what code of the progress loop message; it is the only code ControlHandler acts on.
     */
    private static final int MSG_UPDATE_SEEK = 10086;

    /**
     * Codes sent to JavaScript under the "method" key: base + 1 is an error, base + 2 a file-name
     * list, base + 3 any other message; setDeviceMessageCallback also sends 0 for a successful
     * registration and -1 for a missing devId.
     */
    private static final int METHOD_BASE = 20000;
    /**
     * 回调异常信息
     */
    private static final int METHOD_ERROR = METHOD_BASE + 1;
    /**
     * 文件列表信息
     */
    private static final int METHOD_FILENAME_LIST = METHOD_BASE + 2;

    /**
     * 其他信息
     */
    private static final int METHOD_MESSAGE = METHOD_BASE + 3;

    private static final String AVI_FILE_SUFFIX = ".avi";

    /**
     * Built in initComponentHostView; every player method below assumes the host view already
     * exists.
     */
    private SyrerixVideoView videoView;
    //文件大小偏移
    private int localFileOffset;
    /**
     * Compared with localFileOffset only to log a message, and zeroed together with it in
     * closeLocalRecord.
     */
    private int localFileTotalSize;


    /**
     * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
     * built it; releasePlayer sets it to null and reset builds a new one.
     */
    private ControlHandler controlHandler;
    private String devId;
    /**
     * Parsed from the "params" attribute; it stays null when that attribute is absent, and
     * openAviRecordFile reads "path" from it.
     */
    private JSONObject params;
    /**
     * 记录文件标志号
     */
    private short fileSeq;

    /**
     * Set only by reset; while true, the stream callback passes every packet whatever its
     * sequence.
     */
    private boolean isApMode = false;
    /**
     * Path of the FIFO: the app's data directory plus "fifo_avi", rebuilt on each openLocalFifo.
     */
    private String fifoFullPathName;

    /**
     * Read side of the FIFO, handed to the video view in reset; closeFifo treats the FIFO as open
     * only when both this and the write side are non-null.
     */
    private FileInputStream fifoInputStream;
    private FileOutputStream fifoOutputStream;
    private String localFileName;
    /**
     * Optional second sink beside the FIFO, opened by openLocalRecord in the external files
     * directory.
     */
    private FileOutputStream fileOutputStream;
    /**
     * The AVI recording path uses its own thread: pushAviRecordData starts it lazily and queues
     * chunks, and the handler writes them to aviFileOutputStream opened by openAviRecordFile.
     */
    private AviRecordHandler aviRecordHandler;
    private HandlerThread aviRecordThread;
    private FileOutputStream aviFileOutputStream;

    /**
     * fileSeq starts at -1, which the stream callback reads as "no sequence set", so every packet
     * passes until reset supplies one; an attribute such as {"devicesCode":"A1"} gives devId "A1".
     */
    public SyrerixMediaComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

        fileSeq = -1;
        controlHandler = new ControlHandler();

        AbsAttr absAttr = basicComponentData.getAttrs();
        if (absAttr.containsKey("params")) {
            String paramStr = (String) absAttr.get("params");
            UniLogUtils.d(TAG, "native-media接收uni-js传过来的参数:" + paramStr);
            params = JSONObject.parseObject(paramStr);
            devId = params.getString("devicesCode");
        }
    }

    /**
     * Wires the four player listeners before returning the view, so events from the first playback
     * are already forwarded.
     */
    @Override
    protected SyrerixVideoView initComponentHostView(Context context) {
        videoView = new SyrerixVideoView(context);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.toggleAspectRatio();
        return videoView;
    }

    @Override
    public void destroy() {
        // The FIFO and player are released before the base class tears down the component.
        releasePlayer();
        super.destroy();
    }

    /**
     * With uiThread = false this may run off the UI thread. A missing devId answers once with
     * invoke and method -1 and registers nothing. Otherwise the listener is registered for that
     * device and the callback is kept alive, so every later event and the immediate method 0
     * acknowledgement reach the same JavaScript function.
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceMessageCallback(JSONObject params, final UniJSCallback jsCallback) {
        if (!params.containsKey("devId")) {
            if (jsCallback != null) {
                JSONObject message = new JSONObject();
                message.put("method", -1);
                message.put("msg", "param invalid");
                jsCallback.invoke(message);
            }
            return;
        }
        // This local devId shadows the field of the same name; only this value is used for
        // registration.
        String devId = params.getString("devId");
        SyrerixRtcEngine.instance().setPlaybackListener(devId, new ISyrerixPlaybackListener() {

            @Override
            public void onDevicePlaybackError(int errorCode) {
                JSONObject message = new JSONObject();
                message.put("error", errorCode);
                message.put("method", METHOD_ERROR);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(message);
                }
            }

            @Override
            public void onDevicePlaybackFileNameList(String date, List<String> fileList) {
                UniLogUtils.i(TAG, "收到文件名列表 日期：" + date);
                JSONObject message = new JSONObject();
                message.put("date", date);
                message.put("list", fileList);
                message.put("method", METHOD_FILENAME_LIST);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(message);
                }
            }

            @Override
            public void onDevicePlaybackMediaStreamData(String dateStr, byte[] data, short seq) {
                if (data == null) {
                    return;
                }

                // The rtc engine hands the file sequence number beside the chunk.
                // A packet is dropped only when all three hold: not in AP mode, a sequence has
                // been set, and the sequence differs. In AP mode every packet passes.
                if (!isApMode && -1 != fileSeq && seq != fileSeq) {
                    UniLogUtils.d(TAG, String.format(Locale.getDefault(), "回放流数据:设备fileSeq[%d]与客户端fileSeq[%d]不匹配", seq, fileSeq));
                    return;
                }
                // Each accepted chunk goes whole to the FIFO and, if open, to the local file.
                int dataLen = data.length;
                feedOutputFileStreams(data, 0, dataLen);

                // The offset counts accepted bytes: chunks of 1000 and 500 bytes leave it at 1500
                // until closeLocalRecord resets it to 0.
                localFileOffset += dataLen;
                if (localFileTotalSize > localFileOffset) {
                    UniLogUtils.d(TAG, "APP保存的媒体文件总大小大于接收媒体流数据偏移");
                }
            }

            // The msgMap entries are copied into a fastjson object, then the "devId" and "method"
            // keys are set on it.
            @Override
            public void onDevicePlaybackMessage(Map<String, Object> msgMap, String devId) {
                // Overwrites any devId or method keys the message already had.
                JSONObject msg = new JSONObject(msgMap);
                // "dates" arrives as an org.json.JSONArray and is rebuilt as a fastjson array.
                if (msgMap.containsKey("dates")) {
                    JSONArray dates = new JSONArray();
                    // The cast requires "dates" to hold an org.json.JSONArray; any other type
                    // throws ClassCastException here.
                    org.json.JSONArray msgMapDates = (org.json.JSONArray) msgMap.get("dates");
                    for (int i = 0; i < msgMapDates.length(); i++) {
                        dates.add(msgMapDates.opt(i));
                    }
                    msg.put("dates", dates);
                }
                msg.put("devId", devId);
                msg.put("method", METHOD_MESSAGE);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(msg);
                }
            }

        });
        // Sent only after the listener is set, so method 0 tells JavaScript that events can now
        // arrive.
        if (jsCallback != null) {
            JSONObject message = new JSONObject();
            message.put("method", 0);
            message.put("msg", "");
            jsCallback.invokeAndKeepAlive(message);
        }
    }


    /**
     * Options are applied first so the new stream is filtered by them from its first packet.
     * fileSeq is cut to a short, so 70000 becomes 4464 (70000 - 65536). The old FIFO is then
     * closed and playback stopped before openLocalFifo deletes and recreates the file. Last, the
     * view is pointed at the new read side and started.
     */
    @UniJSMethod
    public void reset(JSONObject params, UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-ijkplayer reset");
        if (params != null) {
            if (params.containsKey("isApMode")) {
                isApMode = params.getBooleanValue("isApMode");
            }
            if (params.containsKey("fileSeq")) {
                fileSeq = params.getInteger("fileSeq").shortValue();
            }
        }
        closeFifo();
        videoView.stopPlayback();

        openLocalFifo();
        videoView.setVideoFd(fifoInputStream);
        videoView.start();
        if (controlHandler == null) {
            controlHandler = new ControlHandler();
        }
        // Removing pending ticks first keeps a single loop: without it, two resets would leave two
        // chains each firing once a second.
        controlHandler.removeMessages(MSG_UPDATE_SEEK);
        controlHandler.sendEmptyMessage(MSG_UPDATE_SEEK);
        if (callback != null) {
            JSONObject message = new JSONObject();
            message.put("code", 0);
            message.put("msg", "player reset success");
            callback.invoke(message);
        }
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

    @UniJSMethod
    public void pause() {
        UniLogUtils.d(TAG, "native-ijkplayer pause");
        videoView.pause();

    }

    /**
     * The value is passed to the view unchanged; the next progress tick reports the new position.
     */
    @UniJSMethod
    public void seekTo(int value) {
        UniLogUtils.d(TAG, "native-ijkplayer set position:" + value);
        videoView.seekTo(value);
    }


    /**
     * After this, controlHandler is null and no ticks run until reset makes a new handler; the
     * FIFO is closed before the view is released.
     */
    @UniJSMethod
    public void releasePlayer() {
        UniLogUtils.d(TAG, "native-ijkplayer releasePlayer");
        closeFifo();
        videoView.release(true);
        if (controlHandler != null) {
            controlHandler.removeMessages(MSG_UPDATE_SEEK);
            controlHandler = null;
        }
    }


    /**
     * Writes to each sink that is open. Both writes share one try, so an IOException from the FIFO
     * also skips the local-file write for that chunk.
     */
    private void feedOutputFileStreams(byte[] data, int streamType, int dataLen) {
        try {
            if (null != fifoOutputStream) {
                fifoOutputStream.write(data, streamType, dataLen);
            }

            if (null != fileOutputStream) {
                fileOutputStream.write(data, streamType, dataLen);
            }
        } catch (IOException e) {
            UniLogUtils.e(TAG, "写入文件流失败:" + e.getLocalizedMessage());
        }
    }


    /**
     * A leftover file at the path is deleted, then the native call creates the FIFO there. If that
     * call fails, both stream fields stay null, and feedOutputFileStreams drops chunks instead of
     * writing them.
     */
    private void openLocalFifo() {
        closeFifo();
        String parent = mUniSDKInstance.getContext().getApplicationInfo().dataDir;
        fifoFullPathName = parent + File.separator + "fifo_avi";
        File file = new File(fifoFullPathName);
        if (file.exists()) {
            file.delete();
        }
        //创建本地FIFO描述符
        if (!SyrerixJni.instance().openNativeAviFifo(fifoFullPathName)) {
            UniLogUtils.e(TAG, "创建AVI_FIFO失败");
            return;
        }
        File fifoFile = new File(fifoFullPathName);
        try {
            fifoInputStream = new FileInputStream(fifoFile);
            fifoOutputStream = new FileOutputStream(fifoFile);
        } catch (IOException e) {
            UniLogUtils.e(TAG, "打开流失败:" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns early unless both sides are set. Otherwise the finally block nulls both fields and
     * closes the native FIFO, even when a close throws.
     */
    private void closeFifo() {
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
            //销毁本地FIFO描述符
            SyrerixJni.instance().closeNativeAviFifo();
        }
    }

    /**
     * Closes any earlier recording first. The target is <external files dir>/<devId>.avi, and
     * FileOutputStream truncates any existing file of that name.
     */
    private void openLocalRecord(String devId) {
        if (fileOutputStream != null) {
            closeLocalRecord();
        }
        File file = new File(mUniSDKInstance.getContext().getExternalFilesDir(null), devId + AVI_FILE_SUFFIX);
        try {
            this.localFileName = file.getAbsolutePath();
            fileOutputStream = new FileOutputStream(file);
        } catch (IOException e) {
            UniLogUtils.e(TAG, "打开本地文件流失败:" + e.getLocalizedMessage());
        }
    }

    /**
     * Zeroes offset and total so the next recording counts from 0; the field is nulled even if
     * flush or close fails.
     */
    private void closeLocalRecord() {
        if (null == fileOutputStream) {
            return;
        }
        UniLogUtils.d(TAG, "释放本地文件存储输出流对象");
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            UniLogUtils.w(TAG, "释放本地AVI文件缓存输出流对象失败:" + e.getLocalizedMessage());
        } finally {
            fileOutputStream = null;
            localFileOffset = 0;
            localFileTotalSize = 0;
        }
    }

    /**
     * Checks only that the first 12 characters parse as integers: "123456780945" gives 12345678, 9
     * and 45 and passes. Values are not range-checked. A name shorter than 12 characters throws
     * IndexOutOfBoundsException and gives false; a null name is not caught.
     */
    private boolean checkFileName(String fileName) {
        try {
            String day = fileName.substring(0, 8);
            String h = fileName.substring(8, 10);
            String m = fileName.substring(10, 12);

            int d = Integer.parseInt(day);
            int hh = Integer.parseInt(h);
            int mm = Integer.parseInt(m);
            UniLogUtils.d(TAG, String.format(Locale.getDefault(), "d:%d h:%d m:%d", d, hh, mm));
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            UniLogUtils.e(TAG, "文件名不合法:" + fileName);
            return false;
        }
        return true;
    }

    /**
     * Looks at the same <devId>.avi path that openLocalRecord writes.
     */
    private boolean isFileExist(String devId) {
        File file = new File(mUniSDKInstance.getContext().getExternalFilesDir(null), devId + ".avi");
        return file.exists();
    }

    /**
     * True only when the file exists and its length equals totalSize exactly; the int is widened
     * to long for the comparison.
     */
    private boolean checkFileSize(String devId, int totalSize) {
        File file = new File(mUniSDKInstance.getContext().getExternalFilesDir(null), devId + ".avi");
        return file.exists() && (totalSize == file.length());
    }

    /**
     * Forwards what and extra to JavaScript as the onPlayerError global event.
     */
    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            UniLogUtils.d(TAG, "native-onError()-->what=" + what + ",extra=" + extra);
            JSONObject cbDat = new JSONObject();
            cbDat.put("what", what);
            cbDat.put("extra", extra);
            mUniSDKInstance.fireGlobalEventCallback("onPlayerError", cbDat);
            return false;
        }
    };

    /**
     * Forwards what and extra to JavaScript as the onPlayerInfo global event.
     */
    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            UniLogUtils.d(TAG, "native-onInfo()-->what=" + what + ",extra=" + extra);
            JSONObject cbDat = new JSONObject();
            cbDat.put("what", what);
            cbDat.put("extra", extra);
            mUniSDKInstance.fireGlobalEventCallback("onPlayerInfo", cbDat);
            return true;
        }
    };

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            UniLogUtils.d(TAG, "native-onPrepared()-->");
            mUniSDKInstance.fireGlobalEventCallback("onPlayerPrepared", null);
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            UniLogUtils.d(TAG, "native-onCompletion()-->播放完毕");
            mUniSDKInstance.fireGlobalEventCallback("onPlayerCompletion", null);
        }
    };

    /**
     * Reads position, duration and buffer percentage from the view and fires onPlayerSeek, with
     * the buffer percentage under the "percent" key.
     */
    private int updateProgress() {
        int currentPos = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        int percent = 0;
        // The guard avoids division by zero before the stream reports a duration: 1500 * 100 /
        // 6000 gives 25, while duration 0 leaves 0.
        if (duration > 0) {
            percent = currentPos * 100 / duration;
        }
        int bufferPercent = videoView.getBufferPercentage();
        JSONObject cbDat = new JSONObject();
        cbDat.put("position", currentPos);
        cbDat.put("percent", bufferPercent);
        cbDat.put("duration", duration);
        mUniSDKInstance.fireGlobalEventCallback("onPlayerSeek", cbDat);
        return currentPos;
    }

    /**
     * Does nothing when a file is already open, so the first name wins until closeAviRecordFile.
     * The path is params "path" + separator + fileName + ".avi", which needs params to be
     * non-null.
     */
    private void openAviRecordFile(String fileName) {
        if (null != aviFileOutputStream) {
            return;
        }
        String savePath = params.getString("path");
        String filePath = savePath + File.separator + fileName + AVI_FILE_SUFFIX;
        try {
            aviFileOutputStream = new FileOutputStream(filePath);
        } catch (IOException e) {
            UniLogUtils.e(TAG, "打开AVI录像文件异常: " + e.getLocalizedMessage());
        }
    }

    /**
     * The field is nulled even when flush or close throws, so a later openAviRecordFile can open a
     * new file.
     */
    private void closeAviRecordFile() {
        try {
            if (null != aviFileOutputStream) {
                aviFileOutputStream.flush();
                aviFileOutputStream.close();
            }
        } catch (IOException e) {
            UniLogUtils.e(TAG, e.getLocalizedMessage());
        } finally {
            aviFileOutputStream = null;
        }
    }


    /**
     * The thread and handler are built once, on first use. Each call queues one message, so writes
     * happen in call order on that thread. The array is handed over without a copy, so the caller
     * must not change it afterwards.
     */
    private void pushAviRecordData(byte[] data, int streamType, int dataLen) {
        if (null == aviRecordThread) {
            aviRecordThread = new HandlerThread("TestAviRecordThread");
            aviRecordThread.start();
        }
        if (null == aviRecordHandler) {
            aviRecordHandler = new AviRecordHandler(aviRecordThread.getLooper());
        }
        Message message = Message.obtain();
        message.arg1 = streamType;
        message.arg2 = dataLen;
        message.obj = data;
        aviRecordHandler.sendMessage(message);
    }


    /**
     * Each MSG_UPDATE_SEEK reports progress and queues the next one 1000 ms later; the chain stops
     * only when removeMessages clears it.
     */
    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SEEK:
                    updateProgress();
                    sendMessageDelayed(this.obtainMessage(MSG_UPDATE_SEEK), 1000);
                    break;
            }
        }
    }

    /**
     * Runs on aviRecordThread's looper and drops chunks while no AVI file is open.
     */
    private class AviRecordHandler extends Handler {

        public AviRecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int streamType = msg.arg1;
            int dataLen = msg.arg2;
            byte[] data = (byte[]) msg.obj;
            try {
                if (null != aviFileOutputStream) {
                    aviFileOutputStream.write(data, streamType, dataLen);
                }
            } catch (IOException e) {
                UniLogUtils.e(TAG, "AVI录制线程异常: " + e.getLocalizedMessage());
            }
        }
    }

}
