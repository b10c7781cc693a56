/*
 * Plays one PCM file at a time on its own thread. Only the thread stored in playThread may keep
 * writing audio, so startPlaying and stopPlaying end older playback by replacing or clearing that
 * field. Each loop pass checks the field, which the player thread and callers share.
 */
package com.syrerix.home.common.pcm;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.syrerix.home.base.OkHttp3Manager;
import com.syrerix.home.common.listener.NaxViewClickListener;

import java.io.File;
import java.io.FileInputStream;

/**
 * Plays raw PCM files, 8 kHz, 16-bit, mono, one at a time. When a file has played to its end the
 * listener gets onClick(null, position), on the playing thread; stopPlaying ends it silently.
 */
public class PcmPlayerUtils {

    /**
     * Called only when a file plays to its end, or fails while still the current playback.
     */
    private final NaxViewClickListener onComplete;
    private volatile Thread playThread;

    public PcmPlayerUtils(NaxViewClickListener onComplete) {
        this.onComplete = onComplete;
    }

    /**
     * The old thread sees that playThread changed and leaves its loop before this thread starts,
     * so two files never keep writing after one buffer.
     */
    public synchronized void startPlaying(File file, int position) {
        stopPlaying();
        Thread t = new Thread(() -> play(file, position), "pcm-player");
        playThread = t;
        t.start();
    }

    private void play(File file, int position) {
        Thread self = Thread.currentThread();
        // At least 1600 bytes, which is 100 ms at 8000 samples × 2 bytes per second.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(PcmRecorder.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(PcmRecorder.SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        boolean completed = false;
        try (FileInputStream in = new FileInputStream(file)) {
            track.play();
            byte[] buffer = new byte[bufferSize];
            int n;
            // This check runs once per buffer, so a stop takes effect after at most one more
            // write.
            while (playThread == self && (n = in.read(buffer)) > 0) {
                track.write(buffer, 0, n);
            }
            // False when stopPlaying or a newer startPlaying replaced this thread, so no callback
            // fires.
            completed = playThread == self;
            if (completed) {
                // In stream mode, stop lets the written audio finish before the track halts.
                track.stop();
            }
        } catch (Exception e) {
            // An error counts as completion only if this playback was still current, so the
            // listener can move on.
            completed = playThread == self;
        } finally {
            track.release();
        }
        if (completed) {
            synchronized (this) {
                // Clear the field only if it is still ours, so a newer startPlaying that ran
                // meanwhile keeps its thread.
                if (playThread == self) {
                    playThread = null;
                }
            }
            // Called outside the lock, so a listener that calls startPlaying does not run while
            // holding it.
            if (onComplete != null) {
                onComplete.onClick(null, position);
            }
        }
    }

    public synchronized void stopPlaying() {
        playThread = null;
    }

    /** Downloads the file into the app's pcm folder; the callback gets the File. */
    public void downloadPcmFromUrl(Context context, String url, OkHttp3Manager.OnHttpCallback callback, String fileName) {
        // PcmRecorder writes its recordings to the same pcm folder.
        File dir = new File(context.getFilesDir(), "pcm");
        OkHttp3Manager.getInstance().download(url, 0, dir.getPath(), fileName, callback);
    }
}
