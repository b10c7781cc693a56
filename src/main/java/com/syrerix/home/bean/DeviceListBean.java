/*
 * Holds a status code, a message and a list of device records. Each record carries camera, network
 * and state fields, plus two nested objects: one for server connection data and one for an unread
 * count. Every class here is a plain data holder: values enter through setters or the public data
 * field and leave through getters, with no validation, copying or derived values. All three nested
 * types implement Serializable, so a whole DeviceListBean, including its list and nested objects,
 * can go through Java serialization. Unset int fields read as 0, booleans as false and references
 * as null.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Outer wrapper around the list, with no state beyond the three fields below. An instance whose
 * data is null is valid, so callers must check for null before iterating.
 */
public class DeviceListBean implements Serializable {
    /**
     * Stays 0 until setCode runs, so a freshly built bean looks the same as one whose code was set
     * to 0.
     */
    private int code;
    private String message;
    /**
     * Public as well as reachable through getData and setData, so code can replace the list
     * directly. Both paths use the same field, and neither checks for null.
     */
    public List<DeviceDataBean> data;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself, not a copy, so adding, removing or reordering elements
     * through the result changes what every other holder of this bean sees.
     */
    public List<DeviceDataBean> getData() {
        return data;
    }

    public void setData(List<DeviceDataBean> data) {
        this.data = data;
    }

    /**
     * One device entry whose fields are independent; none is computed from another. Being static,
     * it holds no reference to an outer DeviceListBean and can be built and serialized on its own.
     * DeviceLiveBean and DeviceSettingBean also have nested classes named DeviceDataBean, which
     * are separate types, so imports must name the enclosing class.
     */
    public static class DeviceDataBean implements Serializable {
        /**
         * Plain int with no bounds check; whatever the setter receives is stored, negative values
         * included.
         */
        private int battery;
        private String bindTime;
        private int camPixelX;
        private int camPixelY;
        private String createTime;
        /**
         * A String here, while the nested DeviceDataBean in DeviceSettingBean keeps deleteFlag as
         * an int. Moving the value between the two needs an explicit conversion.
         */
        private String deleteFlag;
        private String devicesBatch;
        private String devicesCode;
        private String devicesImg;
        private String devicesIp;
        private String devicesManageId;
        private String devicesName;
        private String devicesState;
        private String devicesTitle;
        private String devicesType;
        private String fixedOptLight;
        private String id;
        /**
         * An int here, while DeviceRemarkBean keeps instLed, IrLed, moveAlert and moveGrade as
         * Strings. Copying these four between the two classes needs parsing in one direction and
         * formatting in the other.
         */
        private int instLed;
        private int interStatus;
        private int irLed;
        /**
         * Kept as a String rather than a boolean, so any online check has to compare text, and the
         * value is null if never set.
         */
        private String isOnline;
        private String lastConnTime;
        private String lightGrade;
        private String lon;
        private int mirrorFlip;
        private int motorStatus;
        private int moveAlert;
        private int moveGrade;
        private String msgId;
        private String remark;
        private int sdDevStatus;
        /**
         * Its class implements Serializable, which this field requires: a non-serializable object
         * here would make serializing the whole device record throw NotSerializableException.
         */
        private ServerInfoBean serverInfo;
        private String serverType;
        private int speedGrade;
        /**
         * Null until setUnReadNum runs, so calling getUnReadNum().getAlert() on a fresh record
         * without a check throws NullPointerException.
         */
        private ReadNumBean unReadNum;
        /**
         * Defaults to false. Its accessors are isSelect and setSelect, so JavaBeans introspection
         * names the property select, not isSelect.
         */
        private boolean isSelect;
        /**
         * Defaults to false. Its accessors sit after the nested classes and follow the isSelect
         * pattern, giving the bean property name open.
         */
        private boolean isOpen;
        /**
         * The accessors isIs_rf433_exist and setIs_rf433_exist give a bean property named
         * is_rf433_exist, matching the field name exactly.
         */
        private boolean is_rf433_exist;

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public String getBindTime() {
            return bindTime;
        }

        public void setBindTime(String bindTime) {
            this.bindTime = bindTime;
        }

