/*
 * Bridges uni-app JavaScript calls to native audio work: it creates, starts, stops and releases
 * recording and playback through SyrerixAudioManager.instance(), and routes phone output between
 * the speaker and the earpiece through the Android AudioManager. The expected call order is open,
 * then startRecord/startPlay, then stopRecord/stopPlay, then close. Pitch shifting is forced off
 * on both open and close, so switchPitchSemiTones only lasts until the next open or close. The
 * routing methods act on the system AudioManager and do not depend on the module's own state.
 */
package com.syrerix.uniplugin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.audio.SyrerixAudioManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

/**
 * 功能描述：音频模块
 */
public class SyrerixAudioModule extends UniModule {

    /**
     * Single log tag shared by every method, so all native logs from this module can be filtered
     * together.
     */
    private static final String TAG = "jsLog";

    /**
     * With fastjson, a missing boolean key reads as false and a missing int key reads as 0.
     * Sending {devId:"x"} with no flags therefore creates neither recorder nor player. A null
     * options object throws before anything is created.
     */
    @UniJSMethod(uiThread = true)
    public void open(JSONObject options) {
        UniLogUtils.d(TAG, "native-open音频模块");
        // 音频数据设备id
        String devId = options.getString("devId");
        // 音频数据-是否启用音频录制功能
        boolean audioRecordEnable = options.getBooleanValue("audioRecordEnable");
        // 音频数据-音频录制类型
        int audioRecordType = options.getIntValue("audioRecordType");
        // 音频数据-音频录制采样率
        int audioRecordSampleRate = options.getIntValue("audioRecordSampleRate");
        // 音频数据-音频录制声道数
        int audioRecordChannel = options.getIntValue("audioRecordChannel");
        //	音频录制位深
        int audioRecordBits = options.getIntValue("audioRecordBits");

        // 音频数据-是否启用音频播放功能
        boolean audioPlayEnable = options.getBooleanValue("audioPlayEnable");
        // 音频数据-手机播放音频类型
        int audioPlayType = options.getIntValue("audioPlayType");
        // 音频数据-手机播放音频采样率
        int audioPlaySampleRate = options.getIntValue("audioPlaySampleRate");
        // 音频播放声道数
        int audioPlayChannel = options.getIntValue("audioPlayChannel");
        // 音频播放位深
        int audioPlayBits = options.getIntValue("audioPlayBits");
        // 音频变声
        SyrerixAudioManager.instance().setPitchSemiTones(false);
        // Recorder and player are created independently, so either, both or neither can exist
        // after open; only the recorder is given the app context.
        if (audioRecordEnable) {
            SyrerixAudioManager.instance().createRecorder(mUniSDKInstance.getContext(), devId, audioRecordType, audioRecordSampleRate, audioRecordChannel, audioRecordBits);
        }
        if (audioPlayEnable) {
            SyrerixAudioManager.instance().createPlayer(devId, audioPlayType, audioPlaySampleRate, audioPlayChannel, audioPlayBits);
        }
    }

    /**
     * Releases the player first, then the recorder, and then turns pitch shifting off so a later
     * open starts unshifted.
     */
    @UniJSMethod(uiThread = true)
    public void close() {
        UniLogUtils.d(TAG, "native-close音频模块");
        SyrerixAudioManager.instance().deletePlayer();
        SyrerixAudioManager.instance().destroyRecorder();
        // 音频变声
        SyrerixAudioManager.instance().setPitchSemiTones(false);
    }

    /**
     * Only starts recording when audioRecordEnable is true in this call's options, independent of
     * the flag given to open.
     */
    @UniJSMethod(uiThread = true)
    public void startRecord(JSONObject options) {
        UniLogUtils.d(TAG, "native-start音频模块录音功能");
        // 音频数据设备id
        String devId = options.getString("devId");
        // 音频数据-是否启用音频录制功能
        boolean audioRecordEnable = options.getBooleanValue("audioRecordEnable");
        if (audioRecordEnable) {
            SyrerixAudioManager.instance().startRecord(devId);
        }
    }

