package com.syrerix.home.common.pcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.syrerix.home.base.OkHttp3Manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as raw PCM, 8 kHz, 16-bit, mono (the devices' audio format) into a file
 * under the app's files. stopRecording ends it; the callback then gets onSuccess(0, file), or
 * onError, on the recording thread.
 */
public class PcmRecorder {

    public static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private final Context context;
    private final OkHttp3Manager.OnHttpCallback callback;
    private volatile boolean recording;
    private Thread thread;

    public PcmRecorder(Context context, OkHttp3Manager.OnHttpCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @SuppressLint("MissingPermission")
    public synchronized void startRecording() {
        if (recording) {
            return;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 1600);
        File dir = new File(context.getFilesDir(), "pcm");
        dir.mkdirs();
        File file = new File(dir, "record_" + System.currentTimeMillis() + ".pcm");
        recording = true;
        thread = new Thread(() -> record(file, bufferSize), "pcm-recorder");
        thread.start();
    }

    @SuppressLint("MissingPermission")
    private void record(File file, int bufferSize) {
        AudioRecord audioRecord = null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone not available");
            }
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            long start = System.currentTimeMillis();
            long written = 0;
            while (recording) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n > 0) {
                    // Never ahead of real time (16 bytes a millisecond), so the file's length is
                    // the time recorded even where read does not block.
                    long ahead = (written + n) / (SAMPLE_RATE * 2L / 1000) - (System.currentTimeMillis() - start);
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                    out.write(buffer, 0, n);
                    written += n;
                } else if (n < 0) {
                    throw new IOException("read error " + n);
                }
            }
            audioRecord.stop();
            out.flush();
            callback.onSuccess(0, file);
        } catch (Exception e) {
            recording = false;
            callback.onError(0, e.getMessage());
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    /** Ends a running recording; does nothing when none runs. */
    public synchronized void stopRecording() {
        recording = false;
    }

    /** Length of a PCM file of this format, in whole seconds. */
    public long getPcmDuration(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.length() / (SAMPLE_RATE * 2L);
    }
}
