package com.syrerix;

import com.alibaba.fastjson.JSONObject;

/**
 * Live-stream events; stream start, stop and messages name their device.
 */
public interface ISyrerixLiveListener {

    void onLiveStreamStart(String did);

    void onLiveStreamStop(String did);

    void onDeviceMessage(JSONObject msg, String did);

    void onDeviceAddress(String address);

    void onError(int errorCode);

    void onDevicePlaybackChannelRegister();

}
