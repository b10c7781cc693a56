/*
 * Wraps a status code, a message and a list of setting records. Each record ties a setting type,
 * parameter, unit, integer quency value and sort number to a device and an app user, with four
 * boolean flags. As with the other holders, values pass unchanged through setters and getters, and
 * the list is shared by reference.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceSettingBean implements Serializable {
    private int code;
    private String message;
    /**
     * Public and returned directly by getData, so callers see and change the same list; it stays
     * null until set.
     */
    public List<DeviceDataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DeviceDataBean> getData() {
        return data;
    }

    public void setData(List<DeviceDataBean> data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The third nested class named DeviceDataBean in this package, distinct from those in
     * DeviceListBean and DeviceLiveBean, so code handling more than one must qualify the name.
     */
    public static class DeviceDataBean implements Serializable {
        private String appUserId;
        /**
         * An int here, while the nested DeviceDataBean in DeviceListBean stores deleteFlag as a
         * String.
         */
        private int deleteFlag;
        private String devicesCode;
        private String devicesId;
        private String devicesType;
        private String id;
        /**
         * The four boolean fields use the is prefix, which their accessors drop (isAlert/setAlert,
         * isEnable/setEnable, isShare/setShare, isOpen/setOpen). The bean property names are
         * therefore alert, enable, share and open, and all four default to false.
         */
        private boolean isAlert;
        private boolean isEnable;
        private boolean isOpen;
        private boolean isShare;
        private String settingParam;
        private int settingQuency;
        private String settingType;
        private String settingUnit;
        /**
         * A plain int; nothing in this class orders records by it, so any sorting has to happen
         * where the list is used.
         */
        private int sortNum;

        public String getAppUserId() {
            return appUserId;
        }

        public void setAppUserId(String appUserId) {
            this.appUserId = appUserId;
        }

        public int getDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(int deleteFlag) {
            this.deleteFlag = deleteFlag;
        }

        public String getDevicesCode() {
            return devicesCode;
        }

        public void setDevicesCode(String devicesCode) {
            this.devicesCode = devicesCode;
        }

        public String getDevicesId() {
            return devicesId;
        }

        public void setDevicesId(String devicesId) {
            this.devicesId = devicesId;
        }

        public String getDevicesType() {
            return devicesType;
        }

        public void setDevicesType(String devicesType) {
            this.devicesType = devicesType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isAlert() {
            return isAlert;
        }

        public void setAlert(boolean alert) {
            isAlert = alert;
        }

        public boolean isEnable() {
            return isEnable;
        }

        public void setEnable(boolean enable) {
            isEnable = enable;
        }

        public boolean isShare() {
            return isShare;
        }

        public void setShare(boolean share) {
            isShare = share;
        }

        public String getSettingParam() {
            return settingParam;
        }

        public void setSettingParam(String settingParam) {
            this.settingParam = settingParam;
        }

        public int getSettingQuency() {
            return settingQuency;
        }

        public void setSettingQuency(int settingQuency) {
            this.settingQuency = settingQuency;
        }

        public String getSettingType() {
            return settingType;
        }

        public void setSettingType(String settingType) {
            this.settingType = settingType;
        }

        public String getSettingUnit() {
            return settingUnit;
        }

        public void setSettingUnit(String settingUnit) {
            this.settingUnit = settingUnit;
        }

        public int getSortNum() {
            return sortNum;
        }

        public void setSortNum(int sortNum) {
            this.sortNum = sortNum;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }
    }
}
