/*
 * Holds the version check reply: data tells whether an update exists, for which platform, where to
 * fetch it (wgtUrl or pkgUrl) and a remark to show. code and message have no getters.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

/**
 * Reply of getNewVersion: whether a newer version exists and where to get it.
 */
public class VersionUpdateBean implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * forcedUpdate "1" means the update cannot be closed.
     */
    public static class DataBean implements Serializable {

        /**
         * A real boolean, unlike forcedUpdate, which is a string.
         */
        private boolean update;
        private String platform;
        private String wgtUrl;
        private String pkgUrl;
        private String remark;
        /**
         * Compare with "1".equals(...), which also gives false when the value is null.
         */
        private String forcedUpdate;

        public boolean isUpdate() {
            return update;
        }

        public String getPlatform() {
            return platform;
        }

        public String getWgtUrl() {
            return wgtUrl;
        }

        public String getPkgUrl() {
            return pkgUrl;
        }

        public String getRemark() {
            return remark;
        }

        public String getForcedUpdate() {
            return forcedUpdate;
        }
    }
}
