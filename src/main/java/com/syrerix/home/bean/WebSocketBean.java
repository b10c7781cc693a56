/*
 * Carries one message as a flat set of optional values plus two nested structures: a DataBean, and
 * a PlanFeedBean whose two lists hold OnceBean and PlantableBean entries. Nothing here parses,
 * validates or derives data; each getter returns its stored field and each setter replaces it, so
 * all fields start at null, 0 or false until set. The nested DataBean and PlanFeedBean are public
 * fields as well as being behind accessors, so either route reaches the same instance. All five
 * classes implement Serializable, so a full message including its nested lists can go through Java
 * object serialization, provided the List objects placed in it are serializable too.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested classes, so each gets a JVM-computed one;
 * changing any field list changes it and earlier serialized forms will no longer read back.
 */
public class WebSocketBean implements Serializable {

    private String text;
    private int status;
    private int realTimePicture;
    private String sdMoveMode;
    private int code;
    private String time;
    private int level;
    private int mode;
    private int volume;
    private String pirAlert;
    private String url;
    private String wsMessage;
    private String enable;
    /**
     * Public field with a capitalised name; getPlanFeed and setPlanFeed read and write this same
     * reference, and it stays null until assigned, so callers must check it before reaching its
     * lists.
     */
    public PlanFeedBean PlanFeed;
    /**
     * Boxed Integer, unlike the int fields around it, so it can hold null to mark absence;
     * unboxing the result of getSdCardReco into an int while it is null throws
     * NullPointerException.
     */
    private Integer sdCardReco;
    private String wsType;
    private String devType;
    private int devPower;
    private int cameraState;
    private int sd_State;
    private String title;
    private String id;
    private String instLed;
    private String userId;
    private String pirGrade;
    private String moveGrade;
    private String devicesName;
    /**
     * Public like PlanFeed and shared with getData/setData; null until assigned.
     */
    public DataBean data;
    /**
     * sdCapacity is free text, while SD_freeDisk and SD_blockDisk below are int, so those two
     * cannot hold values above 2147483647 and nothing relates them to sdCapacity.
     */
    private String sdCapacity;
    private String camType;
    private int SD_freeDisk;
    private String devicesCode;
    private String fixedOptLight;
    private String version;
    private String cloudStorageReco;
    private int SD_blockDisk;
    private String cloudRecoModu;
    /**
     * setIrLed assigns its parameter irLed to this field through this.IrLed; toString labels it
     * IrLed with the same capital.
     */
    private String IrLed;
    private String wifiName;
    private String pirSysMode;
    private String lightGrade;
    /**
     * Held by reference: getUserIds returns this same array and setUserIds keeps the caller's
     * array, so changing an element through either side changes this bean's contents; toString
     * renders it with Arrays.toString, e.g. [a, b], or null when unset.
     */
    private String[] userIds;
    private String priDevice;
    private String cloudStorage;
    private String apStatus;
    private String moveAlert;
    private String ledEI;
    private String sysPowerRun;
    private String recoVersion;
    private String device;
    /**
     * Boxed Long, so it may be null, and getCreateTime hands that null back; it is one of the
     * fields toString leaves out.
     */
    private Long createTime;

    public String getApStatus() {
        return apStatus;
    }

    public String getCamType() {
        return camType;
    }

    public int getCameraState() {
        return cameraState;
    }

    public String getCloudRecoModu() {
        return cloudRecoModu;
    }

    public String getCloudStorage() {
        return cloudStorage;
    }

    public String getCloudStorageReco() {
        return cloudStorageReco;
    }

