package com.syrerix.rtc;

import java.util.List;
import java.util.Map;

/**
 * Listener for playback: stream bytes tagged with a short file sequence, map messages, integer
 * errors and the device's file-name list.
 */
public interface ISyrerixPlaybackListener {
    void onDevicePlaybackMediaStreamData(String did, byte[] data, short fileSeq);
    void onDevicePlaybackMessage(Map<String, Object> msg, String did);
    void onDevicePlaybackError(int errorCode);
    void onDevicePlaybackFileNameList(String did, List<String> fileNamelist);
}
