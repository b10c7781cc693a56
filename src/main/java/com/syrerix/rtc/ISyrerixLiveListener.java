package com.syrerix.rtc;

import java.util.Map;

/**
 * Listener for live-stream events per did: stream start and stop, map-shaped device messages,
 * address, integer errors, and playback registration and photo data.
 */
public interface ISyrerixLiveListener {

    void onLiveStreamStart(String did);

    void onLiveStreamStop(String did);

    void onDeviceMessage(Map<String, Object> msg, String did);

    void onDeviceAddress(String address);

    void onError(int errorCode);

    void onDevicePlaybackChannelRegister();

    void onDevicePlaybackPhotoData(int picId, String data, String did);

}
