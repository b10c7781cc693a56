package com.syrerix.home.bean;

/**
 * One entry of a plain video list.
 */
public class VideoInfo {

    private String title;

    public String getTitle() {
        return title;
    }
}