    public int getCode() {
        return code;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public DataBean getData() {
        return data;
    }

    public int getDevPower() {
        return devPower;
    }

    public String getDevType() {
        return devType;
    }

    public String getDevice() {
        return device;
    }

    public String getDevicesCode() {
        return devicesCode;
    }

    public String getDevicesName() {
        return devicesName;
    }

    public String getEnable() {
        return enable;
    }

    /**
     * Reads errStatus, which is declared further down among the setters; field position within a
     * class does not affect this access.
     */
    public int getErrStatus() {
        return errStatus;
    }

    public String getFixedOptLight() {
        return fixedOptLight;
    }

    public String getId() {
        return id;
    }

    public String getInstLed() {
        return instLed;
    }

    public String getIrLed() {
        return IrLed;
    }

    public String getLedEI() {
        return ledEI;
    }

    public int getLevel() {
        return level;
    }

    public String getLightGrade() {
        return lightGrade;
    }

    public int getMode() {
        return mode;
    }

    public String getMoveAlert() {
        return moveAlert;
    }

    public String getMoveGrade() {
        return moveGrade;
    }

    public String getPirAlert() {
        return pirAlert;
    }

    public String getPirGrade() {
        return pirGrade;
    }

    public String getPirSysMode() {
        return pirSysMode;
    }

    public PlanFeedBean getPlanFeed() {
        return PlanFeed;
    }

    public String getPriDevice() {
        return priDevice;
    }

    public int getRealTimePicture() {
        return realTimePicture;
    }

    public String getRecoVersion() {
        return recoVersion;
    }

    public int getSD_blockDisk() {
        return SD_blockDisk;
    }

    public int getSD_freeDisk() {
        return SD_freeDisk;
    }

    public String getSdCapacity() {
        return sdCapacity;
    }

    /**
     * May return null, unlike the int getters around it.
     */
    public Integer getSdCardReco() {
        return sdCardReco;
    }

    public String getSdMoveMode() {
        return sdMoveMode;
    }

    public int getSd_State() {
        return sd_State;
    }

    public int getStatus() {
        return status;
    }

    public String getSysPowerRun() {
        return sysPowerRun;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getUserIds() {
        return userIds;
    }

    public String getVersion() {
        return version;
    }

    public int getVolume() {
        return volume;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWsMessage() {
        return wsMessage;
    }

    public String getWsType() {
        return wsType;
    }

    /**
     * An ordinary instance field defaulting to 0 despite its position after the getters; it has a
     * getter and setter but toString does not print it.
     */
    private int errStatus;

    public void setApStatus(String apStatus) {
        this.apStatus = apStatus;
    }

    public void setCamType(String camType) {
        this.camType = camType;
    }

    public void setCameraState(int cameraState) {
        this.cameraState = cameraState;
    }

    public void setCloudRecoModu(String cloudRecoModu) {
        this.cloudRecoModu = cloudRecoModu;
    }

    public void setCloudStorage(String cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public void setCloudStorageReco(String cloudStorageReco) {
        this.cloudStorageReco = cloudStorageReco;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setDevPower(int devPower) {
        this.devPower = devPower;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDevicesCode(String devicesCode) {
        this.devicesCode = devicesCode;
    }

    public void setDevicesName(String devicesName) {
        this.devicesName = devicesName;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setErrStatus(int errStatus) {
        this.errStatus = errStatus;
    }

    public void setFixedOptLight(String fixedOptLight) {
        this.fixedOptLight = fixedOptLight;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstLed(String instLed) {
        this.instLed = instLed;
    }

    public void setIrLed(String irLed) {
        this.IrLed = irLed;
    }

    public void setLedEI(String ledEI) {
        this.ledEI = ledEI;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLightGrade(String lightGrade) {
        this.lightGrade = lightGrade;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMoveAlert(String moveAlert) {
        this.moveAlert = moveAlert;
    }

    public void setMoveGrade(String moveGrade) {
        this.moveGrade = moveGrade;
    }

    public void setPirAlert(String pirAlert) {
        this.pirAlert = pirAlert;
    }

    public void setPirGrade(String pirGrade) {
        this.pirGrade = pirGrade;
    }

    public void setPirSysMode(String pirSysMode) {
        this.pirSysMode = pirSysMode;
    }

    /**
     * Writes the lowercase parameter into the capitalised public PlanFeed field; passing null
     * clears it.
     */
    public void setPlanFeed(PlanFeedBean planFeed) {
        this.PlanFeed = planFeed;
    }

    public void setPriDevice(String priDevice) {
        this.priDevice = priDevice;
    }

    public void setRealTimePicture(int realTimePicture) {
        this.realTimePicture = realTimePicture;
    }

    public void setRecoVersion(String recoVersion) {
        this.recoVersion = recoVersion;
    }

    public void setSD_blockDisk(int SD_blockDisk) {
        this.SD_blockDisk = SD_blockDisk;
    }

    public void setSD_freeDisk(int SD_freeDisk) {
        this.SD_freeDisk = SD_freeDisk;
    }

    public void setSdCapacity(String sdCapacity) {
        this.sdCapacity = sdCapacity;
    }

    /**
     * Accepts null, which is how an absent value is kept apart from 0.
     */
    public void setSdCardReco(Integer sdCardReco) {
        this.sdCardReco = sdCardReco;
    }

    public void setSdMoveMode(String sdMoveMode) {
        this.sdMoveMode = sdMoveMode;
    }

    public void setSd_State(int sd_State) {
        this.sd_State = sd_State;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSysPowerRun(String sysPowerRun) {
        this.sysPowerRun = sysPowerRun;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the caller's array without copying, so later changes the caller makes to that array
     * show through this bean.
     */
    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWsMessage(String wsMessage) {
        this.wsMessage = wsMessage;
    }

    public void setWsType(String wsType) {
        this.wsType = wsType;
    }

    /**
     * Prints every field except text, createTime and errStatus, in an order unlike the declaration
     * order. The nested data and PlanFeed go through their own toString, which neither DataBean
     * nor PlanFeedBean overrides, so they appear as the default class name, @ and hexadecimal
     * hash, e.g. com.syrerix.home.bean.WebSocketBean$DataBean@1b6d3586, or null when unset, rather
     * than as their contents.
     */
    @Override
    public String toString() {
        return "WebSocketBean{" +
                "wsType='" + wsType + '\'' +
                ", devType='" + devType + '\'' +
                ", userId='" + userId + '\'' +
                ", data=" + data +
                ", sdCapacity='" + sdCapacity + '\'' +
                ", SD_freeDisk=" + SD_freeDisk +
                ", devicesCode='" + devicesCode + '\'' +
                ", devicesName='" + devicesName + '\'' +
                ", title='" + title + '\'' +
                ", instLed='" + instLed + '\'' +
                ", version='" + version + '\'' +
                ", SD_blockDisk=" + SD_blockDisk +
                ", devPower=" + devPower +
                ", sdMoveMode='" + sdMoveMode + '\'' +
                ", sdCardReco=" + sdCardReco +
                ", wifiName='" + wifiName + '\'' +
                ", userIds=" + Arrays.toString(userIds) +
                ", sd_State=" + sd_State +
                ", IrLed='" + IrLed + '\'' +
                ", apStatus='" + apStatus + '\'' +
                ", cameraState=" + cameraState +
                ", id='" + id + '\'' +
                ", pirAlert='" + pirAlert + '\'' +
                ", pirGrade='" + pirGrade + '\'' +
                ", moveGrade='" + moveGrade + '\'' +
                ", camType='" + camType + '\'' +
                ", fixedOptLight='" + fixedOptLight + '\'' +
                ", cloudStorageReco='" + cloudStorageReco + '\'' +
                ", cloudRecoModu='" + cloudRecoModu + '\'' +
                ", pirSysMode='" + pirSysMode + '\'' +
                ", lightGrade='" + lightGrade + '\'' +
                ", priDevice='" + priDevice + '\'' +
                ", cloudStorage='" + cloudStorage + '\'' +
                ", moveAlert='" + moveAlert + '\'' +
                ", ledEI='" + ledEI + '\'' +
                ", sysPowerRun='" + sysPowerRun + '\'' +
                ", recoVersion='" + recoVersion + '\'' +
                ", device='" + device + '\'' +
                ", status=" + status +
                ", realTimePicture=" + realTimePicture +
                ", code=" + code +
                ", enable='" + enable + '\'' +
                ", PlanFeed=" + PlanFeed +
                ", level=" + level +
                ", mode=" + mode +
                ", volume=" + volume +
                ", url='" + url + '\'' +
                ", time='" + time + '\'' +
                ", wsMessage='" + wsMessage + '\'' +
                '}';
    }

    /**
     * Nested record of title, content, createTime and device identifiers; its createTime is a
     * primitive long, so an unset value reads as 0 here rather than the null the outer createTime
     * can hold. It declares no toString, which is why the outer toString shows only its identity.
     */
    public static class DataBean implements Serializable {

        private String title;
        private String content;
        private long createTime;
        private String devicesCode;
        private String devicesName;
        private String id;

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getDevicesCode() {
            return devicesCode;
        }

        public String getDevicesName() {
            return devicesName;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDevicesCode(String devicesCode) {
            this.devicesCode = devicesCode;
        }

        public void setDevicesName(String devicesName) {
            this.devicesName = devicesName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Groups two independent lists that both start null; the getters return the stored List
     * itself, so adding to or removing from the returned list changes this bean, and setting one
     * list leaves the other untouched.
     */
    public static class PlanFeedBean implements Serializable {
        private List<OnceBean> once;
        private List<PlantableBean> plantable;

        public List<OnceBean> getOnce() {
            return once;
        }

        public List<PlantableBean> getPlantable() {
            return plantable;
        }

        public void setOnce(List<OnceBean> once) {
            this.once = once;
        }

        public void setPlantable(List<PlantableBean> plantable) {
            this.plantable = plantable;
        }

        /**
         * One entry of the once list: date and time kept as text, measure and sta as int
         * defaulting to 0, with no parsing or range check on any of them.
         */
        public static class OnceBean implements Serializable {

            private String date;
            private int measure;
            private int sta;
            private String time;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public int getMeasure() {
                return measure;
            }

            public void setMeasure(int measure) {
                this.measure = measure;
            }

            public int getSta() {
                return sta;
            }

            public void setSta(int sta) {
                this.sta = sta;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }

        /**
         * Entry of the plantable list; besides the values it shares with OnceBean it keeps
         * formatTime, realDate and realTime as separate strings that nothing here derives from
         * date or time, so each must be set on its own.
         */
        public static class PlantableBean implements Serializable {

            private String date;
            private String formatTime;
            private int measure;
            private String realDate;
            private String realTime;
            private int sta;
            private String time;
            /**
             * These two flags are the only fields with initialisers, and false is also the default
             * a boolean field gets, so either way a new entry starts neither optional nor
             * selected; neither flag appears in any toString.
             */
            private boolean isOptional = false;
            private boolean isSelected = false;

            public String getDate() {
                return date;
            }

            /**
             * Follows the boolean is/set pattern, so JavaBeans introspection reports
             * isSelected()/setSelected and isOptional()/setOptional as properties named selected
             * and optional.
             */
            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            public boolean isOptional() {
                return isOptional;
            }

            public void setOptional(boolean optional) {
                isOptional = optional;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getFormatTime() {
                return formatTime;
            }

            public void setFormatTime(String formatTime) {
                this.formatTime = formatTime;
            }

            public int getMeasure() {
                return measure;
            }

            public void setMeasure(int measure) {
                this.measure = measure;
            }

            public String getRealDate() {
                return realDate;
            }

            public void setRealDate(String realDate) {
                this.realDate = realDate;
            }

            public String getRealTime() {
                return realTime;
            }

            public void setRealTime(String realTime) {
                this.realTime = realTime;
            }

            public int getSta() {
                return sta;
            }

            public void setSta(int sta) {
                this.sta = sta;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
