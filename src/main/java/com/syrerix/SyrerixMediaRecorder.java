/*
 * Turns start, frame and stop calls from any thread into Messages handled in order on one
 * HandlerThread, which drives the SyrerixJni muxing methods. startRecord builds the thread and
 * handler if needed and queues a START carrying the parameters. Frames are queued only while the
 * recording flag is set. stopRecord queues a STOP, which closes the muxer, discards whatever is
 * still queued and quits the looper. It also drops its references, so the next start builds a
 * fresh thread. The first video frame of each recording is kept as a Base64 thumbnail, and the
 * file name is a local timestamp.
 */
package com.syrerix;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Muxes MJPEG video frames and G.711 audio frames into an MP4 file on a background thread.
 */
public class SyrerixMediaRecorder {

    private static final String TAG = "Syrerix";

    private static final String FILE_SUFFIX_AVI = ".avi";
    private static final String FILE_SUFFIX_MP4 = ".mp4";

    /**
     * Gives a 14-digit name running from year down to second, so two starts within the same second
     * produce the same name.
     */
    private static final String FMT_DATE_TIME = "yyyyMMddHHmmss";

    /**
     * Message codes sent to RecorderThreadHandler; each one selects a single branch of its switch.
     */
    private static final int MSG_RECORDER_AUDIO = 0;
    private static final int MSG_RECORDER_VIDEO = 1;
    private static final int MSG_RECORDER_START = 2;
    private static final int MSG_RECORDER_STOP = 3;

    private static final int TEST_RECORD_TYPE_AVI = 0;
    private static final int TEST_RECORD_TYPE_FFMPEG_MP4 = 1;
    private static final int TEST_RECORD_TYPE_MP4_V2 = 2;
    private static final int TEST_RECORD_TYPE = TEST_RECORD_TYPE_FFMPEG_MP4;

    private static SyrerixMediaRecorder mInstance = null;

    /**
     * True from a successful startRecord until stopRecord; it makes a repeated start or stop a
     * no-op and gates the frame methods.
     */
    private boolean recording;

    /**
     * Reset by each startRecord and set by the first recordVideoData call after it.
     */
    private boolean thumbnail;

    /**
     * Not cleared by startRecord, so if a recording's first video frame is null, the previous
     * recording's thumbnail is still returned.
     */
    private String thumbnailBase64;

    private String fileName;

    private String fileExtension;

    private HandlerThread recorderThread;

    private RecorderThreadHandler recorderThreadHandler;

    public static SyrerixMediaRecorder instance() {
        if (mInstance == null) {
            synchronized (SyrerixMediaRecorder.class) {
                if (mInstance == null) {
                    mInstance = new SyrerixMediaRecorder();
                }
            }
        }
        return mInstance;
    }

    private SyrerixMediaRecorder() {

    }

    /**
     * Carries the start parameters to the recorder thread in message.obj, so openMuxing runs on
     * that thread and not on the caller's.
     */
    private static class RecorderAVInfo {
        public String path;
        public String fileFullPathName;
        public double fps;
        public double sampleRate;
        public int bits;
        public int channel;
        public int frameCount;
        public int width;
        public int height;
    }