    @UniJSMethod(uiThread = true)
    public void stopRecord() {
        UniLogUtils.d(TAG, "native-stop音频模块录音功能");
        SyrerixAudioManager.instance().stopRecord();
    }

    /**
     * Only the audioPlayEnable flag decides whether playback starts; startPlay() takes no device
     * id.
     */
    @UniJSMethod(uiThread = true)
    public void startPlay(JSONObject options) {
        UniLogUtils.d(TAG, "native-start音频模块播放功能");
        // 音频数据设备id
        options.getString("devId");
        // 音频数据-是否启用音频播放功能
        boolean audioPlayEnable = options.getBooleanValue("audioPlayEnable");
        if (audioPlayEnable) {
            SyrerixAudioManager.instance().startPlay();
        }
    }

    @UniJSMethod(uiThread = true)
    public void stopPlay() {
        UniLogUtils.d(TAG, "native-stop音频模块播放功能");
        SyrerixAudioManager.instance().stopPlay();
    }

    /**
     * Produces the same routing as setAudioSystemSpeakerPhone: Samsung devices get
     * MODE_IN_COMMUNICATION, all others MODE_NORMAL, then speakerphone on.
     */
    @UniJSMethod(uiThread = true)
    public void setPhoneSpeakerOn() {
        UniLogUtils.d(TAG, "native-请求手机扬声器开");
        AudioManager utilAudioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        if ("samsung".equals(Build.BRAND)) {
            // 三星手机使用通话模式代替默认的MODE_NORMAL模式
            utilAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            utilAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        utilAudioManager.setSpeakerphoneOn(true);//设置扬声器外放
    }

    /**
     * Changes only the speakerphone flag; the audio mode is left as earlier calls set it.
     */
    @UniJSMethod(uiThread = true)
    public void setPhoneSpeakerOff() {
        UniLogUtils.d(TAG, "native-请求手机扬声器关");
        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Earpiece routing here sets the mode before turning the speakerphone off.
     */
    @UniJSMethod(uiThread = true)
    public void setAudioPlayByEarPhone() {
        UniLogUtils.d(TAG, "native-设置手机音频从听筒播放");
        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Uses communication mode with the speakerphone off, like setAudioSystemEarPhone.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Only resets the mode to MODE_NORMAL; a speakerphone flag left on by an earlier call stays
     * on.
     */
    @UniJSMethod(uiThread = true)
    public void setAudioPlayBySpeaker() {
        UniLogUtils.d(TAG, "native-设置手机音频从扬声器播放");
        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @UniJSMethod(uiThread = true)
    public void setAudioSystemSpeakerPhone() {
        UniLogUtils.d(TAG, "native-setAudioSystemSpeakerPhone");
        AudioManager utilAudioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);

        // Build.BRAND is compared case-sensitively, so only the exact lowercase "samsung" takes
        // this branch.
        if ("samsung".equals(Build.BRAND)) {
            utilAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            utilAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

        utilAudioManager.setSpeakerphoneOn(true);
    }

    /**
     * Turns the speakerphone off before switching to MODE_IN_COMMUNICATION, the reverse order of
     * setAudioPlayByEarPhone.
     */
    @UniJSMethod(uiThread = true)
    public void setAudioSystemEarPhone() {
        UniLogUtils.d(TAG, "native-setAudioSystemEarPhone");

        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Touches only the mode, not the speakerphone flag.
     */
    @UniJSMethod(uiThread = true)
    public void setAudioSystemNormal() {
        UniLogUtils.d(TAG, "native-setAudioSystemNormal");

        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Pass true to enable pitch shifting and false to disable it. Call this after open, because
     * open resets the setting to false.
     */
    @UniJSMethod(uiThread = true)
    public void switchPitchSemiTones(boolean switchPitchSemiTones) {
        UniLogUtils.d(TAG, "native-设置音频变声");
        SyrerixAudioManager.instance().setPitchSemiTones(switchPitchSemiTones);
    }
}
