package com.syrerix;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Playback events: stream data, messages, errors and the device's file name list.
 */
public interface ISyrerixPlaybackListener {
    void onDevicePlaybackMediaStreamData(String did, byte[] data, int streamType, int datatype);
    void onDevicePlaybackMessage(JSONObject msg, String did);
    void onDevicePlaybackError(int errorCode);
    void onDevicePlaybackFileNameList(String did, List<String> fileNamelist);
}
