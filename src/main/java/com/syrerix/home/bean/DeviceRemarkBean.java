/*
 * Holds thirty-four independent values: twenty-three Strings, ten ints and one String array of
 * user ids. Each has a getter and setter that store and return it unchanged. Nothing is validated
 * or derived, so unset Strings and the array are null and unset ints are 0. toString renders every
 * field on one line.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Unlike the other classes here, it has no code and message wrapper and no nested types; the
 * settings values sit directly on this object.
 */
public class DeviceRemarkBean implements Serializable {
    /**
     * moveAlert, instLed, IrLed and moveGrade are Strings here but ints in the nested
     * DeviceDataBean of DeviceListBean. mirrorFlip, camPixelX and camPixelY are ints in both, and
     * fixedOptLight and lightGrade are Strings in both, so only the first group needs conversion
     * when copying.
     */
    private String moveAlert;
    private String fixedOptLight;
    private String instLed;
    private String priDevice;
    private String sdMoveMode;
    private int sdCardReco;
    private String pirSysMode;
    private int mirrorFlip;
    private String userId;
    private String cloudStorage;
    private String recoVersion;
    private String rf433Dev;
    private String cloudRecoModu;
    private String ledEI;
    private String sdCapacity;
    private String apStatus;
    /**
     * Capitalised field name. The setter assigns IrLed = irLed without this, which works only
     * because the parameter differs in case. Renaming the parameter to IrLed would make the line
     * assign the parameter to itself and leave the field null.
     */
    private String IrLed;
    private String wifiName;
    /**
     * SD_freeDisk and SD_blockDisk are ints, so no value above 2147483647 fits, and a wider number
     * must be narrowed before it reaches the int setter.
     */
    private int SD_freeDisk;
    private int devPower;
    private String moveGrade;
    private String pirGrade;
    private String cloudStorageReco;
    private String sysPowerRun;
    private String pirAlert;
    /**
     * Stored and returned as the same array reference, so changing an element through getUserIds
     * changes this bean. toString prints it through Arrays.toString: an array holding a and b
     * shows as [a, b], and a null array shows as null.
     */
    private String[] userIds;
    private String lightGrade;
    private int camPixelX;
    private int SD_blockDisk;
    private String version;
    private int cameraState;
    private int realTimePicture;
    private int camPixelY;
    private int sd_State;

    public String getApStatus() {
        return apStatus;
    }

