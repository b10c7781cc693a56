/*
 * Holds one error report as String fields, which it stores and returns without processing. Unlike
 * most beans in this package, it does not implement Serializable.
 */
package com.syrerix.home.bean;

public class ErrorBean {
    private String id;
    private String errName;
    /**
     * The field name starts with an upper-case letter while the accessors use userId. Tools that
     * map by field name see UserId, and tools that map by accessor see userId.
     */
    private String UserId;
    private String appVersion;
    private String language;
    private String stackTrace;
    private String deviceInfo;


    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getErrName() {
        return errName;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getUserId() {
        return UserId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setErrName(String errName) {
        this.errName = errName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
