/*
 * Holds a code, a message and a nested data record with an open flag, a refresh date, an update
 * flag and a version id. Both classes only store and return values and implement Serializable.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class DeviceVersionBean implements Serializable {
    private int code;
    private String message;
    public DeviceDataBean data;

    public int getCode() {
        return code;
    }

    public DeviceDataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DeviceDataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DeviceDataBean implements Serializable {
        /**
         * isOpen and refreshDate are Strings, so they are compared as text and read null until
         * set.
         */
        private String isOpen;

        private String refreshDate;


        /**
         * A primitive boolean, so it reads false until set. Its getter is isUpdate rather than
         * getUpdate.
         */
        private boolean update;

        private String versionId;

        public String getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(String isOpen) {
            this.isOpen = isOpen;
        }

        public String getRefreshDate() {
            return refreshDate;
        }

        public void setRefreshDate(String refreshDate) {
            this.refreshDate = refreshDate;
        }


        public boolean isUpdate() {
            return update;
        }

        public void setUpdate(boolean update) {
            this.update = update;
        }

        public String getVersionId() {
            return versionId;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }


    }
}
