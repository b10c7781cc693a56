/*
 * Holds a code, a message and a nested data record. That record combines camera and hardware
 * settings, device registration fields and a nested server connection record. All three classes
 * only store and return fields and implement Serializable, so the whole object graph can go
 * through Java serialization as long as every value it reaches is serializable. Nothing is
 * computed or validated: each getter returns the stored value and each setter replaces it.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class DeviceSettingDataBean implements Serializable {
    /**
     * A primitive int, so it reads 0 until set, and a missing code cannot be told apart from a
     * code of 0.
     */
    private int code;
    private String message;
    /**
     * Public as well as reachable through getData and setData, so code may write it directly. It
     * stays null until set, so callers of getData must handle null.
     */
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

    /**
     * Settings fields come first and registration fields come after the settings accessors. Java
     * ignores declaration order, so new fields can go in either group. DeviceVersionBean and
     * DeviceWatchingBean also have a nested class with this simple name, but they are separate
     * types, so code that imports more than one must qualify the name.
     */
    public static class DeviceDataBean implements Serializable {

        /**
         * Camera and hardware settings are held as ints that default to 0. A zero therefore cannot
         * be told apart from a field that was never set.
         */
        private int camPixelX;
        private int camPixelY;
        private int instLed;
        /**
         * The only text field in the settings group, null until set.
         */
        private String settingParam;
        private int irLed;
        private int mirrorFlip;
        private int motorStatus;
        private int moveAlert;
        private int battery;
        private int sdDevStatus;
        /**
         * A boolean with an underscore in its name. Its accessors are isIs_rf433_exist and
         * setIs_rf433_exist, so renaming the field means renaming both accessors together.
         */
        private boolean is_rf433_exist;
        private int speedGrade;
        private int moveGrade;
        private int interStatus;

        /**
         * Returns the stored int as is, with no scaling or range limit applied.
         */
        public int getBattery() {
            return battery;
        }

        public int getIrLed() {
            return irLed;
        }

        public int getSdDevStatus() {
            return sdDevStatus;
        }

        public boolean isIs_rf433_exist() {
            return is_rf433_exist;
        }

        public int getCamPixelX() {
            return camPixelX;
        }

        public int getCamPixelY() {
            return camPixelY;
        }

        public int getInstLed() {
            return instLed;
        }

        public String getSettingParam() {
            return settingParam;
        }

        public int getMirrorFlip() {
            return mirrorFlip;
        }

        public int getMotorStatus() {
            return motorStatus;
        }

        public int getMoveAlert() {
            return moveAlert;
        }

        public int getSpeedGrade() {
            return speedGrade;
        }

        public int getMoveGrade() {
            return moveGrade;
        }

        public int getInterStatus() {
            return interStatus;
        }

        public void setCamPixelX(int camPixelX) {
            this.camPixelX = camPixelX;
        }

        public void setCamPixelY(int camPixelY) {
            this.camPixelY = camPixelY;
        }

        public void setInstLed(int instLed) {
            this.instLed = instLed;
        }

        public void setSettingParam(String settingParam) {
            this.settingParam = settingParam;
        }

        public void setMirrorFlip(int mirrorFlip) {
            this.mirrorFlip = mirrorFlip;
        }

        public void setMotorStatus(int motorStatus) {
            this.motorStatus = motorStatus;
        }

        public void setMoveAlert(int moveAlert) {
            this.moveAlert = moveAlert;
        }

        public void setSpeedGrade(int speedGrade) {
            this.speedGrade = speedGrade;
        }

        public void setMoveGrade(int moveGrade) {
            this.moveGrade = moveGrade;
        }

        public void setInterStatus(int interStatus) {
            this.interStatus = interStatus;
        }

        public void setIrLed(int irLed) {
            this.irLed = irLed;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public void setSdDevStatus(int sdDevStatus) {
            this.sdDevStatus = sdDevStatus;
        }

        public void setIs_rf433_exist(boolean is_rf433_exist) {
            this.is_rf433_exist = is_rf433_exist;
        }

        /**
         * All registration fields are Strings, including those whose names read like flags or
         * times, such as deleteFlag, isAlert, isOnline and createTime. Compare them as text and
         * expect null when they are unset.
         */
        private String bindTime;

        private String createTime;

        private String deleteFlag;

        private String devicesBatch;

        private String devicesCode;

        private String devicesImg;

        private String devicesIp;

        private String devicesManageId;

        private String devicesName;

        private String devicesState;

        private String devicesType;

        private String id;

        private String isAlert;

        private String isOnline;

        private String lastConnTime;

        private String lon;

        private String remark;

        private String serverType;

        /**
         * Null until set, so reading its host or ports needs a null check first.
         */
        private ServerInfoBean serverInfo;

        /**
         * Declared as Object, so any value can be stored here. Java serialization of the enclosing
         * bean throws NotSerializableException if the value held here is not Serializable.
         */
        private Object unReadNum;

        public String getBindTime() {
            return bindTime;
        }

        public void setBindTime(String bindTime) {
            this.bindTime = bindTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(String deleteFlag) {
            this.deleteFlag = deleteFlag;
        }

        public String getDevicesBatch() {
            return devicesBatch;
        }

        public void setDevicesBatch(String devicesBatch) {
            this.devicesBatch = devicesBatch;
        }

        public String getDevicesCode() {
            return devicesCode;
        }

        public void setDevicesCode(String devicesCode) {
            this.devicesCode = devicesCode;
        }

        public String getDevicesImg() {
            return devicesImg;
        }

        public void setDevicesImg(String devicesImg) {
            this.devicesImg = devicesImg;
        }

        public String getDevicesIp() {
            return devicesIp;
        }

        public void setDevicesIp(String devicesIp) {
            this.devicesIp = devicesIp;
        }

        public String getDevicesManageId() {
            return devicesManageId;
        }

        public void setDevicesManageId(String devicesManageId) {
            this.devicesManageId = devicesManageId;
        }

        public String getDevicesName() {
            return devicesName;
        }

        public void setDevicesName(String devicesName) {
            this.devicesName = devicesName;
        }

        public String getDevicesState() {
            return devicesState;
        }

        public void setDevicesState(String devicesState) {
            this.devicesState = devicesState;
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

        public String getIsAlert() {
            return isAlert;
        }

        public void setIsAlert(String isAlert) {
            this.isAlert = isAlert;
        }

        public String getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(String isOnline) {
            this.isOnline = isOnline;
        }

        public String getLastConnTime() {
            return lastConnTime;
        }

        public void setLastConnTime(String lastConnTime) {
            this.lastConnTime = lastConnTime;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getServerType() {
            return serverType;
        }

        public void setServerType(String serverType) {
            this.serverType = serverType;
        }

        public ServerInfoBean getServerInfo() {
            return serverInfo;
        }

        public void setServerInfo(ServerInfoBean serverInfo) {
            this.serverInfo = serverInfo;
        }

        /**
         * Returns the raw Object, so callers must check its runtime type before casting.
         */
        public Object getUnReadNum() {
            return unReadNum;
        }

        public void setUnReadNum(Object unReadNum) {
            this.unReadNum = unReadNum;
        }

        /**
         * Connection record with a domain, a host, two int ports, two password strings and a uid.
         * DeviceWatchingBean.serConfBean has the same seven fields but is an unrelated class, so
         * one cannot be assigned to the other and values must be copied field by field.
         */
        public static class ServerInfoBean implements Serializable {
            private String domain;

            private String host;

            /**
             * Both ports are ints that default to 0, and any int is accepted without a range
             * check.
             */
            private int managePort;

            /**
             * Both password strings are stored and returned exactly as given, with no encoding or
             * masking here.
             */
            private String pwd;

            private String tarPwd;

            private int tcpPort;

            private String uid;

            public String getDomain() {
                return domain;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }

            public String getHost() {
                return host;
            }

            public void setHost(String host) {
                this.host = host;
            }

            public int getManagePort() {
                return managePort;
            }

            public void setManagePort(int managePort) {
                this.managePort = managePort;
            }

            public String getPwd() {
                return pwd;
            }

            public void setPwd(String pwd) {
                this.pwd = pwd;
            }

            public String getTarPwd() {
                return tarPwd;
            }

            public void setTarPwd(String tarPwd) {
                this.tarPwd = tarPwd;
            }

            public int getTcpPort() {
                return tcpPort;
            }

            public void setTcpPort(int tcpPort) {
                this.tcpPort = tcpPort;
            }

            public String getUid() {
                return uid;
            }

            /**
             * Setters in this record overwrite without validation, so an empty or null uid is kept
             * as given.
             */
            public void setUid(String uid) {
                this.uid = uid;
            }
        }
    }
}
