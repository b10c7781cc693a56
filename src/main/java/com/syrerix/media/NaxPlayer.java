/*
 * Singleton bridge between an RTC engine and a native media library. Video packets and PCM or
 * G711A audio from the engine are queued onto one single-thread executor, so native decoder opens,
 * pushes and closes run in submission order. Decoded frames come back through the jniCallback
 * methods, land in one shared NaxVideoFrame, and may be upscaled on a second executor.
 * openAudioGraph must run before startRecord. It builds an AudioRecord with effects and an
 * AudioTrack on the recorder's session. startRecord then starts a producer thread that fills
 * recordBuf and a consumer thread that sends 1280-byte chunks. Muxing, transcoding and AVI file
 * writing share the same native handle or instance.
 */
package com.syrerix.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.syrerix.audio.G711Codec;
import com.syrerix.rtc.ISyrerixAudioData;
import com.syrerix.rtc.ISyrerixVideoData;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.video.NaxVideoFrame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements both engine data interfaces, so the RTC engine can hand video packets and audio to
 * the singleton directly.
 */
public class NaxPlayer implements ISyrerixVideoData, ISyrerixAudioData {
    private static final String TAG = "NaxPlayer";
    /**
     * The lock and the volatile flag form a double-checked load, so the library is loaded once
     * even when preloadAsync and getInstance race.
     */
    private static final Object NATIVE_LOAD_LOCK = new Object();
    private static volatile boolean nativeLoaded = false;

    /**
     * Plain holder filled by the caller and read by openAudioGraph. Channels must be 1 or 2 and
     * bits 8 or 16 on each enabled side, otherwise setup stops early. The record type selects
     * G711A (1002) or PCM (1000) sending in the pull thread.
     */
    public static class NaxAudioParams {
        public int audioPlayType;
        public int audioPlaySampleRate;
        public int audioPlayBits;
        public int audioPlayChannel;
        public int audioPlayFrames;
        public boolean audioPlayEnable;
        public int audioRecordType;
        public int audioRecordSampleRate;
        public int audioRecordBits;
        public int audioRecordChannel;
        public int audioRecordFrames;
        public boolean audioRecordEnable;
    }

    /**
     * Holder idiom: the JVM initialises this class on the first getInstance, which makes
     * construction lazy and single.
     */
    private static class NaxPlayerHolder {
        static NaxPlayer instance = new NaxPlayer();
    }

    public static final int NAX_MEDIA_TYPE_VIDEO = 0;
    public static final int NAX_MEDIA_TYPE_AUDIO = 1;

    public interface INaxVideoFrameCallback {
        void onVideoFrame(int width, int height, byte[] data);
    }

    public interface INaxPlayerMediaFileDownloadCallback {
        void onDownloadProgress(String fileName, int current, int total);
    }

    /**
     * Native player pointer from nativeInitialize, passed to every decoder and mux call; 0 means
     * not created.
     */
    private long handle = 0;
    private String nativeLibPath;
    private boolean libOpen = false;
    /**
     * Tells nativeAiSrData to reload its model. It starts true and is cleared after the first
     * successful result of the current generation.
     */
    private boolean reLoad = true;
    /**
     * Bumped whenever frame size or model settings change, so an older queued task cannot clear
     * reLoad for the newer settings.
     */
    private int srGeneration = 0;
    /**
     * The four local* fields hold the settings of the last processed super-resolution frame and
     * are compared against each incoming frame.
     */
    public int localModelType;
    public int localStreamType;
    public int localW;
    public int localH;
    public int modelType = 8;
    public int streamType = 0;
    /**
     * Single thread, so super-resolution tasks run one at a time in frame arrival order.
     */
    private final ExecutorService srExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set through setShotIsBig; the value 1440 makes takeVideoFrameShot upscale to 2560x1440.
     */
    private int virtualInfo = 0;

    private native long nativeInitialize();

    private native void nativeRelease(long ptr);

    public native boolean nativeOpenFiFo(String hevc);

    public native void nativeCloseFiFo();

    private native void nativeStartMux(long handle, String mp4, String hevc, long fps, double aspectRatio, int width, int height, int fpsint, int videoFormat, int bit_rate, double zoom, boolean enableAudio);

    private native int nativeStartTranscoding(String hevc, String outputPath);

    private native int nativeStartTranscodingGl(String hevc, String outputPath, int videoFormat);

    private native void nativeStopMux(long handle);

    private native void nativeOpenVideoDecoder(long handle, int width, int height, int videoStyle, double zoom);

    private native void nativeCloseVideoDecoder(long handle);

    private native void nativeOpenAudioDecoder(long handle, int type, int sampleRate, int bits, int channel);

    private native void nativeCloseAudioDecoder(long handle);

    private native void nativePushPacketData(long handle, byte[] data, int mediaType);

    private native void deleteSoundTouchInstance(long stHandle);

    private native void pushSoundTouchData(long stHandle, byte[] data);

    private native byte[] pullSoundTouchData(long stHandle);

    private native long newSoundTouchInstance(int sampleRate, int channels, float v, double tempo, double pitchSemiTones);

    private native boolean nativeAiSr(int width, int height, int modelType, int streamType, String modelPath, String libPath);

