/*
 * Exposes native methods from the "naxplayer" library through one lazily created instance; the
 * Java side only declares signatures, and all behaviour lives in the native code. The methods come
 * in sets: create/use/destroy, open/record/close and bind/use/unbind. bindJniRender returns a long
 * handle, which decodeJpegWithJniRender and unbindJniRender take back as their handle argument.
 */
package com.syrerix;

import android.graphics.Bitmap;
import android.view.Surface;

public class SyrerixJni {

    static {
        // Runs once when the class is first initialized, so the library is loaded before any
        // native method can be called; if loading fails, class initialization fails with it.
        System.loadLibrary("naxplayer");
    }

    private static SyrerixJni mInstance = null;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two racing first callers from each creating one.
     */
    public static SyrerixJni instance() {
        if (mInstance == null) {
            synchronized (SyrerixJni.class) {
                if (mInstance == null) {
                    mInstance = new SyrerixJni();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so instance() is the only way to obtain an object.
     */
    private SyrerixJni() {

    }

    public native void createNoiseSuppressHandle();

    public native byte[] noiseSuppress(byte[] pcm160);

    public native void destroyNoiseSuppress();

    /**
     * The returned long is what decodeJpegWithJniRender and unbindJniRender expect as handle.
     */
    public native long bindJniRender(Surface surface);

    public native boolean decodeJpegWithJniRender(byte[] jpeg, long handle);

    public native void unbindJniRender(long handle);

    public native int testGetFps();

    public native void testDrawBitmap(Bitmap bitmap);

    public native void initSpeexHandle(int id);

    public native byte[] speexDenoise(byte[] raw);

    public native void releaseSpeexHandle();

    public native int openAviRecorder(String path, String fname, double SampleRate, int BitsPerSample, int Channels, int Quality, int Width, int Height, double FrameRate);

    public native void recordAviMjpegFrame(byte[] jpeg);

    public native void recordAviPcmFrame(byte[] pcm);

    public native void closeAviRecorder();

    public native int openMp4Recorder(String path, String fname, double SampleRate, int BitsPerSample, int Channels, int Quality, int Width, int Height, double FrameRate);

    public native void recordMp4MjpegFrame(byte[] jpeg);

    public native void recordMp4PcmFrame(byte[] pcm);

    public native void closeMp4Recorder();

    public native void newSoundTouchInstance(int mode, int sample_rate, float semi_tones, double tempo, double rate);

    public native void deleteSoundTouchInstance();

    public native void pushSoundTouchData(byte[] pcm);

    public native byte[] pullSoundTouchData();

    /**
     * SyrerixMediaRecorder calls this on its recorder thread, passing frameCount as Quality and an
     * int frame rate.
     */
    public native int openMuxing(String path, String fname, double SampleRate, int BitsPerSample, int Channels, int Quality, int Width, int Height, double FrameRate);

    public native void recordMuxingMjpegFrame(byte[] jpeg);

    public native void recordMuxingG711Frame(byte[] g711a);

    public native void closeMuxing();

    public native boolean openNativeAviFifo(String path);

    public native int seekNativeAviFifo();

    public native void closeNativeAviFifo();

}
