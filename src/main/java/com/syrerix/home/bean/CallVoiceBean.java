/*
 * Holds one call-voice entry: its id and name, where its file lives, and three flags for the
 * playing, selected and delete states. The host is kept apart from filePath, so joining them into
 * a full address is left to callers. The class is Serializable, and its fields are only Strings
 * and booleans.
 */
package com.syrerix.home.bean;

import com.syrerix.home.common.config.Config;

import java.io.Serializable;

public class CallVoiceBean implements Serializable {
    // 通話語音id
    private String id;
    // 通話語音名稱
    private String voiceName;
    //語音地址
    private String filePath;

    /**
     * host defaults to the call-voice file host (Config.MEDIA_URL). setHost replaces it for this
     * instance only, and filePath is kept separately from it.
     */
    private String host = Config.MEDIA_URL;
    //語音名字
    private String fileName;

    //是否播放
    private boolean isPlay;
    //是否選中狀態
    private boolean isSelected;
    //是否是刪除狀態
    private boolean deleteFlag;

    /**
     * Sets only id and voiceName. filePath and fileName stay null and all three flags stay false
     * until their setters run, while host keeps its default.
     */
    public CallVoiceBean(String id, String voiceName) {
        this.id = id;
        this.voiceName = voiceName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The fields isPlay and isSelected are reached through setPlay/isPlay and
     * setSelected/isSelected, so the bean property names drop the is prefix.
     */
    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }
}