    private native byte[] nativeAiSrData(int width, int height, byte[] data, int modelType, int streamType, String modelPath, String libPath, boolean reLoad);

    private NaxAudioParams audioParams;

    private String fileName;
    private int localFileTotalSize;
    private int localFileOffset;
    private FileOutputStream aviFileOutputStream;
    private final static int SAMPLE_RATE = 8000;
    /**
     * Chunk size for each microphone read and each sent packet. At 8000 Hz 16-bit mono, 1280 bytes
     * is 640 samples, i.e. 80 ms.
     */
    private final static int SAMPLE_BUF_SIZE = 1280;
    private final static int db = 8;
    /**
     * Clamp bounds for amplifyPCMData: 0x7F00 is 32512, and (short) 0x8100 is -32512.
     */
    private final short SHORT_MAX = 0x7F00;
    private final short SHORT_MIN = (short) 0x8100;

    /**
     * One callback per Integer key; a second add with the same key replaces the first.
     */
    private final Map<Integer, INaxVideoFrameCallback> jniMjpegCallbacks;
    /**
     * Written by the RecordPullThread constructor and by destroyRecordPullThread, and read by the
     * pull loop, hence volatile.
     */
    private volatile boolean recordPullFlag;
    private RecordPullThread recordPullThread;
    private String devid;
    /**
     * The library must be loaded before nativeInitialize can bind, so ensureNativeLoaded runs
     * first. The 1 MiB record buffer holds about 819 chunks of 1280 bytes.
     */
    private NaxPlayer() {
        recordBuf = ByteBuffer.allocate(1048576);
        jniMjpegCallbacks = new HashMap<>();
        ensureNativeLoaded();
        if (0 == handle) {
            handle = nativeInitialize();
        }
        playerTaskExecutor = Executors.newSingleThreadExecutor();
    }

    private static void ensureNativeLoaded() {
        if (nativeLoaded) {
            return;
        }
        synchronized (NATIVE_LOAD_LOCK) {
            if (!nativeLoaded) {
                long start = System.currentTimeMillis();
                System.loadLibrary("naxplayer");
                nativeLoaded = true;
                Log.i(TAG, "loadLibrary(naxplayer) costMs=" + (System.currentTimeMillis() - start));
            }
        }
    }

    public static NaxPlayer getInstance() {
        return NaxPlayerHolder.instance;
    }

