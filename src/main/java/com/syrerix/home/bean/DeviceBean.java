/*
 * Carries a device's id, name, status, background image and battery level; only deviceId can be
 * read back here, the others are write-only. It implements Serializable, so the object travels
 * whole with Java serialization.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

/**
 * A device as handed between the settings and sharing screens.
 */
public class DeviceBean implements Serializable {

    private String deviceId;
    private String deviceName;
    private String status;
    private String backgroundImage;
    private int batteryLevel;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * No range is checked, so any int is stored.
     */
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
