/*
 * Shows a device's live video on a SurfaceView and rebuilds MJPEG frames from packets that
 * SyrerixRtcEngine delivers. When the surface is created, the stored video type picks an MJPEG or
 * H.264 decoder bound to that surface, so setVideoType has to be called before the surface exists.
 * Packets registered through setDisplayListener go to processJpegData, which gathers bytes across
 * calls in one 4 MB buffer. When a frame ends and its length check passes, the same array goes to
 * the decoder, the shared media recorder and the optional frame callback, and stays readable
 * through getDeviceLastJpgFrame.
 */
package com.syrerix.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.syrerix.rtc.ISyrerixVideoData;
import com.syrerix.SyrerixMediaRecorder;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class SyrerixLiveStreamView extends FrameLayout {
    private static final String TAG = "Syrerix";
    /**
     * The trailer after FF D9 must be exactly this long: processJpegData skips its first byte and
     * reads the other four as a little-endian frame length.
     */
    private static final int MJPEG_PADDING_LENGTH = 5; // JPEG图片校验码（1字节头+4字节尾部）
    private static final int MJPEG_TAIL_OFFSET = 4;    // JPEG图片校验码偏移
    private SurfaceView surfaceView;
    private SyrerixVideoDecoder videoDecoder;
    private Context context;
    private ISyrerixVideoFrame videoFrameCallback;
    private int videoType;
    private String devId;

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Only 100 and 101 create a decoder; any other type, including 0 when setVideoType was
            // never called, leaves videoDecoder as it was.
            if (100 == videoType) {
                videoDecoder = new SyrerixVideoDecoderMjpeg(context);
            } else if (101 == videoType) {
                videoDecoder = new SyrerixVideoDecoderH264(context);
            } else return;
            videoDecoder.createDecoder(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (null != videoDecoder) {
                // Releases the decoder along with the surface; surfaceCreated builds a new one if
                // the surface comes back.
                videoDecoder.releaseDecoder();
            }
        }
    };

    public SyrerixLiveStreamView(Context context) {
        super(context);
        initComponents(context);
    }

    public SyrerixLiveStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponents(context);
    }

    public SyrerixLiveStreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponents(context);
    }

    private void initComponents(Context context) {
        this.context = context;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(mSHCallback);
        addView(surfaceView);
    }

    public byte[] getDeviceLastJpgFrame() {
        return this.jpgFrameData;
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 2.625
        // gives 7.875 + 0.5 = 8.375, so 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置设备id
     *
     * @param devId 设备id
     */
    public void setDeviceId(String devId) {
        this.devId = devId;
    }

    /**
     * 设置视频类型参数
     *
     * @param videoType 视频类型
     */
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * 设置视频帧监听
     */
    public void setDisplayListener(String devId) {
        // Packets are parsed, recorded and passed to the callback even when no decoder exists.
        SyrerixRtcEngine.instance().setVideoPacketListener(devId, videoDataListener);
    }

    /**
     * 封面直接显示
     */
    public void setCoverDisplay(byte[] data) {
        if (null != videoDecoder) {
            videoDecoder.pushData(data);
        }
    }

    /**
     * jpg图片拼接
     */
    private final ByteBuffer jpgFrameBuffer = ByteBuffer.allocate(0x400000);    // 4MB
    /**
     * Each verified frame gets a fresh array, so an array handed out earlier is not overwritten by
     * later frames; it is null until the first frame passes.
     */
    private byte[] jpgFrameData;                                        // 每帧JPG数据

    /**
     * 视频帧监听
     */
    private final ISyrerixVideoData videoDataListener = new ISyrerixVideoData() {
        @Override
        public void onMjpegPacket(String strDevId, byte[] videoData) {
            // The device id is not used; every packet feeds the one shared buffer.
            processJpegData(videoData);
        }
    };

    private void processJpegData(byte[] packet) {
        // jpgFrameBuffer keeps its contents between calls, so one frame may span many packets;
        // count indexes only this packet.
        int count = 0, offset = 0;
        while (count < packet.length) {
            byte head = packet[count];
            byte tail = (count + 1 < packet.length) ? packet[count + 1] : 0;
            if ((byte) 0xFF == head) {
                // FF D8 FF：新一帧开始
                if ((byte) 0xD8 == tail) {
                    // FF D8 FF clears the buffer, then control falls through so this FF is
                    // appended as the first byte of the new frame.
                    byte third = (count + 2 < packet.length) ? packet[count + 2] : 0;
                    if ((byte) 0xFF == third) {
                        ((Buffer) jpgFrameBuffer).clear();
                    }
                } else if ((byte) 0xD9 == tail && (packet.length - count) <= 8) {
                    // FF D9：帧结束，其后为5字节校验数据
                    if (jpgFrameBuffer.remaining() < 2) {
                        // The two marker bytes need room, so a full buffer drops the partial frame
                        // first.
                        Log.w(TAG, "jpg帧数据超出缓冲区长度");
                        ((Buffer) jpgFrameBuffer).clear();
                    }
                    // FF D9 belongs to the frame, so it is stored before flip; afterwards limit
                    // equals the frame length.
                    jpgFrameBuffer.put(head);
                    jpgFrameBuffer.put(tail);
                    ((Buffer) jpgFrameBuffer).flip();
                    int length = jpgFrameBuffer.limit();
                    // offset is always 0 here, so this is the index just past D9.
                    offset += count + 2;
                    // Example: in a 100-byte packet with FF D9 at 93 and 94, offset is 95 and 100
                    // - 95 = 5. Byte 95 is skipped and bytes 96 to 99 give the expected length.
                    if (MJPEG_PADDING_LENGTH == (packet.length - offset)) {
                        ByteBuffer buffer = ByteBuffer.wrap(packet, offset, MJPEG_PADDING_LENGTH);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        buffer.get();
                        int verify = buffer.getInt();

                        // On a mismatch the frame is dropped and the buffer is cleared below.
                        if (verify != length) {
                            //长度不正确
                            Log.w(TAG, String.format(Locale.getDefault(), "数据长度(%d)!=校验位长度(%d)", length, verify));
                        } else {
                            jpgFrameData = new byte[length];
                            // Reads from position 0 to the limit, which is exactly length bytes.
                            jpgFrameBuffer.get(jpgFrameData);

                            if (null != videoDecoder) {
                                videoDecoder.pushData(jpgFrameData);
                            }

                            // 录像
                            SyrerixMediaRecorder.instance().recordVideoData(jpgFrameData);

                            // 帧回调
                            if (null != videoFrameCallback)
                                videoFrameCallback.onMjpegFrame(jpgFrameData);
                        }
                    } else {
                        //末尾数据小于5字节
                        Log.w(TAG, "jpg包尾校验数据长度不足5字节");
                    }
                    ((Buffer) jpgFrameBuffer).clear();
                    offset = 0;
                    // Steps past FF, D9 and the first trailer byte; later bytes in this packet go
                    // into the cleared buffer until a later FF D8 FF clears it.
                    count += 3;
                    continue;
                }
            }
            // A full 4 MB buffer discards the partial frame and restarts collection with this
            // byte.
            if (!jpgFrameBuffer.hasRemaining()) {
                Log.w(TAG, "jpg帧数据超出缓冲区长度");
                ((Buffer) jpgFrameBuffer).clear();
            }
            jpgFrameBuffer.put(head);
            count++;
        }
    }

    public interface ISyrerixVideoFrame {
        void onMjpegFrame(byte[] mjpegFrame);
    }

    public void setVideoFrameCallback(ISyrerixVideoFrame videoFrameCallback) {
        this.videoFrameCallback = videoFrameCallback;
    }
}
