/*
 * Pairs a date string with the list of DeviceMediaBean items for it, plus a timestamp and a flag
 * for whether the item can be selected.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

public class DateGridItemBean implements Serializable {
    private String date;
    private List<DeviceMediaBean> deviceMedia;
    private long timestamp = 0;
    private boolean canSelected = false;

    /**
     * Stores the given list reference without copying it, so later changes to that list show
     * through getDeviceMedia(). timestamp stays 0 and canSelected stays false until their setters
     * run.
     */
    public DateGridItemBean(String date, List<DeviceMediaBean> deviceMedia) {
        this.date = date;
        this.deviceMedia = deviceMedia;
    }

    public String getDate() {
        return date;
    }

    public List<DeviceMediaBean> getDeviceMedia() {
        return deviceMedia;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCanSelected() {
        return canSelected;
    }

    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceMedia(List<DeviceMediaBean> deviceMedia) {
        this.deviceMedia = deviceMedia;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
