package com.syrerix.home.common.holder;

import com.syrerix.home.bean.MessageRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands lists from one screen to the next in memory (album photos to the preview, the message list
 * to the message details), where an Intent extra would be too large.
 */
public class TempDataHolder {

    private static final TempDataHolder INSTANCE = new TempDataHolder();

    private List<String[]> albumPhotos = new ArrayList<>();
    private List<MessageRecordBean.RecordBean.RecordItemBean> messages = new ArrayList<>();

    private TempDataHolder() {
    }

    public static TempDataHolder getInstance() {
        return INSTANCE;
    }

    public List<String[]> getAlbumPhotos() {
        return albumPhotos;
    }

    public void setAlbumPhotos(List<String[]> albumPhotos) {
        this.albumPhotos = albumPhotos == null ? new ArrayList<>() : albumPhotos;
    }

    public void clearAlbumPhotos() {
        albumPhotos = new ArrayList<>();
    }

    public List<MessageRecordBean.RecordBean.RecordItemBean> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageRecordBean.RecordBean.RecordItemBean> messages) {
        this.messages = messages == null ? new ArrayList<>() : messages;
    }

    public void clearMessages() {
        messages = new ArrayList<>();
    }
}
