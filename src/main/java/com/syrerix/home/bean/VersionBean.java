/*
 * Holds app version data: an app URL, content text, an h5 version, a force-upgrade flag kept as a
 * String, an int versionCode and a versionName. Every String starts null and versionCode starts at
 * 0 until set.
 */
package com.syrerix.home.bean;

public class VersionBean {
    /**
     * appUrl :
     * content :
     * h5Version :
     * isForceUpgrade :
     * versionCode :
     * versionName :
     */

    private String appUrl;
    private String content;
    private String h5Version;
    /**
     * isForceUpgrade is a String, not a boolean, so callers compare its text rather than test it,
     * and it is null when never set.
     */
    private String isForceUpgrade;
    /**
     * versionCode is the int form and reads 0 when never set, so a numeric comparison sees 0 for a
     * missing code.
     */
    private int versionCode;
    private String versionName;

    public String getAppUrl() {
        return appUrl;
    }

    public String getContent() {
        return content;
    }

    public String getH5Version() {
        return h5Version;
    }

    public String getIsForceUpgrade() {
        return isForceUpgrade;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setH5Version(String h5Version) {
        this.h5Version = h5Version;
    }

    public void setIsForceUpgrade(String isForceUpgrade) {
        this.isForceUpgrade = isForceUpgrade;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