    /**
     * Loads the library and builds the singleton on a daemon thread, so a later getInstance finds
     * it ready. Failures are only logged, and the next getInstance retries the load itself.
     */
    public static void preloadAsync() {
        Thread preloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ensureNativeLoaded();
                    getInstance();
                } catch (Throwable t) {
                    Log.e(TAG, "preload native failed", t);
                }
            }
        }, "NaxPlayer-Preload");
        preloadThread.setDaemon(true);
        preloadThread.start();
    }

    /**
     * libOpen turns on the super-resolution branch of jniCallbackVideoFrameData. The path is
     * concatenated directly with the model file name, so it has to end with a separator for the
     * model to be found inside that directory.
     */
    public void setNativeLibPath(String nativeLibPath, boolean libOpen, int modelType, int streamType) {
        this.nativeLibPath = nativeLibPath;
        this.libOpen = libOpen;
        this.modelType = modelType;
        this.streamType = streamType;
    }

    @Override
    protected void finalize() throws Throwable {
        // The executor is shut down before the native handle is freed, and the handle is zeroed so
        // a second release cannot happen.
        playerTaskExecutor.shutdown();

        if (0 != handle) {
            nativeRelease(handle);
            handle = 0;
        }
        super.finalize();
    }

    public void startMux(String mp4, String hevc, long fps, double aspectRatio, int width, int height, int fpsint, int videoFormat, int bit_rate, double audioRate, boolean enableAudio) {
        nativeStartMux(handle, mp4, hevc, fps, aspectRatio, width, height, fpsint, videoFormat, bit_rate, audioRate, enableAudio);
    }

    /**
     * Always uses the GL transcoding entry point and returns its native status code unchanged.
     */
    public int startTranscoding(String hevc, String outputPath, int videoFormat) {
        return nativeStartTranscodingGl(hevc, outputPath, videoFormat);
    }

    public void stopMux() {
        nativeStopMux(handle);
    }

    private final ExecutorService playerTaskExecutor;
    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    private boolean pitchSemiTone;
    private long stHandle = 0;
    private int iSampleFormat;
    private int iChannelMode;
    private int oSampleFormat;
    private int oChannelMode;
    private final ByteBuffer recordBuf;

    /**
     * Queued on playerTaskExecutor so it is ordered with pushPacketData. fps is passed as the
     * native videoStyle argument and angle as zoom.
     */
    public void openVideoDecoder(int width, int height, int fps, double angle) {
        playerTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                nativeOpenVideoDecoder(handle, width, height, fps, angle);
            }
        });
    }

    public void closeVideoDecoder() {
        playerTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                nativeCloseVideoDecoder(handle);
            }
        });
    }

    public void openAudioDecoder(int type, int sampleRate, int bits, int ch) {
        playerTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                nativeOpenAudioDecoder(handle, type, sampleRate, bits, ch);
            }
        });
    }

    public void closeAudioDecoder() {
        playerTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                nativeCloseAudioDecoder(handle);
            }
        });
    }

    /**
     * Asynchronous. The task keeps the caller's array itself, so changing it before the task runs
     * changes what is pushed.
     */
    public void pushPacketData(byte[] data, int mediaType) {
        playerTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                nativePushPacketData(handle, data, mediaType);
            }
        });
    }

    /**
     * Encodes the latest shared frame as JPEG at quality 100, or returns null when no frame
     * exists. copyPixelsFromBuffer reads data as ARGB_8888, so it needs at least width*height*4
     * bytes; a shorter array throws, which is caught and gives null.
     */
    public byte[] takeVideoFrameShot() {
        byte[] jpegsData = null;
        if (this.videoFrame.data == null || this.videoFrame.width == 0 || this.videoFrame.height == 0) {
            return null;
        }
        Bitmap videoFrameBitmap = null;
        Bitmap zoomedBitmap = null;
        ByteArrayOutputStream shotThumbBo = null;
        try {
            videoFrameBitmap = Bitmap.createBitmap(videoFrame.width, videoFrame.height, Bitmap.Config.ARGB_8888);
            ByteBuffer yuvBuf = ByteBuffer.wrap(videoFrame.data);
            videoFrameBitmap.copyPixelsFromBuffer(yuvBuf);

            shotThumbBo = new ByteArrayOutputStream();
            videoFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, shotThumbBo);

            // Because && binds tighter than ||, this means (devid starts with "28") or virtualInfo
            // == 1440. The JPEG is decoded, stretched to exactly 2560x1440 regardless of aspect
            // ratio, and re-encoded.
            if (null != devid && devid.startsWith("28") || virtualInfo == 1440) {
                byte[] bytes = shotThumbBo.toByteArray();
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (null != decodedBitmap) {
                    int bigWidth = 2560;
                    int bigHeight = 1440;
                    zoomedBitmap = Bitmap.createScaledBitmap(decodedBitmap, bigWidth, bigHeight, true);
                    decodedBitmap.recycle();
                    shotThumbBo.reset();
                    int compress = 100;
                    zoomedBitmap.compress(Bitmap.CompressFormat.JPEG, compress, shotThumbBo);
                }
            }
            // If decoding returned null, the stream still holds the first JPEG, which is returned.
            jpegsData = shotThumbBo.toByteArray();
        } catch (Exception e) {
            // 截图失败时返回 null
            jpegsData = null;
        } finally {
            // Bitmaps are recycled on every path so native pixel memory is freed even after an
            // exception.
            if (videoFrameBitmap != null && !videoFrameBitmap.isRecycled()) {
                videoFrameBitmap.recycle();
            }
            if (zoomedBitmap != null && !zoomedBitmap.isRecycled()) {
                zoomedBitmap.recycle();
            }
            if (null != shotThumbBo) {
                try {
                    shotThumbBo.close();
                } catch (IOException e) {
                    Log.w(TAG, "压缩截图失败");
                }
            }
        }

        return jpegsData;
    }

    public void addMjpegFrameCallback(Integer codec, INaxVideoFrameCallback callback) {
        jniMjpegCallbacks.put(codec, callback);
    }

    public void removeMjpegFrameCallback(Integer codec, INaxVideoFrameCallback callback) {
        // Two-argument remove drops the entry only if the key still maps to this same callback, so
        // a replaced callback cannot remove its successor.
        jniMjpegCallbacks.remove(codec, callback);
    }

    /**
     * Shared output frame. It is written by jniCallbackVideoFrameData or the super-resolution
     * task, and read by getVideoFrame and takeVideoFrameShot.
     */
    private final NaxVideoFrame videoFrame = new NaxVideoFrame();

    /**
     * 获取视频帧
     */
    public NaxVideoFrame getVideoFrame() {
        return videoFrame;
    }

    private boolean recording = false;
    /**
     * Gate for doPcmData: while false, incoming audio is replaced by silence before decoding.
     */
    private boolean playing = false;

    /**
     * With super-resolution enabled on an arm64-v8a device, the frame is upscaled asynchronously
     * and registered callbacks are not called. Otherwise the frame is stored and every callback
     * gets it on the calling thread. A 640x360 input that succeeds is stored as 1920x1080.
     */
    public void jniCallbackVideoFrameData(final int width, final int height, final byte[] data) {

        // ABI arm64-v8a、check which ABI support.
        boolean isNxSr = false;
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis) {
            if ("arm64-v8a".equals(abi)) {
                isNxSr = true;
                break;
            }
        }

        if (libOpen && isNxSr) {

            Log.e("------------", "超分开启");

            // Any change in size, model type or stream type forces a model reload and starts a new
            // generation.
            if (localW != width || localH != height || modelType != localModelType || streamType != localStreamType) {
                reLoad = true;
                srGeneration++;
                localModelType = modelType;
                localStreamType = streamType;
                localW = width;
                localH = height;
            }

            // Captured per task, so the task can later tell whether settings changed after it was
            // queued.
            final int generation = srGeneration;
            srExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // modelType, streamType and reLoad are read when the task runs, not when
                        // it was queued.
                        byte[] result = nativeAiSrData(width, height, data, modelType, streamType, nativeLibPath + "qiangui_v1_801.enc", nativeLibPath, reLoad);
                        // A null result falls back to the unscaled frame, so getVideoFrame still
                        // has current data.
                        if (result == null) {

                            videoFrame.width = width;
                            videoFrame.height = height;
                            videoFrame.data = data;

                            Log.e("------------", "超分开启失败");
                        } else {
                            // Only a task from the current generation may clear reLoad; an older
                            // one leaves it set for the new settings.
                            if (generation == srGeneration) reLoad = false;
                            videoFrame.width = width * 3;
                            videoFrame.height = height * 3;
                            videoFrame.data = result;
                        }
                    } catch (Exception e) {

                        videoFrame.width = width;
                        videoFrame.height = height;
                        videoFrame.data = data;
                    }

                }
            });
        } else {

            videoFrame.width = width;
            videoFrame.height = height;
            videoFrame.data = data;

            for (Map.Entry<Integer, INaxVideoFrameCallback> cb : jniMjpegCallbacks.entrySet()) {
                INaxVideoFrameCallback cc = cb.getValue();
                if (cc != null) {
                    cc.onVideoFrame(width, height, data);
                }
            }
        }

    }

    public void jniCallbackAudioFrameData(byte[] data) {
        // Audio is dropped until openAudioGraph stores parameters and after closeAudioGraph clears
        // them.
        if (null == audioParams) return;
        if (null == data || data.length == 0) return;
        playWithData(data, 0, data.length);
    }

    @Override
    public void onMjpegPacket(String devId, byte[] data) {
        // devId is ignored; the packet is queued as video for the native decoder.
        pushPacketData(data, NAX_MEDIA_TYPE_VIDEO);
    }

    @Override
    public void onAudioPcm(String devId, byte[] data) {
        doPcmData(data);
    }

    @Override
    public void onAudioG711(String devId, byte[] data) {
        // A-law input is decoded to PCM, then follows the same silence-gated path as onAudioPcm.
        byte[] pcmDecodeData = G711Codec.G711aDecoder(data, 0, data.length);
        doPcmData(pcmDecodeData);
    }

    /**
     * Expects openAudioGraph to have set audioParams, iChannelMode and iSampleFormat. Without
     * RECORD_AUDIO permission it returns and audioRecord stays null, so a later RecordPushThread
     * exits at once. getMinBufferSize can return a negative error code; Math.max then yields 1280.
     */
    public void createRecorder(Context context) {

        //1、检查权限
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)) {
            //权限不足
            return;
        }
        //0、初始化变声器
        openSoundTouchHandle();

        //2、创建AudioRecorder实例
        int bufferSize = AudioRecord.getMinBufferSize(audioParams.audioRecordSampleRate, iChannelMode, iSampleFormat);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION
                , audioParams.audioRecordSampleRate, iChannelMode
                , iSampleFormat, Math.max(bufferSize, SAMPLE_BUF_SIZE));

        // The recorder session is reused for the noise and echo effects and for the AudioTrack
        // built later in createPlayer.
        sessionId = audioRecord.getAudioSessionId();
        //3、初始化音频设备对象
        init3A();
        recordBuf.clear();

        // Creating the recorder does not start capture; startRecord has to be called to launch the
        // threads.
        recording = false;
    }

    /**
     * Threads are stopped before release, so no thread is reading an AudioRecord that has been
     * freed. Stopping the push thread also stops the recorder so a blocked read returns.
     */
    public void destroyRecorder() {
        //1、销毁拉取线程和推送线程
        destroyRecordPullThread();
        destroyRecordPushThread();

        //2、释放AudioRecord实例
        if (null != audioRecord) {
            audioRecord.release();
            audioRecord = null;
        }
        if (null != noiseSuppressor) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
        if (null != acousticEchoCanceler) {
            acousticEchoCanceler.release();
            acousticEchoCanceler = null;
        }
        //3、关闭变声器
        closeSoundTouchHandle();

        recordBuf.clear();
    }

    /**
     * Runs on playerTaskExecutor after previously queued decoder work. With both sides disabled it
     * returns before storing parameters, so earlier ones stay. An unsupported record format
     * returns before the player is built.
     */
    public void openAudioGraph(Context context, String devid, NaxAudioParams audioParams) {
        playerTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                pitchSemiTone = false;
                // Pitch shifting is reset on every open and must be re-enabled with
                // setPitchSemiTones.
                if (!audioParams.audioRecordEnable && !audioParams.audioPlayEnable) return;

                //1、设置音频属性
                NaxPlayer.this.audioParams = audioParams;
                NaxPlayer.this.devid = devid;
                //2、创建录音实例
                if (audioParams.audioRecordEnable) {
                    if (1 == audioParams.audioRecordChannel) {
                        iChannelMode = AudioFormat.CHANNEL_IN_MONO;
                    } else if (2 == audioParams.audioRecordChannel) {
                        iChannelMode = AudioFormat.CHANNEL_IN_STEREO;
                    } else {
                        Log.w(TAG, "未知的音频输入通道数:" + audioParams.audioRecordChannel);
                        return;
                    }
                    if (8 == audioParams.audioRecordBits) {
                        iSampleFormat = AudioFormat.ENCODING_PCM_8BIT;
                    } else if (16 == audioParams.audioRecordBits) {
                        iSampleFormat = AudioFormat.ENCODING_PCM_16BIT;
                    } else {
                        Log.w(TAG, "未知的音频输入样本数据位:" + audioParams.audioRecordBits);
                        return;
                    }
                    createRecorder(context);
                }
                //3、创建播放实例
                if (audioParams.audioPlayEnable) {
                    if (1 == audioParams.audioPlayChannel) {
                        oChannelMode = AudioFormat.CHANNEL_OUT_MONO;
                    } else if (2 == audioParams.audioPlayChannel) {
                        oChannelMode = AudioFormat.CHANNEL_OUT_STEREO;
                    } else {
                        Log.w(TAG, "未知的音频输出通道数:" + audioParams.audioPlayChannel);
                        return;
                    }
                    if (8 == audioParams.audioPlayBits) {
                        oSampleFormat = AudioFormat.ENCODING_PCM_8BIT;
                    } else if (16 == audioParams.audioPlayBits) {
                        oSampleFormat = AudioFormat.ENCODING_PCM_16BIT;
                    } else {
                        Log.w(TAG, "未知的音频输出样本数据位:" + audioParams.audioPlayBits);

                        return;
                    }
                    // createPlayer submits openAudioDecoder from inside this task, so the decoder
                    // opens after this task finishes.
                    createPlayer(devid);

                }
            }
        });

    }

    /**
     * Tears down recording first, then playback. Clearing audioParams makes
     * jniCallbackAudioFrameData drop data. The decoder close from deletePlayer is queued behind
     * this task.
     */
    public void closeAudioGraph() {
        playerTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                destroyRecorder();
                deletePlayer();
                pitchSemiTone = false;
                audioParams = null;
            }
        });
    }

    private RecordPushThread recordPushThread;
    private volatile boolean recordPushFlag;

    /**
     * The recording flag blocks a second start. The push thread starts before the pull thread, and
     * devid addresses the packets sent by the pull thread.
     */
    public void startRecord(String devid) {
        if (recording) return;
        recordBuf.clear();
        //6、创建推送线程
        createRecordPushThread();
        //7、创建拉取线程
        createRecordPullThread(devid);

        recording = true;
    }

    public void stopRecord() {
        if (!recording) return;
        //6、销毁推送线程
        destroyRecordPullThread();
        destroyRecordPushThread();

        recordBuf.clear();
        recording = false;
    }

    private void createRecordPushThread() {
        if (null != recordPushThread) return;
        //开辟录音推送线程
        // Set before the thread starts, so a destroyRecordPushThread right after this ends the loop.
        recordPushFlag = true;
        recordPushThread = new RecordPushThread();
        recordPushThread.start();
    }

    /**
     * Clears the loop flag and stops the recorder so read returns. It waits 500 ms, then
     * interrupts and waits 200 ms more. The reference is cleared even if the thread is still
     * alive.
     */
    private void destroyRecordPushThread() {
        recordPushFlag = false;
        if (null == recordPushThread) return;
        try {
            if (null != audioRecord && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                // 先停止录音，这会使 read() 立即返回错误
                audioRecord.stop();
            }

            recordPushThread.join(500);
            if (recordPushThread.isAlive()) {
                recordPushThread.interrupt();
                recordPushThread.join(200);
            }
        } catch (Exception e) {
            Log.e(TAG, "录音数据缓冲线程退出失败:" + e.getLocalizedMessage());
            // Re-asserts the caller's interrupt status, which join clears when it throws
            // InterruptedException.
            Thread.currentThread().interrupt();
        } finally {
            recordPushThread = null;
        }
    }

    /**
     * Producer that reads 1280-byte chunks, optionally pitch-shifts them through SoundTouch, and
     * appends them to recordBuf under its lock. A chunk is appended only if len is strictly less
     * than the remaining space, so a chunk that would fill the buffer exactly is dropped too.
     */
    private class RecordPushThread extends Thread {
        @Override
        public void run() {
            if (null == audioRecord) {
                Log.w(TAG, "录音线程中录音器未创建");
                return;
            }
            try {
                audioRecord.startRecording();
                while (recordPushFlag && null != audioRecord && !Thread.currentThread().isInterrupted()) {
                    if (AudioRecord.RECORDSTATE_RECORDING != audioRecord.getRecordingState()) {
                        Log.w(TAG, "录音线程中录音器未在录音状态");
                        continue;
                    }

                    byte[] buffer = new byte[SAMPLE_BUF_SIZE];
                    int read;

                    try {
                        // Blocks until data arrives or the recorder is stopped.
                        read = audioRecord.read(buffer, 0, SAMPLE_BUF_SIZE);
                    } catch (IllegalStateException e) {
                        Log.w(TAG, "录音器状态异常，退出线程", e);
                        break;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        Log.w(TAG, "录音线程被中断，退出");
                        break;
                    }
                    // Negative return values are error codes; the chunk is skipped and the loop
                    // tries again.
                    if (read < 0) {
                        continue;
                    }

                    int len = read;
                    if (pitchSemiTone) {
                        // The whole 1280-byte array is pushed whatever read returned, and len
                        // becomes the length of the native output. A null result gives 0, which is
                        // logged and skipped below.
                        pushSoundTouchData(stHandle, buffer);
                        buffer = pullSoundTouchData(stHandle);
                        len = buffer != null ? buffer.length : 0;
                    }
                    // The same lock guards the pull thread's flip/compact, so the buffer position
                    // never changes mid-copy.
                    synchronized (recordBuf) {
                        if (0 == len) {
                            Log.v(TAG, "audio record data length 0");
                        } else if (len < recordBuf.remaining()) {
                            recordBuf.put(buffer, 0, len);
                        } else {
                            Log.w(TAG, "录音缓冲剩余空间不足");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "录音线程异常退出", e);
            } finally {
                if (null != audioRecord && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            }
        }
    }

    /**
     * Registers this object for devid's audio, so onAudioPcm and onAudioG711 start arriving, and
     * queues the decoder open. An existing AudioTrack is kept. If getMinBufferSize reports an
     * error, no track is built and playWithData drops all audio. The track gets four times the
     * minimum buffer.
     */
    private void createPlayer(String devid) {

        //1、配置服务器推送回调
        SyrerixRtcEngine.instance().setAudioPacketListener(devid, this);
        //2、创建解码器
        openAudioDecoder(audioParams.audioPlayType
                , audioParams.audioPlaySampleRate
                , audioParams.audioPlayBits
                , audioParams.audioPlayChannel);

        Log.d(TAG, "创建音频解码器");

        //3、创建播放器
        if (null != audioTrack) return;

        // Playback starts gated, so received audio is silence until startPlay.
        playing = false;
        int minBufferSize = AudioTrack.getMinBufferSize(audioParams.audioPlaySampleRate, oChannelMode, oSampleFormat);
        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR) {
        } else {

            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(audioParams.audioPlaySampleRate)
                            .setEncoding(oSampleFormat)
                            .setChannelMask(oChannelMode)
                            .build())
                    .setBufferSizeInBytes(4 * minBufferSize)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setSessionId(sessionId)
                    .build();

            // 播放器默认可播放
            audioTrack.play();
        }
    }

    private void deletePlayer() {
        if (null != audioTrack) {
            //1、停止播放
            audioTrack.flush();
            audioTrack.stop();
            //2、销毁播放器
            audioTrack.release();
            audioTrack = null;
        }
        //3、关闭解码器
        closeAudioDecoder();

        Log.e(TAG, "释放音频解码器");
    }

    public void startPlay() {
        // Only affects doPcmData; the AudioTrack keeps running and is fed silence while this is
        // false.
        playing = true;
    }

    public void stopPlay() {
        playing = false;
    }

    /**
     * Every buffer passes through deReverb at strength 0.5 before writing; 16 bits is assumed when
     * parameters are gone. A negative write result is an AudioTrack error code.
     */
    private void playWithData(byte[] data, int offset, int size) {
        if (null == audioTrack) {
            //audioTrack还未正确初始化
            Log.d(TAG, "audio AudioTrack instance null");
            return;
        }

        //降噪
        data = deReverb(data, audioParams == null ? 16 : audioParams.audioPlayBits, 0.5f);

        int ret = audioTrack.write(data, offset, size);
        if (ret < 0) {
            Log.w(TAG, "AudioTrack未正确初始化");
        }
    }

    private void createRecordPullThread(String devid) {
        if (null != recordPullThread) return;
        recordPullThread = new RecordPullThread(devid);
        recordPullThread.start();
    }

    /**
     * Waits up to 500 ms without interrupting; the reference is cleared even if the thread has not
     * ended.
     */
    private void destroyRecordPullThread() {
        recordPullFlag = false;
        if (null == recordPullThread) return;
        try {
            recordPullThread.join(500);
        } catch (Exception e) {
            Log.e(TAG, "录音数据拉取线程退出失败:" + e.getLocalizedMessage());
        } finally {
            recordPullThread = null;
        }
    }

    /**
     * Consumer thread. The constructor raises recordPullFlag, so the flag is set before start. The
     * loop ends when the flag drops, when parameters are missing, or on an unknown record type.
     */
    private class RecordPullThread extends Thread {
        final String devid;

        public RecordPullThread(String devid) {
            this.devid = devid;
            recordPullFlag = true;
        }

        @Override
        public void run() {
            while (recordPullFlag) {
                if (null == audioParams) {
                    Log.w(TAG, "录音线程:音频参数为空");
                    break;
                }
                byte[] recordData;
                byte[] compressed;
                synchronized (recordBuf) {
                    // Nothing is taken until a whole chunk is buffered; the lock is released on
                    // each pass.
                    if (SAMPLE_BUF_SIZE > recordBuf.position()) continue;
                    // flip, get and compact take the first 1280 bytes and slide the rest to the
                    // front. With position 3000, 1280 bytes are read and the remaining 1720 are
                    // moved so position becomes 1720.
                    recordBuf.flip();
                    recordData = new byte[SAMPLE_BUF_SIZE];
                    recordBuf.get(recordData);
                    recordBuf.compact();
                }
                // 1002: G711A 编码发送，1000: PCM 降噪后发送
                if (1002 == audioParams.audioRecordType) {
                    compressed = G711Codec.G711aEncoder(recordData, 0, recordData.length);
                } else if (1000 == audioParams.audioRecordType) {
                    compressed = deReverb(recordData, audioParams.audioRecordBits, 0.8f); // 应用降噪
                } else {
                    // Any record type other than 1002 or 1000 stops sending by ending the thread.
                    break;
                }

                if (null != compressed) {
                    SyrerixRtcEngine.instance().sendLiveRecord(compressed, devid, audioParams.audioRecordType);
                }
            }
            // The flag is lowered on every exit path, including the break cases.
            recordPullFlag = false;
        }
    }

    /**
     * One instance is reused until closeSoundTouchHandle. It is built from the record sample rate
     * and the raw channel count, with fixed values -6.5, 1.0 and 1.0 for the native v, tempo and
     * pitchSemiTones arguments.
     */
    private void openSoundTouchHandle() {
        if (0 != stHandle) return;
        stHandle = newSoundTouchInstance(audioParams.audioRecordSampleRate, audioParams.audioRecordChannel, -6.5f, 1.0, 1.0);
    }

    private void closeSoundTouchHandle() {
        if (0 == stHandle) return;
        deleteSoundTouchInstance(stHandle);
        stHandle = 0;
    }

    /**
     * Attaches noise suppression and echo cancellation to the recorder session when the platform
     * offers them. create may return null, leaving the field null; destroyRecorder releases
     * whichever were made.
     */
    private void init3A() {
        //降噪处理
        if (NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(sessionId);
            if (null == noiseSuppressor) {
                Log.e(TAG, "audio 创建噪声消除器失败");
            } else {
                noiseSuppressor.setEnabled(true);
            }
        }
        //回声消除
        if (AcousticEchoCanceler.isAvailable()) {
            acousticEchoCanceler = AcousticEchoCanceler.create(sessionId);
            if (null == acousticEchoCanceler) {
                Log.e(TAG, "audio 创建回声消除器失败");
            } else {
                acousticEchoCanceler.setEnabled(true);
            }
        }
    }

    private void doPcmData(byte[] data) {
        // 未开始播放时推送静音数据
        byte[] bytes;
        // While not playing, a zero-filled array of the same length is decoded instead of the real
        // data.
        bytes = !playing ? new byte[data.length] : data;
        pushPacketData(bytes, NAX_MEDIA_TYPE_AUDIO);
    }

    public void setPitchSemiTones(boolean pitchSemiTone) {
        this.pitchSemiTone = pitchSemiTone;
    }

    /**
     * Resets progress, removes any file of the same name, and opens a stream for dir/fileName.avi.
     * If a stream is already open it is kept, so closeAviRecordFile must come between recordings
     * for a new file to be opened.
     */
    public void openAviRecordFile(final String dir, String fileName, int localFileTotalSize, INaxPlayerMediaFileDownloadCallback callback) {
        this.mediaFileDownloadCallback = callback;
        try {
            this.fileName = fileName;
            this.localFileTotalSize = localFileTotalSize;
            this.localFileOffset = 0;
            File dirFile = new File(dir);
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                Log.w(TAG, "mkdirs() fail");
            }
            String filePath = dir + File.separator + this.fileName + AVI_FILE_SUFFIX;
            File filedata = new File(filePath);
            // 删除文件
            if (filedata.exists() && !filedata.delete()) {
                Log.e("main", "删除MP4失败");
            }
            // 创建文件
            try {
                filedata.createNewFile();
            } catch (IOException e) {
                Log.e("main", "创建MP4失败");
            }
            if (!filedata.createNewFile()) {
                Log.w(TAG, "createNewFile() fail");
            }
            if (null == aviFileOutputStream) {
                aviFileOutputStream = new FileOutputStream(filePath);
            }
        } catch (SecurityException | IOException e) {
            Log.e(TAG, "AVI录制任务异常开始 " + e.getLocalizedMessage());
        }
    }

    private int sessionId = 0;
    private NoiseSuppressor noiseSuppressor;
    private AcousticEchoCanceler acousticEchoCanceler;

    public void setShotIsBig(int virtualInfo) {
        this.virtualInfo = virtualInfo;
    }

    public static final String JPG_FILE_SUFFIX = ".jpg";
    public static final String MP4_FILE_SUFFIX = ".mp4";
    public static final String AVI_FILE_SUFFIX = ".avi";

    private INaxPlayerMediaFileDownloadCallback mediaFileDownloadCallback;

    /**
     * Appends data, adds its length to the running offset, and reports offset against the
     * caller-supplied total. Nothing is written when no stream is open.
     */
    public void writeAviRecordData(byte[] data) {
        try {
            if (null != aviFileOutputStream) {
                aviFileOutputStream.write(data);
                localFileOffset += data.length;
                if (null != mediaFileDownloadCallback) {
                    mediaFileDownloadCallback.onDownloadProgress(fileName, localFileOffset, localFileTotalSize);
                }
            }
        } catch (SecurityException | IOException e) {
            Log.e(TAG, "AVI录制任务数据 " + e.getLocalizedMessage());
        }
    }

    public void closeAviRecordFile() {
        try {
            if (null != aviFileOutputStream) {
                aviFileOutputStream.flush();
                aviFileOutputStream.close();
                aviFileOutputStream = null;
            }
        } catch (SecurityException | IOException e) {
            Log.e(TAG, "AVI录制任务异常结束 " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns false on devices without arm64-v8a without calling native code. Otherwise it asks
     * the native side using the current modelType and streamType and the given path, which is
     * concatenated directly with the model file name.
     */
    public boolean isNativeAiSr(int width, int height, String nativeLibPath) {
        boolean isNxSr = false;
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis) {
            if ("arm64-v8a".equals(abi)) {
                isNxSr = true;
                break;
            }
        }
        if (!isNxSr) return isNxSr;

        return nativeAiSr(width, height, modelType, streamType, nativeLibPath + "qiangui_v1_801.enc", nativeLibPath);
    }

    /**
     * 放大16位PCM数据（1.5倍）
     *
     * @param data 16位小端PCM数据，原地修改
     */
    private void amplifyPCMData(byte[] data) {
        for (int i = 0; i < data.length; i += 2) {
            short sample = (short) (getShort(data, i) * 1.5);
            if (sample < SHORT_MIN) {
                sample = SHORT_MIN;
            } else if (sample > SHORT_MAX) {
                sample = SHORT_MAX;
            }
            data[i] = (byte) (sample & 0xff);
            data[i + 1] = (byte) ((sample >> 8) & 0xff);
        }
    }

    private short getShort(byte[] data, int index) {
        // Little-endian: the high byte is sign-extended and the low byte masked, so {0x34, 0x12}
        // gives 0x1234.
        return (short) ((data[index + 1] << 8) | (data[index] & 0xff));
    }

    /**
     * 声浪降噪
     *
     * @param input               原始音频输入数据
     * @param bitsPerSample       音频位深
     * @param suppressionStrength 抑制强度
     * @return 降噪后的数据，不支持的格式或出错时返回原始数据
     */
    private byte[] deReverb(byte[] input, int bitsPerSample, float suppressionStrength) {
        if (input == null || input.length == 0) {
            return input;
        }

        try {
            // 噪音阈值固定为0.01，并限制在有效范围内
            final float MIN_NOISE_THRESHOLD = 0.001f;
            final float MAX_NOISE_THRESHOLD = 0.1f;
            float noiseThreshold = Math.max(MIN_NOISE_THRESHOLD, Math.min(MAX_NOISE_THRESHOLD, 0.01f));

            // 根据音频位深度选择处理方式
            if (bitsPerSample == 16) {
                return deReverb16Bit(input, noiseThreshold, suppressionStrength);
            } else if (bitsPerSample == 8) {
                return deReverb8Bit(input, noiseThreshold, suppressionStrength);
            } else {
                // 不支持的格式，返回原始数据
                Log.w(TAG, "不支持的 PCM 格式，返回原始数据");
                return input;
            }
        } catch (Exception e) {
            // 发生异常时返回原始数据，确保音频播放不会中断
            return input;
        }
    }

    /**
     * 16位PCM音频降噪处理
     *
     * @param input          原始16位PCM数据
     * @param noiseThreshold 噪音阈值（归一化值）
     * @param suppressionStrength 抑制强度
     * @return 降噪后的PCM数据
     */
    private byte[] deReverb16Bit(byte[] input, float noiseThreshold, float suppressionStrength) {
        // 将字节数组转换为16位短整型数组
        short[] shorts = new short[input.length/2];
        // Little-endian byte order matches the PCM produced by getShort and by the Android
        // encodings used here.
        ByteBuffer.wrap(input).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().get(shorts);

        final float MAX_SHORT = 32767.0f;

        // 应用降噪算法
        for (int i = 0; i < shorts.length; i++) {
            // 归一化当前样本值到-1.0到1.0之间
            float normalized = shorts[i] / MAX_SHORT;

            // 如果是噪音，按强度降低音量
            if (Math.abs(normalized) < noiseThreshold) {
                shorts[i] = (short)(shorts[i] * suppressionStrength);
            }
        }

        // 将处理后的短整型数组转换回字节数组
        byte[] output = new byte[shorts.length * 2];
        ByteBuffer.wrap(output).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().put(shorts);

        return output;
    }

    /**
     * 8位PCM音频降噪处理
     *
     * @param input          原始8位PCM数据
     * @param noiseThreshold 噪音阈值（归一化值）
     * @param suppressionStrength 抑制强度
     * @return 降噪后的PCM数据
     */
    private byte[] deReverb8Bit(byte[] input, float noiseThreshold, float suppressionStrength) {
        // 复制原始数据，避免修改原数组
        byte[] output = new byte[input.length];
        System.arraycopy(input, 0, output, 0, input.length);

        final float MAX_BYTE = 127.0f;

        // 应用降噪算法
        for (int i = 0; i < output.length; i++) {
            // 8位PCM是无符号的，范围是0-255，需要映射到-1.0到1.0之间
            float normalized = (output[i] & 0xFF) - MAX_BYTE - 1;
            normalized /= MAX_BYTE;

            // 如果是噪音，按强度降低音量
            if (Math.abs(normalized) < noiseThreshold) {
                // 计算当前样本相对于中点的偏移量
                int offset = (output[i] & 0xFF) - (int)MAX_BYTE - 1;
                // 降低偏移量
                offset = (int)(offset * suppressionStrength);
                // 转回0-255范围
                output[i] = (byte)Math.max(0, Math.min(255, offset + (int)MAX_BYTE + 1));
            }
        }

        return output;
    }

}