    public void setApStatus(String apStatus) {
        this.apStatus = apStatus;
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

    public int getCameraState() {
        return cameraState;
    }

    public void setCameraState(int cameraState) {
        this.cameraState = cameraState;
    }

    public String getCloudRecoModu() {
        return cloudRecoModu;
    }

    public void setCloudRecoModu(String cloudRecoModu) {
        this.cloudRecoModu = cloudRecoModu;
    }

    public String getCloudStorage() {
        return cloudStorage;
    }

    public void setCloudStorage(String cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public String getCloudStorageReco() {
        return cloudStorageReco;
    }

    public void setCloudStorageReco(String cloudStorageReco) {
        this.cloudStorageReco = cloudStorageReco;
    }

    public int getDevPower() {
        return devPower;
    }

    public void setDevPower(int devPower) {
        this.devPower = devPower;
    }

    public String getFixedOptLight() {
        return fixedOptLight;
    }

    public void setFixedOptLight(String fixedOptLight) {
        this.fixedOptLight = fixedOptLight;
    }

    public String getInstLed() {
        return instLed;
    }

    public void setInstLed(String instLed) {
        this.instLed = instLed;
    }

    public String getIrLed() {
        return IrLed;
    }

    public void setIrLed(String irLed) {
        IrLed = irLed;
    }

    public String getLedEI() {
        return ledEI;
    }

    public void setLedEI(String ledEI) {
        this.ledEI = ledEI;
    }

    public String getLightGrade() {
        return lightGrade;
    }

    public void setLightGrade(String lightGrade) {
        this.lightGrade = lightGrade;
    }

    public int getMirrorFlip() {
        return mirrorFlip;
    }

    public void setMirrorFlip(int mirrorFlip) {
        this.mirrorFlip = mirrorFlip;
    }

    public String getMoveAlert() {
        return moveAlert;
    }

    public void setMoveAlert(String moveAlert) {
        this.moveAlert = moveAlert;
    }

    public String getMoveGrade() {
        return moveGrade;
    }

    public void setMoveGrade(String moveGrade) {
        this.moveGrade = moveGrade;
    }

    public String getPirAlert() {
        return pirAlert;
    }

    public void setPirAlert(String pirAlert) {
        this.pirAlert = pirAlert;
    }

    public String getPirGrade() {
        return pirGrade;
    }

    public void setPirGrade(String pirGrade) {
        this.pirGrade = pirGrade;
    }

    public String getPirSysMode() {
        return pirSysMode;
    }

    public void setPirSysMode(String pirSysMode) {
        this.pirSysMode = pirSysMode;
    }

    public String getPriDevice() {
        return priDevice;
    }

    public void setPriDevice(String priDevice) {
        this.priDevice = priDevice;
    }

    public int getRealTimePicture() {
        return realTimePicture;
    }

    public void setRealTimePicture(int realTimePicture) {
        this.realTimePicture = realTimePicture;
    }

    public String getRecoVersion() {
        return recoVersion;
    }

    public void setRecoVersion(String recoVersion) {
        this.recoVersion = recoVersion;
    }

    public String getRf433Dev() {
        return rf433Dev;
    }

    public void setRf433Dev(String rf433Dev) {
        this.rf433Dev = rf433Dev;
    }

    public int getSD_blockDisk() {
        return SD_blockDisk;
    }

    public int getSD_freeDisk() {
        return SD_freeDisk;
    }

    public void setSD_blockDisk(int SD_blockDisk) {
        this.SD_blockDisk = SD_blockDisk;
    }

    public void setSD_freeDisk(int SD_freeDisk) {
        this.SD_freeDisk = SD_freeDisk;
    }

    public String getSdCapacity() {
        return sdCapacity;
    }

    public void setSdCapacity(String sdCapacity) {
        this.sdCapacity = sdCapacity;
    }

    public int getSdCardReco() {
        return sdCardReco;
    }

    public void setSdCardReco(int sdCardReco) {
        this.sdCardReco = sdCardReco;
    }

    public String getSdMoveMode() {
        return sdMoveMode;
    }

    public void setSdMoveMode(String sdMoveMode) {
        this.sdMoveMode = sdMoveMode;
    }

    public int getSd_State() {
        return sd_State;
    }

    public void setSd_State(int sd_State) {
        this.sd_State = sd_State;
    }

    public String getSysPowerRun() {
        return sysPowerRun;
    }

    public void setSysPowerRun(String sysPowerRun) {
        this.sysPowerRun = sysPowerRun;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * Lists all thirty-four fields, though not in declaration order. String fields are wrapped in
     * single quotes and numbers are not, so a fresh bean's output begins
     * DeviceRemarkBean{sdCapacity='null', SD_freeDisk=0, and so on. Any new field must be added
     * here by hand, or it will be missing from the output.
     */
    @Override
    public String toString() {
        // String concatenation turns each null field into the text null instead of throwing, so
        // toString works on a freshly constructed bean.
        return "DeviceRemarkBean{" +
                "sdCapacity='" + sdCapacity + '\'' +
                ", SD_freeDisk=" + SD_freeDisk +
                ", instLed='" + instLed + '\'' +
                ", SD_blockDisk=" + SD_blockDisk +
                ", devPower=" + devPower +
                ", sdMoveMode='" + sdMoveMode + '\'' +
                ", sdCardReco=" + sdCardReco +
                ", sd_State=" + sd_State +
                ", IrLed='" + IrLed + '\'' +
                ", apStatus='" + apStatus + '\'' +
                ", cameraState=" + cameraState +
                ", camPixelY=" + camPixelY +
                ", camPixelX=" + camPixelX +
                ", fixedOptLight='" + fixedOptLight + '\'' +
                ", mirrorFlip=" + mirrorFlip +
                ", cloudStorageReco='" + cloudStorageReco + '\'' +
                ", moveGrade='" + moveGrade + '\'' +
                ", cloudRecoModu='" + cloudRecoModu + '\'' +
                ", version='" + version + '\'' +
                ", userId='" + userId + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", userIds=" + Arrays.toString(userIds) +
                ", cloudStorage='" + cloudStorage + '\'' +
                ", pirSysMode='" + pirSysMode + '\'' +
                ", pirAlert='" + pirAlert + '\'' +
                ", moveAlert='" + moveAlert + '\'' +
                ", ledEI='" + ledEI + '\'' +
                ", rf433Dev='" + rf433Dev + '\'' +
                ", pirGrade='" + pirGrade + '\'' +
                ", lightGrade='" + lightGrade + '\'' +
                ", priDevice='" + priDevice + '\'' +
                ", sysPowerRun='" + sysPowerRun + '\'' +
                ", recoVersion='" + recoVersion + '\'' +
                ", realTimePicture=" + realTimePicture +
                '}';
    }
}
