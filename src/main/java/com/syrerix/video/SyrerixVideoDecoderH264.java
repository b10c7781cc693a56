/*
 * Decodes an H.264 Annex B stream with an Android MediaCodec AVC decoder that renders straight to
 * a Surface. NAL units reach a shared copy-on-write list either whole through pushData or cut from
 * a raw byte stream by processH264Data. After createDecoder, a HandlerThread polls that list every
 * 2 ms and reads each unit's NAL type. An SPS (7) and the PPS (8) after it become the
 * codec-specific data that reconfigures the codec, and other units are fed in while output is
 * rendered. The first SPS also starts recording units to a file under the static filePath, and the
 * next SPS closes that file.
 */
package com.syrerix.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyrerixVideoDecoderH264 extends SyrerixVideoDecoder {
    public static final boolean TEST_H264 = false;
    private static final String TAG = "Syrerix";
    private static final String THREAD_NAME = "H264DecodeThread";
    /**
     * Length of the 00 00 00 01 start code; processH264Data also uses it as the bounds margin for
     * its match.
     */
    private static final int AnnexB_FORMAT = 4;
    /**
     * 16 MiB reassembly buffer; a unit that reaches this size is discarded by the overflow guard
     * in processH264Data.
     */
    private static final int MAX_BUFFER_LENGTH = 1024 * 1024 * 16;
    private static final String TEST_FILE_H264 = "test.264";
    private static final String TEST_LOCAL_FILE = "syrerix.264";
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    /**
     * Integer division gives 66, the step multiplied by mCount for each input's presentation time.
     */
    private static final int TIME_INTERNAL = 1000 / 15;
    /**
     * Static, so the recording stream, its directory and the recording flag are shared by every
     * instance.
     */
    private static FileOutputStream fileOutputStream = null;
    public static String filePath = null;
    private static boolean recordFileFlag = false;
    private final MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        }
    };
    private MediaCodec mediaCodec;
    private MediaFormat mediaFormat;
    private Surface outputSurface;
    /**
     * Volatile because createDecoder clears it on the caller's thread while the decode thread sets
     * it after a PPS; onFrame drops units until it is true.
     */
    private volatile boolean codecConfigured = false;
    private int mCount;
    private HandlerThread decodeThread;
    private DecodeHandler decodeHandler;
    /**
     * Producers add from their own threads while the decode thread removes the head, so a
     * concurrent list is used.
     */
    private final List<byte[]> list = new CopyOnWriteArrayList<>();
    private final byte[] h264Frame = new byte[MAX_BUFFER_LENGTH];
    /**
     * Number of bytes of the unit currently being assembled in h264Frame.
     */
    private int h264FrameLength = 0;
    private InputStream fis;
    private int sliceNo;

    public SyrerixVideoDecoderH264(Context context) {
        super(context);
        printSupportMediaCodec();
    }

    @Override
    public void createDecoder(Surface surface) {
        // The codec is only created here; it is configured later on the decode thread once an SPS
        // and PPS arrive. If creation fails, the method returns before any thread starts, so
        // nothing is polled.
        outputSurface = surface;
        try {
            mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codecConfigured = false;
        } catch (IOException e) {
            Log.w(TAG, "MediaCodec exception:" + e.getLocalizedMessage());
            return;
        }

        if (null == decodeThread) {
            decodeThread = new HandlerThread(THREAD_NAME);
            decodeThread.start();
        }
        if (null == decodeHandler) {
            decodeHandler = new DecodeHandler(decodeThread.getLooper());
            // This delayed empty message starts the handleMessage loop, which reschedules itself
            // from then on.
            decodeHandler.sendMessageDelayed(Message.obtain(), 100);
        }
    }

    @Override
    public void releaseDecoder() {
        // Messages are cleared and the thread is joined before the codec is stopped, so no
        // handleMessage call is still using the codec when stop and release run.
        if (null != decodeHandler) {
            decodeHandler.removeCallbacksAndMessages(null);
            decodeHandler = null;
        }
        if (null != decodeThread) {
            try {
                decodeThread.quitSafely();
                decodeThread.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "decode thread quit fail:" + e.getLocalizedMessage());
            }
            decodeThread = null;
        }
        if (null != mediaCodec) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    @Override
    public void pushData(byte[] frame) {
        // Each frame should be one whole NAL unit with its start code, since handleMessage reads
        // the type from the first non-zero byte.
        list.add(frame);
    }

    private class DecodeHandler extends Handler {
        public DecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // At most one unit is consumed per message, so a backlog drains no faster than one
            // unit per tick.
            if (list.size() > 0) {
                byte[] frame = list.remove(0);
                // Example: for 00 00 00 01 67 ..., the first non-zero byte is the 01 at index 3,
                // so sub is 0x67 and type is 0x67 & 0x1F = 7 (SPS). A frame shorter than two bytes
                // or made only of zeros keeps type -1 and takes the last branch.
                byte type = -1;
                byte sub = -1;
                // The NAL header follows the first non-zero byte of the start code.
                for (int i = 0; i + 1 < frame.length; i++) {
                    if (frame[i] == 0) {
                        continue;
                    }
                    sub = frame[i + 1];
                    type = (byte) (sub & 0x1F);
                    break;
                }

                if (7 == type) {
                    Log.w(TAG, "found SPS");
                    sliceNo = 0;
                    // Recording covers the units from the first SPS up to the next one; later SPS
                    // units only call close, which does nothing once the stream is null.
                    if (!recordFileFlag) {
                        openLocalStorageFile();
                        writeLocalStorageFile(frame, 0, frame.length);
                        recordFileFlag = true;
                    } else {
                        closeLocalStorageFile();
                    }
                    // A fresh format is built for each SPS so the following PPS is paired with it
                    // as csd-1.
                    mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_WIDTH, VIDEO_HEIGHT);
                    mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(frame));
                } else if (8 == type) {
                    Log.w(TAG, "found PPS");
                    if (recordFileFlag) {
                        writeLocalStorageFile(frame, 0, frame.length);
                    }
                    mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(frame));
                    // The codec is stopped first so it can be configured again with the new
                    // SPS/PPS pair and the same output surface.
                    mediaCodec.stop();
                    mediaCodec.configure(mediaFormat, outputSurface, null, 0);
                    mediaCodec.start();
                    codecConfigured = true;
                } else {
                    Log.d(TAG, String.format(Locale.getDefault(), "Other Slice:%02x", sub));
                    if (recordFileFlag) {
                        writeLocalStorageFile(frame, 0, frame.length);
                    }
                    onFrame(frame, 0, frame.length);
                }
                Log.i(TAG, "SliceNo:" + sliceNo++ + "H.264 frame length:" + frame.length);
            }
            // Rescheduled every time, so an empty list is polled every 2 ms until releaseDecoder
            // removes the messages.
            sendEmptyMessageDelayed(0, 2);
        }

        /**
         * Synchronous feed: wait up to 100 µs for an input buffer, and if none is free, drop the
         * unit without counting it.
         */
        private void onFrame(byte[] buf, int offset, int length) {
            if (!codecConfigured) {
                return;
            }
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(100);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(buf, offset, length);
                // Example: the fourth queued unit (mCount 3) gets presentation time 3 * 66 = 198.
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, mCount * TIME_INTERNAL, 0);
                mCount++;
            } else {
                return;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 100 µs for the first output, then drains the rest without waiting. Each
            // buffer is rendered to the surface, and any negative status code ends the loop.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 100);
            while (outputBufferIndex >= 0) {
                mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
        }

    }

    /**
     * Logs the name of every codec, keeps the last decoder that lists the AVC type, and logs its
     * colour formats, marking the three YUV420 variants as supported. It only logs and leaves no
     * state behind.
     */
    private void printSupportMediaCodec() {
        final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        final MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        MediaCodecInfo codecInfo = null;
        for (MediaCodecInfo j : codecInfos) {
            Log.i(TAG, "Found media codec->" + j.getName());
            if (j.isEncoder()) {
                continue;
            }
            for (String type : j.getSupportedTypes()) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(type)) {
                    codecInfo = j;
                }
            }
        }

        if (null == codecInfo) {
            return;
        }
        final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        final int[] colorFormats = capabilities.colorFormats;
        Log.i(TAG, "length-" + colorFormats.length + "==" + Arrays.toString(colorFormats));
        for (int colorFormat : colorFormats) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                Log.d(TAG, "supported color format::" + colorFormat);
            } else {
                Log.w(TAG, "other color format::" + colorFormat);
            }
        }
    }

    /**
     * A unit is emitted only when the next start code is seen, so the last unit of each call stays
     * buffered until a later call. Example: for 00 00 00 01 67 AA 00 00 00 01 68 BB, the match at
     * index 6 emits the six bytes before it, while 00 00 00 01 68 BB stays in h264Frame.
     */
    public void processH264Data(byte[] dataArrays) {
        if (null == dataArrays) {
            return;
        }

        for (int i = 0; i < dataArrays.length; ++i) {
            if (i + AnnexB_FORMAT < dataArrays.length &&
                    dataArrays[i + 0] == 0x00 &&
                    dataArrays[i + 1] == 0x00 &&
                    dataArrays[i + 2] == 0x00 &&
                    1 == dataArrays[i + 3]) {
                if (h264FrameLength > 0) {
                    byte[] value = new byte[h264FrameLength];
                    System.arraycopy(h264Frame, 0, value, 0, h264FrameLength);
                    h264FrameLength = 0;
                    list.add(value);
                }
            }
            // When the buffer is full, the partial unit is discarded and assembly restarts with
            // the current byte, keeping the write index in range.
            if (h264FrameLength >= h264Frame.length) {
                Log.w(TAG, "H.264 frame exceeds buffer, dropped:" + h264FrameLength);
                h264FrameLength = 0;
            }
            h264Frame[h264FrameLength++] = dataArrays[i];
        }
    }

    /**
     * Opens the test asset into fis; if opening fails, fis keeps its previous value.
     */
    private void loadH264File(Context context) {
        try {
            fis = context.getAssets().open(TEST_FILE_H264);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array of size bytes whenever a stream is open; bytes past a short read stay
     * zero. At end of stream, it resets and reads once more into the same array.
     */
    private byte[] readFromH264File(int size) {
        if (null == fis) {
            return null;
        }

        byte[] frame = new byte[size];
        try {
            int len = fis.read(frame);
            if (len < 0) {
                fis.reset();
                Log.d(TAG, "reset read:" + fis.read(frame));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * fis is cleared in finally even if close fails, so later reads return null.
     */
    private void freeH264File() {
        if (null == fis) {
            return;
        }

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            fis = null;
        }
    }

    private void openLocalStorageFile() {
        if (null != fileOutputStream || TextUtils.isEmpty(filePath)) {
            return;
        }

        // The name is appended without a separator, so filePath must end with one: "/data/x/"
        // gives "/data/x/syrerix.264".
        String fullPath = filePath + TEST_LOCAL_FILE;
        File file = new File(fullPath);
        try {
            // If opening fails, the stream stays null and every later write and close does
            // nothing.
            fileOutputStream = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeLocalStorageFile() {
        if (null == fileOutputStream) {
            return;
        }

        // The stream is cleared in finally even if flush or close throws.
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            fileOutputStream = null;
        }

        Log.e(TAG, "已经写完文件");
    }

    /**
     * Write errors are logged and the unit is skipped; recording continues with the next call.
     */
    private void writeLocalStorageFile(byte[] buf, int offset, int length) {
        if (null == fileOutputStream) {
            return;
        }

        try {
            fileOutputStream.write(buf, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
