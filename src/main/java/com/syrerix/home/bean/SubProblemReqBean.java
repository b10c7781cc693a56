/*
 * Request holder for a submitted problem: the owner's user id, an image string and a description,
 * each starting as "" so unset fields read empty, not null.
 */
package com.syrerix.home.bean;

public class SubProblemReqBean {

    // 问题所属人
    private String appUserId = "";
    // 问题图片
    private String imgs = "";
    // 问题描述
    private String content = "";

    public String getAppUserId() {
        return appUserId;
    }

    public String getContent() {
        return content;
    }

    public String getImgs() {
        return imgs;
    }

    /**
     * Like the other setters, this stores null as given, replacing the "" default.
     */
    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
