/*
 * Moves audio in two directions between the device microphone and speaker and a remote device
 * reached through SyrerixRtcEngine. Capture: createRecorder builds an AudioRecord, then
 * startRecord starts a push thread that fills recordBuf and a pull thread that takes 1280-byte
 * frames from it and sends them, as raw PCM or G.711a. Playback: createPlayer builds a streaming
 * AudioTrack and registers a listener whose callbacks noise-suppress incoming audio, write it to
 * the track and pass fixed-size frames to SyrerixMediaRecorder. Audio is written to the track only
 * while startPlay has set the playing flag.
 */
package com.syrerix.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrerix.rtc.ISyrerixAudioData;
import com.syrerix.SyrerixJni;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.SyrerixMediaRecorder;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyrerixAudioManager {
    private static final String TAG = "Syrerix";
    /**
     * Shared instance, created lazily by instance().
     */
    private static SyrerixAudioManager mInstance;

    /**
     * Session id of the AudioRecord once createRecorder has run. createPlayer passes it to the
     * AudioTrack, and init3A attaches its effects to it.
     */
    private int sessionId = 0;
    private NoiseSuppressor ns;
    private AcousticEchoCanceler aec;

    private AudioRecord audioRecord;
    private boolean recording;
    private HandlerThread playThread;
    private PlayThreadHandler playThreadHandler;
    /**
     * Milliseconds between PlayThreadHandler ticks; handleMessage sets it to 78 or 80.
     */
    private long playDelay;

    private AudioTrack audioTrack;
    private boolean playing;

    private int audioRecordType;
    private int audioRecordSampleRate;
    private int audioRecordChannel;
    private int audioRecordBits;

    private RecordPushThread recordPushThread;
    /**
     * Volatile so the capture thread sees the stop request written by destroyRecordPushThread.
     */
    private volatile boolean recordPushFlag;
    private RecordPullThread recordPullThread;
    private volatile boolean recordPullFlag;

    /**
     * When true, each captured chunk is passed through SoundTouch before it is buffered.
     */
    private boolean audioPitchSemiTone;

    /**
     * Clamp bounds used by amplifyPCMData.
     */
    private final short SHORT_MAX = 32512;
    private final short SHORT_MIN = -32512;
    /**
     * Holds captured data between the push thread (writer) and the pull thread (reader); both lock
     * on it.
     */
    private final ByteBuffer recordBuf = ByteBuffer.allocate(1048576);
    /**
     * FIFO of chunks queued by pushPlayData and drained one per tick by PlayThreadHandler.
     */
    private final List<byte[]> playListBuf = new ArrayList<>();
    /**
     * Collects noise-suppressed playback audio until a whole media-recorder frame is available.
     */
    private final ByteBuffer pcmCache = ByteBuffer.allocate(2097152);

    private static final int MAX_PCM_RECORD_FRAME_COUNT = 1024;

    private int audioPlayType;
    private int audioPlaySampleRate;
    private int audioPlayChannel;
    private int audioPlayBits;

    private static final int PCM_RECORD_FRAMES = 1024;
    private static final int BITS_PER_BYTE = 8;

    // Plays remote audio after noise suppression and hands fixed-size frames to the media recorder
    private final ISyrerixAudioData audioFrameListener = new ISyrerixAudioData() {
        @Override
        public void onAudioPcm(String devId, byte[] pcm) {
            // Null or empty results from noise suppression drop the packet entirely, so it is
            // neither played nor recorded.
            byte[] pcmDataNS = SyrerixJni.instance().noiseSuppress(pcm);
            if(pcmDataNS == null || pcmDataNS.length == 0) {return;}

            SyrerixAudioManager.instance().playWithData(pcmDataNS, 0, pcmDataNS.length);

            // Frame length in bytes is (bits / 8) * 1024; with audioPlayBits 16 that is 2048. It
            // depends on createPlayer having set audioPlayBits.
            int pcmDataFrameLen = (audioPlayBits / BITS_PER_BYTE) * PCM_RECORD_FRAMES;
            pcmCache.put(pcmDataNS);
            // At most one frame is taken per callback, and the remainder stays cached. With
            // 1600-byte packets and a 2048-byte frame, the first call emits nothing; the second
            // reaches 3200, emits 2048 and keeps 1152.
            if(pcmCache.position() >= pcmDataFrameLen) {
                byte[] pcmDataFrame = new byte[pcmDataFrameLen];
                // flip, then get, then compact reads the oldest bytes and moves the leftover to
                // the front, leaving the buffer ready for the next put.
                pcmCache.flip();
                pcmCache.get(pcmDataFrame);
                pcmCache.compact();
                SyrerixMediaRecorder.instance().recordAudioData(pcmDataFrame);
            }
        }

        @Override
        public void onAudioG711(String devId, byte[] g711Data) {
            // G.711a data is decoded to PCM first; after that it follows the same path as
            // onAudioPcm.
            byte[] decoderBytes = G711Codec.G711aDecoder(g711Data, 0, g711Data.length);
            if(decoderBytes == null) {return;}

            byte[] pcmDataNS = SyrerixJni.instance().noiseSuppress(decoderBytes);
            if(pcmDataNS == null || pcmDataNS.length == 0) {return;}

            SyrerixAudioManager.instance().playWithData(pcmDataNS, 0, pcmDataNS.length);

            int pcmDataFrameLen = (audioPlayBits / BITS_PER_BYTE) * PCM_RECORD_FRAMES;
            pcmCache.put(pcmDataNS);
            if(pcmCache.position() >= pcmDataFrameLen) {
                byte[] pcmDataFrame = new byte[pcmDataFrameLen];
                pcmCache.flip();
                pcmCache.get(pcmDataFrame);
                pcmCache.compact();
                SyrerixMediaRecorder.instance().recordAudioData(pcmDataFrame);
            }
        }
    };

    public static SyrerixAudioManager instance() {
        if (mInstance == null) {
            synchronized (SyrerixAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new SyrerixAudioManager();
                }
            }
        }
        return mInstance;
    }

    public SyrerixAudioManager() {
    }

    private boolean checkRecordPermission(Context ctx) {
        // A null context is reported as no permission.
        if(null == ctx) {return false;}
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO);
        } else {
            // Before Android M, RECORD_AUDIO is granted at install time, so no runtime check is
            // made.
            return true;
        }
    }

    public void setSpeakerPhoneOn(Context ctx, boolean on) {
        AudioManager manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if(null == manager) {
            Log.e(TAG, "AudioManager object null");
            return;
        }
        manager.setSpeakerphoneOn(on);
    }

    public void setPitchSemiTones(boolean open) {
        audioPitchSemiTone = open;
    }

    /**
     * Amplifies 16-bit little-endian PCM samples by 1.5 in place, clamping to the allowed range.
     */
    public void amplifyPCMData(byte[] pcm) {
        // Walks 16-bit samples, so the array length is expected to be even.
        for (int i = 0; i < pcm.length; i += 2) {
            int s = getShort(pcm, i);
            // The compound assignment truncates toward zero. For example 1000 becomes 1500, 30000
            // becomes 45000 and is clamped to 32512, and -3 becomes -4.
            s *= 1.5;
            if(s < SHORT_MIN) {
                s = SHORT_MIN;
            } else if(s > SHORT_MAX) {
                s = SHORT_MAX;
            }
            // The result is written back little-endian: low byte first, then high byte.
            pcm[i] = (byte) (s & 0xFF);
            pcm[i+1] = (byte) ((s >> 8) & 0xFF);
        }
    }

    /**
     * Reads microphone data and buffers it in recordBuf.
     * */
    private class RecordPushThread extends Thread {
        /**
         * Runs on the thread that calls the constructor, before start(), so the loop condition is
         * already true when run begins.
         */
        public RecordPushThread() {
            recordPushFlag = true;
        }

        @Override
        public void run() {
            if(null == audioRecord) {
                Log.w(TAG, "录音线程中录音器未创建");
                return;
            }

            audioRecord.startRecording();

            while (recordPushFlag) {
                // If the recorder is not recording yet, the loop spins and checks again without
                // reading.
                if(AudioRecord.RECORDSTATE_RECORDING != audioRecord.getRecordingState()) {
                    Log.w(TAG, "录音线程中录音器未在录音状态");
                    continue;
                }

                // 1280 bytes is 640 16-bit mono samples, the same size as the frame the pull
                // thread waits for.
                byte[] audio = new byte[1280];
                int len = audioRecord.read(audio, 0, audio.length);
                if(len <= 0) {
                    continue;
                }
                // A short read is trimmed so that only real samples are buffered.
                if(len < audio.length) {
                    audio = Arrays.copyOf(audio, len);
                }
                if(audioPitchSemiTone) {
                    // Pitch-shift the captured data through SoundTouch
                    SyrerixJni.instance().pushSoundTouchData(audio);
                    // The chunk is replaced by whatever SoundTouch returns, which may differ in
                    // length. A null result sets len to 0, so nothing is buffered.
                    byte[] processed = SyrerixJni.instance().pullSoundTouchData();
                    if(processed != null) {
                        len = processed.length;
                    } else {
                        len = 0;
                    }
                    audio = processed;
                }

                synchronized (recordBuf) {
                    if(0 != len) {
                        // A chunk that does not fit is dropped whole rather than split.
                        if(len < recordBuf.remaining()) {
                            recordBuf.put(audio);
                        } else {
                            Log.w(TAG, "录音缓冲剩余空间不足");
                        }
                    }
                }
            }

            // Reached only after destroyRecordPushThread clears the flag, so the recorder is
            // stopped on this thread before join returns.
            audioRecord.stop();
        }
    }

    /**
     * Takes buffered microphone data, encodes it if needed and sends it to the device.
     * */
    private class RecordPullThread extends Thread {
        private String devId;
        public RecordPullThread(String devId) {
            this.devId = devId;
            recordPullFlag = true;
        }

        @Override
        public void run() {
            while (recordPullFlag) {
                byte[] frame = new byte[1280];
                synchronized (recordBuf) {
                    // When less than a full frame is buffered, continue leaves the synchronized
                    // block and releases the lock, then polls again.
                    if(1280 <= recordBuf.position()) {// enough data for a whole frame
                        recordBuf.flip();
                        recordBuf.get(frame);
                        recordBuf.compact();
                    } else {
                        continue;
                    }
                }

                // Type 1000 sends PCM unchanged and 1002 sends G.711a. Any other type ends the
                // thread.
                if(1000 == audioRecordType) {
                    // PCM is sent unchanged
                } else if(1002 == audioRecordType) {
                    frame = G711Codec.G711aEncoder(frame, 0, frame.length);
                } else {
                    break;
                }

                if(frame != null) {
                    SyrerixRtcEngine.instance().sendLiveRecord(frame, this.devId, audioRecordType);
                }
            }

            // Also cleared here so that a loop ended by an unknown type leaves the flag false.
            recordPullFlag = false;
        }
    }

    private class PlayThreadHandler extends Handler {
        public PlayThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            byte[] pcm = null;

            synchronized (playListBuf) {
                int size = playListBuf.size();
                if(size > 0) {
                    // Play slightly faster when data is piling up
                    if(5 < size) {
                        playDelay = 78;
                        Log.w(TAG, "切换高速率播放pcm");
                    } else {
                        playDelay = 80;
                        Log.w(TAG, "切换正常速率播放pcm");
                    }
                    pcm = playListBuf.remove(0);
                }
            }

            if(pcm != null) {
                playWithData(pcm, 0, pcm.length);
            }

            sendEmptyMessageDelayed(0, playDelay);
        }
    }

    public void pushPlayData(byte[] processData) {
        // Data arriving while not playing is discarded rather than queued.
        if(!playing) {return;}
        synchronized (playListBuf) {
            playListBuf.add(processData);
        }
    }

    public boolean isPlaying() {
        return playing ? true : false;
    }

    public void startPlay() {
        // Stale audio left from a previous session is discarded so the next media-recorder frame
        // starts fresh.
        pcmCache.clear();
        playing = true;
    }

    public void stopPlay() {
        playing = false;
    }

    public void playWithData(byte[] audio, int offset, int sizeInBytes) {
        if(!playing) {
            return;
        }
        if(audioTrack == null) {
            Log.d(TAG, "audio AudioTrack instance null");
            return;
        }
        try {
            // Writes to the track in MODE_STREAM, so this call can block until the track accepts
            // the data. An IllegalStateException from a track that is not ready is logged.
            audioTrack.write(audio, offset, sizeInBytes);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void createPlayer(String devId, int audioType, int sampleRateInHz, int channel, int bits) {
        // The format fields and the noise-suppress handle are updated on every call, even when a
        // track already exists and the method returns below.
        audioPlayType = audioType;
        audioPlaySampleRate = sampleRateInHz;
        audioPlayChannel = channel;
        audioPlayBits = bits;

        SyrerixJni.instance().createNoiseSuppressHandle();

        if(audioTrack != null) {
            return;
        }

        // A new player starts muted; startPlay must be called before playWithData writes anything.
        playing = false;

        // The track is always mono 16-bit PCM, whatever channel and bits values were passed in.
        // Its buffer is four times the platform minimum.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, "audio AudioTrack min buffer size:"+bufferSize);

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                4 * bufferSize,
                AudioTrack.MODE_STREAM,
                sessionId
        );

        audioTrack.play();

        // Incoming audio for devId is routed to audioFrameListener only after the track exists and
        // is playing.
        SyrerixRtcEngine.instance().setAudioPacketListener(devId, audioFrameListener);
    }

    public void deletePlayer() {
        if(audioTrack != null) {
            // After release the field is nulled so that the next createPlayer builds a new track.
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        SyrerixJni.instance().destroyNoiseSuppress();
    }

    public void startRecord(String devId) {
        // Repeated calls while recording do nothing.
        if(recording) {
            return;
        }

        recordBuf.clear();

        // The writer thread starts before the reader, and stopRecord stops them in the reverse
        // order.
        createRecordPushThread();

        createRecordPullThread(devId);

        recording = true;
    }

    public void stopRecord() {
        if(!recording) {
            return;
        }

        destroyRecordPullThread();

        destroyRecordPushThread();

        recordBuf.clear();

        recording = false;
    }


    private void createRecordPushThread() {
        if(recordPushThread != null) {
            return;
        }

        recordPushThread = new RecordPushThread();
        recordPushThread.start();
    }

    private void destroyRecordPushThread() {
        // The flag is cleared before the null check so that a thread that is running still ends.
        // join waits for run to stop the AudioRecord.
        recordPushFlag = false;
        if(recordPushThread == null) {
            LogUtil.w(TAG, "录音数据缓冲线程实例未生成");
            return;
        }
        try {
            recordPushThread.join();
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "录音数据缓冲线程退出失败:"+e.getLocalizedMessage());
        } finally {
            recordPushThread = null;
        }
    }

    public void createRecorder(Context ctx, String devId, int type, int sampleRateInHz, int numOfChannels, int bitsPerSample) {
        // Without RECORD_AUDIO the method returns silently and audioRecord stays unset, so the
        // push thread will log and exit.
        if(PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(
                ctx, Manifest.permission.RECORD_AUDIO)) {
            return;
        }

        audioRecordType = type;
        audioRecordSampleRate = sampleRateInHz;
        audioRecordChannel = numOfChannels;
        audioRecordBits = bitsPerSample;
        // SoundTouch is set up with fixed arguments, independent of sampleRateInHz.
        SyrerixJni.instance().newSoundTouchInstance(8000, 1, -6.5F, 1.0, 1.0);

        int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, "audio AudioRecorder buffer size:"+bufferSizeInBytes);
        // The record buffer is 1280 bytes, one push chunk, or the minimum size computed above if larger.
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                sampleRateInHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                Math.max(1280, bufferSizeInBytes)
        );

        // Saved before any player is created so that the AudioTrack can share this session.
        sessionId = audioRecord.getAudioSessionId();

        recordBuf.clear();

        recording = false;
    }

    public void destroyRecorder() {
        // Both threads are joined before the AudioRecord is released, so neither is still reading
        // it.
        destroyRecordPullThread();

        destroyRecordPushThread();

        if(audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if(ns != null) {
            ns.release();
            ns = null;
        }
        if(aec != null) {
            aec.release();
            aec = null;
        }

        SyrerixJni.instance().deleteSoundTouchInstance();
        recordBuf.clear();
    }

    private void createRecordPullThread(String devId) {
        if(recordPullThread != null) {
            return;
        }

        recordPullThread = new RecordPullThread(devId);
        recordPullThread.start();
    }

    private void destroyRecordPullThread() {
        // Cleared before the null check, like destroyRecordPushThread, so that a running loop
        // still exits.
        recordPullFlag = false;
        if(recordPullThread == null) {
            LogUtil.w(TAG, "录音数据拉取线程实例未生成");
            return;
        }
        try {
            recordPullThread.join();
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "录音数据拉取线程退出失败:"+e.getLocalizedMessage());
        } finally {
            recordPullThread = null;
        }
    }

    /*
     * Enables the platform noise suppressor and echo canceler for the record session.
     * */
    private void init3A() {
        // Each effect is created only if the platform reports it available. A failed create is
        // logged and leaves its field null.
        if(NoiseSuppressor.isAvailable()) {
            ns = NoiseSuppressor.create(sessionId);
            if(ns == null) {
                Log.e(TAG, "audio 创建噪声消除器失败");
            } else {
                ns.setEnabled(true);
            }
        }

        if(AcousticEchoCanceler.isAvailable()) {
            aec = AcousticEchoCanceler.create(sessionId);
            if(aec == null) {
                Log.e(TAG, "audio 创建回声消除器失败");
            } else {
                aec.setEnabled(true);
            }
        }
    }

    // Reads a little-endian 16-bit sample
    private short getShort(byte[] buffer, int index) {
        // The low byte is masked to 0..255, and the high byte keeps its sign through the shift.
        // For example 0x34, 0x12 gives 4660, and 0xFF, 0xFF gives -1.
        return (short) ((buffer[index] & 0x000000FF) | (buffer[index+1] << 8));
    }
}
