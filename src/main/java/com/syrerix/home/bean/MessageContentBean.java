/*
 * Holds one message's content: text, an event id, a cloud flag stored as a String, a video length
 * as an int, two media URLs and an image array, with plain getters and setters.
 */
package com.syrerix.home.bean;

public class MessageContentBean {

    private String content;
    private String eventId;
    private String isCloud;
    /**
     * videoLong is an int, so it reads 0 when never set.
     */
    private int videoLong;

    /**
     * Both URL fields start as "", so an unset URL reads empty rather than null; passing null to a
     * setter still stores null.
     */
    private String mp4FileUrl = "";
    private String thumbnailFileUrl = "";
    private String[] img;

    public String getContent() {
        return content;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * getImg and setImg pass the array reference itself, so element writes by either side are seen
     * by the other.
     */
    public String[] getImg() {
        return img;
    }

    public String getIsCloud() {
        return isCloud;
    }

    public String getMp4FileUrl() {
        return mp4FileUrl;
    }

    public String getThumbnailFileUrl() {
        return thumbnailFileUrl;
    }

    public int getVideoLong() {
        return videoLong;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setImg(String[] img) {
        this.img = img;
    }

    public void setIsCloud(String isCloud) {
        this.isCloud = isCloud;
    }

    public void setMp4FileUrl(String mp4FileUrl) {
        this.mp4FileUrl = mp4FileUrl;
    }

    public void setThumbnailFileUrl(String thumbnailFileUrl) {
        this.thumbnailFileUrl = thumbnailFileUrl;
    }

    public void setVideoLong(int videoLong) {
        this.videoLong = videoLong;
    }
}
