/*
 * Callback contract for live-stream events. Most methods receive a MessageBackBean, while device
 * messages arrive as a map with a type string, and playback photo data arrives as a channel number
 * plus file name and data strings.
 */
package com.syrerix.home.common.sdk;

import com.syrerix.home.bean.MessageBackBean;

import java.util.Map;

public interface INaxLiveListener {
    void onDeviceAddress(MessageBackBean messageBackBean);

    void onDeviceMessage(Map<String, Object> map,String type);

    void onError(MessageBackBean messageBackBean);

    void onLiveStreamStart(MessageBackBean messageBackBean);

    void onLiveStreamStop(MessageBackBean messageBackBean);

    void onDevicePlaybackChannelRegister();

    void onDevicePlaybackPhotoData(int channel,String fileName,String photoData);
}
