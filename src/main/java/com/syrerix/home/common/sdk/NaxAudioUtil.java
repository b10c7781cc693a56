/*
 * Wraps the Android AudioManager and the NaxPlayer singleton for stream audio. The routing methods
 * share one lazily cached AudioManager: the first call with a non-null Context stores it, and
 * later callers may pass null. Audio-graph calls go straight to NaxPlayer. open must run before
 * createRecorder, which acts only while the isOpenAudioGraph flag is true; open sets that flag and
 * close clears it. Playback and recording are started and stopped separately, and startPlay acts
 * only when the map allows sending.
 */
package com.syrerix.home.common.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.syrerix.home.common.util.LogUtil;
import com.syrerix.media.NaxPlayer;

import java.util.Map;

public class NaxAudioUtil {

    private static final String TAG = "jsLog";
    private AudioManager naxAudioManager = null;
    private boolean isOpenAudioGraph = false;

    /**
     * A null Context returns the cached manager, which stays null until some call passes a real
     * Context. Otherwise the system service is fetched once and reused.
     */
    private AudioManager getAudioManager(Context activity) {
        if (activity == null) {
            return this.naxAudioManager;
        }
        if (this.naxAudioManager == null) {
            this.naxAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        return this.naxAudioManager;
    }

    public void adjustStreamVolume(int audioFlag, Context activity) {
        int direction = AudioManager.ADJUST_LOWER;
        // Any audioFlag other than 1 lowers the volume, so 0 or 2 both step the music stream down
        // one notch and show the system volume panel.
        if (audioFlag == 1) {
            direction = AudioManager.ADJUST_RAISE;
        }
        // With a cached manager the activity argument is ignored and the new level is logged.
        // Without one, the manager is fetched from activity, or nothing happens when activity is
        // null.
        if (this.naxAudioManager != null) {
            this.naxAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
            Log.i(TAG, "AudioManager.STREAM_VOICE_CALL Volume:" + this.naxAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return;
        }
        AudioManager audioManager = getAudioManager(activity);
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void close() {
        LogUtil.d(TAG, "native-close音频模块");
        NaxPlayer.getInstance().closeAudioGraph();
        // Clearing the flag makes createRecorder do nothing until open runs again.
        this.isOpenAudioGraph = false;
    }

    public void createRecorder(Context activity) {
        try {
            // Before open, or after close, this does nothing and logs nothing.
            if (this.isOpenAudioGraph) {
                NaxPlayer.getInstance().createRecorder(activity);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "createRecorder failed: " + e.getMessage());
        }
    }

    public void open(Map<String, Object> jsonObject, String streamId, Context activity) {
        LogUtil.d(TAG, "native-open音频模块");
        NaxPlayer.NaxAudioParams naxAudioParams = new NaxPlayer.NaxAudioParams();
        // The map's audio_play_* keys fill the audioRecord* fields, and the audio_send_* keys fill
        // audioPlay*. Each cast expects the exact boxed type, so a mismatched value throws
        // ClassCastException out of open.
        naxAudioParams.audioRecordEnable = (Boolean) jsonObject.get("is_audio_play_enable");
        naxAudioParams.audioRecordType = (Integer) jsonObject.get("audio_play_type");
        naxAudioParams.audioRecordSampleRate = (Integer) jsonObject.get("audio_play_sample_rate");
        naxAudioParams.audioRecordChannel = (Integer) jsonObject.get("audio_play_channel");
        naxAudioParams.audioRecordBits = (Integer) jsonObject.get("audio_play_bits");
        naxAudioParams.audioPlayEnable = (Boolean) jsonObject.get("is_audio_send_enable");
        naxAudioParams.audioPlayType = (Integer) jsonObject.get("audio_send_type");
        naxAudioParams.audioPlaySampleRate = (Integer) jsonObject.get("audio_send_sample_rate");
        naxAudioParams.audioPlayChannel = (Integer) jsonObject.get("audio_send_channel");
        naxAudioParams.audioPlayBits = (Integer) jsonObject.get("audio_send_bits");
        NaxPlayer.getInstance().openAudioGraph(activity, streamId, naxAudioParams);
        // Set only after openAudioGraph returns, so a throw anywhere above leaves the flag false.
        this.isOpenAudioGraph = true;
    }

    public void playSoundMode(boolean isPlayEnable, Context activity) {
        if (this.naxAudioManager != null) {
            // Mode 3 is MODE_IN_COMMUNICATION, and in that mode routing is left alone. In any
            // other mode, true routes to the speakerphone and false to the earpiece, and both
            // switch the mode to 3. Passing null works here because the manager is already cached.
            if (this.naxAudioManager.getMode() != 3) {
                Log.i(TAG, "native-setAudio: 模式 " + this.naxAudioManager.getMode());
                if (isPlayEnable) {
                    setAudioSystemSpeakerPhone(null);
                    return;
                } else {
                    setAudioSystemEarPhone(null);
                    return;
                }
            }
            return;
        }
        Log.i(TAG, "native-setAudio: naxAudioManager == null");
        // Without a cached manager nothing is routed. A non-null activity only caches the manager,
        // so the call must be repeated to take effect.
        if (activity == null || this.naxAudioManager != null) {
        } else {
            getAudioManager(activity);
        }
    }


    /**
     * Unlike setAudioSystemEarPhone, this only changes the mode, to MODE_IN_CALL; the speakerphone
     * and Bluetooth settings keep their current state.
     */
    public void setAudioPlayByEarPhone(Context activity) {
        AudioManager audioManager = getAudioManager(activity);
        if (audioManager == null) {
            return;
        }
        LogUtil.d(TAG, "native-设置手机音频从听筒播放");
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    /**
     * Has the same effect as setAudioSystemNormal: only the mode is reset, and the speakerphone
     * state is untouched.
     */
    public void setAudioPlayBySpeaker(Context activity) {
        AudioManager audioManager = getAudioManager(activity);
        if (audioManager == null) {
            return;
        }
        LogUtil.d(TAG, "native-设置手机音频从扬声器播放");
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void setAudioSystemEarPhone(Context activity) {
        AudioManager audioManager = getAudioManager(activity);
        if (audioManager == null) {
            return;
        }
        LogUtil.d(TAG, "native-setAudioSystemEarPhone");
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(false);
        audioManager.setBluetoothA2dpOn(false);
        try {
            // The parameter string is set through reflection. If that fails, the error is logged
            // and the routing set above remains.
            Class.forName("android.media.AudioManager").getMethod("setParameters", String.class).invoke(audioManager, "proximity_speaker=false");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "native-setAudioSystemEarPhone -----> " + e.getMessage());
        }
    }

    public void setAudioSystemNormal(Context activity) {
        AudioManager audioManager = getAudioManager(activity);
        if (audioManager == null) {
            return;
        }
        LogUtil.d(TAG, "native-setAudioSystemNormal");
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Mirrors setAudioSystemEarPhone, except that the speakerphone is turned on and no parameter
     * string is sent.
     */
    public void setAudioSystemSpeakerPhone(Context activity) {
        AudioManager audioManager = getAudioManager(activity);
        if (audioManager == null) {
            return;
        }
        LogUtil.d(TAG, "native-setAudioSystemSpeakerPhone");
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setBluetoothScoOn(false);
        audioManager.setBluetoothA2dpOn(false);
    }

    public void setPhoneSpeakerOff(Context activity) {
        AudioManager audioManager = getAudioManager(activity);
        if (audioManager == null) {
            return;
        }
        LogUtil.d(TAG, "native-请求手机扬声器关");
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Unlike setPhoneSpeakerOff, which uses MODE_IN_COMMUNICATION, turning the speaker on switches
     * to MODE_NORMAL.
     */
    public void setPhoneSpeakerOn(Context activity) {
        AudioManager audioManager = getAudioManager(activity);
        if (audioManager == null) {
            return;
        }
        LogUtil.d(TAG, "native-请求手机扬声器开");
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    public void startPlay(Map<String, Object> jsonObject) {
        LogUtil.d(TAG, "native-start音频模块播放功能");
        // Reads the same key that open stores in audioPlayEnable. A missing key throws
        // NullPointerException when the value is unboxed.
        if ((boolean) jsonObject.get("is_audio_send_enable")) {
            NaxPlayer.getInstance().startPlay();
        }
    }


    public void startRecord(String streamId) {
        LogUtil.d(TAG, "native-start音频模块录音功能");
        // 空值检查
        if (TextUtils.isEmpty(streamId)) {
            LogUtil.e(TAG, "startRecord: devId is null or empty");
            return;
        }

        try {
            NaxPlayer.getInstance().startRecord(streamId);
        } catch (Exception e) {
            LogUtil.e(TAG, "startRecord failed: " + e.getMessage());
        }
    }

    /**
     * Unlike startRecord, this method and stopRecord let exceptions from NaxPlayer propagate.
     */
    public void stopPlay() {
        LogUtil.d(TAG, "native-stop音频模块播放功能");
        NaxPlayer.getInstance().stopPlay();
    }

    public void stopRecord() {
        LogUtil.d(TAG, "native-stop音频模块录音功能");
        NaxPlayer.getInstance().stopRecord();
    }

    public void switchPitchSemiTones(boolean isPitchEnable) {
        LogUtil.d(TAG, "native-设置音频变声");
        // Only an on/off switch reaches NaxPlayer; no semitone amount is chosen here.
        NaxPlayer.getInstance().setPitchSemiTones(isPitchEnable);
    }
}
