package com.syrerix.rtc;

/**
 * Callback that receives MJPEG packets, each tagged with the did they came from.
 */
public interface ISyrerixVideoData {

    void onMjpegPacket(String did, byte[] data);
}