        public int getCamPixelX() {
            return camPixelX;
        }

        public void setCamPixelX(int camPixelX) {
            this.camPixelX = camPixelX;
        }

        public int getCamPixelY() {
            return camPixelY;
        }

        public void setCamPixelY(int camPixelY) {
            this.camPixelY = camPixelY;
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

        public String getDevicesTitle() {
            return devicesTitle;
        }

        public void setDevicesTitle(String devicesTitle) {
            this.devicesTitle = devicesTitle;
        }

        public String getDevicesType() {
            return devicesType;
        }

        public void setDevicesType(String devicesType) {
            this.devicesType = devicesType;
        }

        public String getFixedOptLight() {
            return fixedOptLight;
        }

        public void setFixedOptLight(String fixedOptLight) {
            this.fixedOptLight = fixedOptLight;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getInstLed() {
            return instLed;
        }

        public void setInstLed(int instLed) {
            this.instLed = instLed;
        }

        public int getInterStatus() {
            return interStatus;
        }

        public void setInterStatus(int interStatus) {
            this.interStatus = interStatus;
        }

        public int getIrLed() {
            return irLed;
        }

        public void setIrLed(int irLed) {
            this.irLed = irLed;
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

        public String getLightGrade() {
            return lightGrade;
        }

        public void setLightGrade(String lightGrade) {
            this.lightGrade = lightGrade;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public int getMirrorFlip() {
            return mirrorFlip;
        }

        public void setMirrorFlip(int mirrorFlip) {
            this.mirrorFlip = mirrorFlip;
        }

        public int getMotorStatus() {
            return motorStatus;
        }

        public void setMotorStatus(int motorStatus) {
            this.motorStatus = motorStatus;
        }

        public int getMoveAlert() {
            return moveAlert;
        }

        public void setMoveAlert(int moveAlert) {
            this.moveAlert = moveAlert;
        }

        public int getMoveGrade() {
            return moveGrade;
        }

        public void setMoveGrade(int moveGrade) {
            this.moveGrade = moveGrade;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getSdDevStatus() {
            return sdDevStatus;
        }

        public void setSdDevStatus(int sdDevStatus) {
            this.sdDevStatus = sdDevStatus;
        }

        public ServerInfoBean getServerInfo() {
            return serverInfo;
        }

        public void setServerInfo(ServerInfoBean serverInfo) {
            this.serverInfo = serverInfo;
        }

        public String getServerType() {
            return serverType;
        }

        public void setServerType(String serverType) {
            this.serverType = serverType;
        }

        public int getSpeedGrade() {
            return speedGrade;
        }

        public void setSpeedGrade(int speedGrade) {
            this.speedGrade = speedGrade;
        }

        public ReadNumBean getUnReadNum() {
            return unReadNum;
        }

        public void setUnReadNum(ReadNumBean unReadNum) {
            this.unReadNum = unReadNum;
        }

        public boolean isSelect() {
            return isSelect;
        }

        /**
         * The parameter is named select, not isSelect, so the bare field name refers to the field
         * and no this is needed.
         */
        public void setSelect(boolean select) {
            isSelect = select;
        }

        public boolean isIs_rf433_exist() {
            return is_rf433_exist;
        }

        public void setIs_rf433_exist(boolean is_rf433_exist) {
            this.is_rf433_exist = is_rf433_exist;
        }

        /**
         * Connection data for one device: two host-type strings, two port numbers, two
         * password-type strings and a uid. The ports are plain ints with no range check, so 0
         * appears both when never set and when 0 was passed in.
         */
        public static class ServerInfoBean implements Serializable {
            private String domain;
            private String host;
            private int managePort;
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

            public void setUid(String uid) {
                this.uid = uid;
            }
        }

        /**
         * Wraps a single counter. Because the device record holds it as an object reference, the
         * record can carry null when no count was supplied, which differs from an object holding
         * 0.
         */
        public static class ReadNumBean implements Serializable {
            private int alert;

            public int getAlert() {
                return alert;
            }

            public void setAlert(int alert) {
                this.alert = alert;
            }
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }
    }


}
