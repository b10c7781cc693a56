/*
 * Describes one media item by source, id, date and type. It also holds two selection flags,
 * optional times and status strings, a Base64 image string and an in-memory Bitmap.
 */
package com.syrerix.home.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class DeviceMediaBean implements Serializable {

    private String src;
    private String id;
    private String date;
    private String type;
    private boolean canSelected = false; //是否可以选择
    private boolean isChoose = false; //是否被选择

    private String times;
    private String status;
    private String base64IMG;
    /**
     * Marked transient because android.graphics.Bitmap does not implement java.io.Serializable.
     * After deserialization this field is null, while base64IMG, a plain String, survives the
     * round trip.
     */
    private transient Bitmap bitmap;

    /**
     * The only constructor, so every instance needs its four identifying fields up front. The
     * other fields keep their defaults, false for the flags and null for the strings and bitmap,
     * until their setters run.
     */
    public DeviceMediaBean(String src, String id, String date, String type) {
        this.src = src;
        this.id = id;
        this.date = date;
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCanSelected() {
        return canSelected;
    }

    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBase64IMG() {
        return base64IMG;
    }

    public void setBase64IMG(String base64IMG) {
        this.base64IMG = base64IMG;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