    public synchronized void startRecord(final String path,
                                         final int channel,
                                         final int sampleRate,
                                         final int bits,
                                         final int frameCount,
                                         final int width,
                                         final int height,
                                         final int fps) {

        // A second start while recording is ignored, and the first file's parameters stay in
        // effect.
        if (recording) {
            return;
        }

        thumbnail = false;

        fileName = new SimpleDateFormat(FMT_DATE_TIME, Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        fileExtension = FILE_SUFFIX_MP4;
        // Holds only the name and extension; the directory travels separately in path.
        final String fileFullPathName = fileName + fileExtension;

        // A thread exists here only on the first start or when one was never cleared; stopRecord
        // sets it to null, so every start after a stop gets a new thread.
        if (recorderThread == null) {
            recorderThread = new HandlerThread("MediaRecorderThread");
            recorderThread.start();
        }

        if (recorderThreadHandler == null) {
            // HandlerThread.getLooper waits until the new thread has prepared its looper, so the
            // handler is never built on a null looper.
            recorderThreadHandler = new RecorderThreadHandler(recorderThread.getLooper());
        }

        RecorderAVInfo recorderAVInfo = new RecorderAVInfo();
        recorderAVInfo.path = path;
        recorderAVInfo.fileFullPathName = fileFullPathName;
        // The int sampleRate and fps are widened to double, which is the type openMuxing takes.
        recorderAVInfo.sampleRate = sampleRate;
        recorderAVInfo.bits = bits;
        recorderAVInfo.channel = channel;
        recorderAVInfo.frameCount = frameCount;
        recorderAVInfo.width = width;
        recorderAVInfo.height = height;
        recorderAVInfo.fps = fps;
        Message message = Message.obtain();
        message.what = MSG_RECORDER_START;
        message.obj = recorderAVInfo;
        recorderThreadHandler.sendMessage(message);

        // Set only after START is queued, so any frame accepted afterwards lands behind START on
        // the same queue; frames arriving before this point are dropped.
        recording = true;

    }

    public synchronized void stopRecord() {
        if (!recording) {
            return;
        }
        // STOP is queued behind frames already posted, so those frames reach the muxer before
        // closeMuxing. Nulling the fields makes later frame calls find no handler.
        if (recorderThreadHandler != null) {
            Message message = Message.obtain();
            message.what = MSG_RECORDER_STOP;
            recorderThreadHandler.sendMessage(message);
            recorderThreadHandler = null;
            recorderThread = null;
        }

        recording = false;
    }

    private class RecorderThreadHandler extends Handler {

        public RecorderThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_RECORDER_AUDIO: {
                    byte[] audio = (byte[]) msg.obj;
                    SyrerixJni.instance().recordMuxingG711Frame(audio);
                }
                break;
                case MSG_RECORDER_VIDEO: {
                    byte[] video = (byte[]) msg.obj;
                    SyrerixJni.instance().recordMuxingMjpegFrame(video);
                }
                break;
                case MSG_RECORDER_START: {
                    RecorderAVInfo recorderAVInfo = (RecorderAVInfo) msg.obj;
                    SyrerixJni.instance().openMuxing(recorderAVInfo.path,
                            recorderAVInfo.fileFullPathName,
                            recorderAVInfo.sampleRate,
                            recorderAVInfo.bits,
                            recorderAVInfo.channel,
                            recorderAVInfo.frameCount,
                            recorderAVInfo.width,
                            recorderAVInfo.height,
                            recorderAVInfo.fps);
                }
                break;
                case MSG_RECORDER_STOP: {
                    // Close first, then drop messages queued after STOP, then let the looper end
                    // the thread once it is idle.
                    SyrerixJni.instance().closeMuxing();
                    removeCallbacksAndMessages(null);
                    getLooper().quitSafely();
                }
                break;
                default:
                    break;
            }
        }
    }

    public void recordAudioData(byte[] audio) {
        if (!recording) {
            return;
        }

        // Read into a local so that a concurrent stopRecord nulling the field cannot cause a null
        // dereference between the check and sendMessage.
        RecorderThreadHandler handler = recorderThreadHandler;
        if (handler != null) {
            Message message = Message.obtain();
            message.what = MSG_RECORDER_AUDIO;
            // The caller's array itself is queued, not a copy, so the recorder thread reads it
            // later.
            message.obj = audio;
            handler.sendMessage(message);
        }
    }

    public void recordVideoData(byte[] video) {
        if (!recording) {
            return;
        }

        // The first frame of a recording is kept as its thumbnail.
        if (!thumbnail) {
            // A null first frame leaves the old thumbnail in place but still counts as the
            // thumbnail, so later frames are not used.
            if (video != null) {
                // Base64.DEFAULT wraps the output with line breaks.
                thumbnailBase64 = Base64.encodeToString(video, Base64.DEFAULT);
            }
            thumbnail = true;
        }

        RecorderThreadHandler handler = recorderThreadHandler;
        if (handler != null) {
            Message message = Message.obtain();
            message.what = MSG_RECORDER_VIDEO;
            message.obj = video;
            handler.sendMessage(message);
        }
    }

    /**
     * These values come from the last start and remain readable after stopRecord.
     */
    public String getThumbnailBase64() {
        return thumbnailBase64;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

}
