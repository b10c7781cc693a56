/*
 * Holds one network entry's id, name, int type and password. It is built either all at once
 * through the four-argument constructor or empty through the no-argument one and then filled by
 * setters.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class WifiInfoBean implements Serializable {
    private String wifiId;
    private String wifiName;
    private int wifiType;
    private String wifiPassword;

    public String getWifiId() {
        return wifiId;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiId(String wifiId) {
        this.wifiId = wifiId;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    /**
     * Includes wifiPassword as plain text alongside the other three fields, so anything that
     * receives this string receives the password too.
     */
    @Override
    public String toString() {
        return "WifiInfoBean{" +
                "wifiId='" + wifiId + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", wifiType=" + wifiType +
                ", wifiPassword='" + wifiPassword + '\'' +
                '}';
    }

    public WifiInfoBean(String wifiId, String wifiName, int wifiType, String wifiPassword) {
        this.wifiId = wifiId;
        this.wifiName = wifiName;
        this.wifiType = wifiType;
        this.wifiPassword = wifiPassword;
    }

    /**
     * Leaves the three String fields null and wifiType at 0.
     */
    public WifiInfoBean() {
    }
}
