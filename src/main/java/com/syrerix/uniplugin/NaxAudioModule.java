/*
 * Exposes audio controls to the uni-app JavaScript side. Every JS-callable method runs on the UI
 * thread and does one of two things: it forwards to the shared NaxPlayer.getInstance() object, or
 * it changes the system AudioManager's mode and speakerphone flag. The NaxPlayer calls open or
 * close the audio graph, start or stop playback and recording, and toggle pitch shifting. The
 * module keeps no fields of its own, so all calls from JS share whatever state that single player
 * instance holds. The AudioManager methods differ only in the mode they pick and whether they
 * touch the speakerphone flag. Whichever of them runs last decides the routing.
 */
package com.syrerix.uniplugin;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.media.NaxPlayer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

/**
 * @Description Syrerix 音频处理
 */
public class NaxAudioModule extends UniModule {

    private static final String TAG = "jsLog";

    public NaxAudioModule() {

    }


    /**
     * 关闭音频通道
     */
    @UniJSMethod(uiThread = true)
    public void close() {
        UniLogUtils.d(TAG, "native-close音频模块");
        NaxPlayer player = NaxPlayer.getInstance();
        player.closeAudioGraph();
    }

    /**
     * 打开音频通道
     * @param param 音频参数，含设备唯一编码devId
     */
    @UniJSMethod(uiThread = true)
    public void open(final JSONObject param) {
        UniLogUtils.d(TAG, "native-open音频模块");
        // param must be non-null. A missing devId key gives null, which is passed on unchanged.
        String devId = param.getString("devId");

        // The whole object, devId included, is turned back into a JSON string and bound by
        // fastjson, so keys whose names match NaxAudioParams properties fill those fields.
        NaxPlayer.NaxAudioParams audioParams = JSON.parseObject(param.toJSONString(), NaxPlayer.NaxAudioParams.class);
        NaxPlayer player = NaxPlayer.getInstance();
        // The context comes from the uni instance that owns this module, not from a stored field.
        player.openAudioGraph(mUniSDKInstance.getContext(), devId, audioParams);
    }

    /**
     * 设置手机扬声器关闭
     */
    @UniJSMethod(uiThread = true)
    public void setPhoneSpeakerOff() {
        UniLogUtils.d(TAG, "native-请求手机扬声器关");
        // This sets communication mode with the speakerphone off, the same end state that
        // setAudioPlayByEarPhone produces.
        AudioManager audio = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setSpeakerphoneOn(false);
    }

    /**
     * 设置手机扬声器打开
     */
    @UniJSMethod(uiThread = true)
    public void setPhoneSpeakerOn() {
        UniLogUtils.d(TAG, "native-请求手机扬声器开");
        AudioManager audio = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Normal mode is set before the speakerphone flag, so the flag is applied under the mode
        // it is meant for.
        audio.setMode(AudioManager.MODE_NORMAL);
        audio.setSpeakerphoneOn(true);
    }

    /**
     * 设置手机音频从听筒播放
     */
    @UniJSMethod(uiThread = true)
    public void setAudioPlayByEarPhone() {
        UniLogUtils.d(TAG, "native-设置手机音频从听筒播放");
        AudioManager audio = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The mode switches to communication and the speakerphone flag is turned off.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION); // 把声音设定成等于用耳机通话
        audio.setSpeakerphoneOn(false);
    }

    /**
     * 设置手机音频从扬声器播放
     */
    @UniJSMethod(uiThread = true)
    public void setAudioPlayBySpeaker() {
        UniLogUtils.d(TAG, "native-设置手机音频从扬声器播放");
        AudioManager audio = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Only the mode changes here. The speakerphone flag keeps whatever value an earlier call
        // left.
        audio.setMode(AudioManager.MODE_NORMAL);

    }

    /**
     * 使能手机音频播放功能
     * @param param {"devId":"设备唯一编码","audioPlayEnable":true}
     */
    @UniJSMethod(uiThread = true)
    public void startPlay(final JSONObject param) {
        UniLogUtils.d(TAG, "native-start音频模块播放功能");

        String devId = param.getString("devId");
        // fastjson's getBooleanValue yields false for a missing or null key, so omitting
        // audioPlayEnable makes this call a no-op.
        boolean audioPlayEnable = param.getBooleanValue("audioPlayEnable");

        // A false flag does not stop anything already playing. Stopping is done only through
        // stopPlay.
        if(audioPlayEnable){
            NaxPlayer player = NaxPlayer.getInstance();
            player.startPlay();
        }
    }

    /**
     * 关闭手机音频播放功能
     */
    @UniJSMethod(uiThread = true)
    public void stopPlay() {
        UniLogUtils.d(TAG, "native-stop音频模块播放功能");
        NaxPlayer player = NaxPlayer.getInstance();
        player.stopPlay();
    }

    /**
     * 使能手机音频录音功能
     * @param param {"devId":"设备唯一编码","audioRecordEnable":true}
     */
    @UniJSMethod(uiThread = true)
    public void startRecord(final JSONObject param) {
        UniLogUtils.d(TAG, "native-start音频模块录音功能");

        String devId = param.getString("devId");
        boolean audioRecordEnable = param.getBooleanValue("audioRecordEnable");

        if(audioRecordEnable){
            NaxPlayer player = NaxPlayer.getInstance();
            // Unlike startPlay, recording is bound to the device code, which is passed straight to
            // the player.
            player.startRecord(devId);
        }
    }

    /**
     * 关闭手机音频录音功能
     */
    @UniJSMethod(uiThread = true)
    public void stopRecord() {
        UniLogUtils.d(TAG, "native-stop音频模块录音功能");
        NaxPlayer player = NaxPlayer.getInstance();
        player.stopRecord();
    }


    /**
     * 音频变声
     * @param enable true打开变声
     */
    @UniJSMethod(uiThread = true)
    public void switchPitchSemiTones(final boolean enable) {
        UniLogUtils.d(TAG, "native-设置音频变声");
        NaxPlayer player = NaxPlayer.getInstance();
        // JS must pass a bare boolean rather than an object. true turns pitch shifting on and
        // false turns it off.
        player.setPitchSemiTones(enable);
    }

    /**
     * 设置音频启动为通话模式（系统模式）
     */
    @UniJSMethod(uiThread = true)
    public void setAudioSystemEarPhone() {
        UniLogUtils.d(TAG, "native-setAudioSystemEarPhone");
        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The flag is cleared before the mode is set, the reverse of setPhoneSpeakerOff. Both
        // leave communication mode with the speaker off.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * 设置音频启动为免提模式（系统模式）
     */
    @UniJSMethod(uiThread = true)
    public void setAudioSystemSpeakerPhone() {
        UniLogUtils.d(TAG, "native-setAudioSystemSpeakerPhone");
        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Communication mode with the speakerphone on gives hands-free routing while staying in
        // the call-style mode.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 设置音频启动为普通模式（系统模式）
     */
    @UniJSMethod(uiThread = true)
    public void setAudioSystemNormal() {
        UniLogUtils.d(TAG, "native-setAudioSystemNormal");
        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Like setAudioPlayBySpeaker, this leaves the speakerphone flag untouched.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
