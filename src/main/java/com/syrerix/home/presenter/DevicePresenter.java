/*
 * Gives a device screen one object for its device requests: binding and naming, device time,
 * firmware versions, settings, alert records, sharing and ads. Each public method passes its plain
 * values or request beans, unchanged and in the same order, to the same-named method of the
 * inherited mProtocol. It always adds the inherited mBaseCallback as the first argument. No method
 * keeps state of its own or returns a value, so every request made through one presenter goes out
 * with that one shared callback, and calls may be made in any order.
 */
package com.syrerix.home.presenter;

import com.syrerix.home.base.BasePresenter;
import com.syrerix.home.base.BaseView;
import com.syrerix.home.bean.VideoFileSearchBean;

import java.util.List;

public class DevicePresenter extends BasePresenter {

    /**
     * The view goes only to the BasePresenter constructor; this class adds no fields and relies
     * solely on the inherited mProtocol and mBaseCallback.
     */
    public DevicePresenter(BaseView baseView) {
        super(baseView);
    }

    public void getDeviceByCode(String qrCode, String deviceType) {
        mProtocol.getDeviceByCode(mBaseCallback, qrCode, deviceType);
    }

    public void getDevicesListByType(String deviceStyle, String deviceType) {
        mProtocol.getDevicesListByType(mBaseCallback, deviceStyle, deviceType);
    }

    public void reNameDevice(String name, String imei, String type) {
        mProtocol.reNameDevice(mBaseCallback, name, imei, type);
    }

    public void unbindDevices(String imei, String type) {
        mProtocol.unbindDevices(mBaseCallback, imei, type);
    }

    /**
     * The three device-time calls take the time zone before the imei, the reverse of most methods
     * here, so callers must keep that argument order.
     */
    public void setDevTime(String timeZone, String imei) {
        mProtocol.setDevTime(mBaseCallback, timeZone, imei);
    }

    public void getDevTime(String timeZone, String imei) {
        mProtocol.getDevTime(mBaseCallback, timeZone, imei);
    }

    public void delDevTime(String timeZone, String imei) {
        mProtocol.delDevTime(mBaseCallback, timeZone, imei);
    }

    public void getDevServiceDays(String account, String imei) {
        mProtocol.getDevServiceDays(mBaseCallback, account, imei);
    }

    public void mdfDevVersion(String imei, String devVersion, String model) {
        mProtocol.mdfDevVersion(mBaseCallback, imei, devVersion, model);
    }

    public void getNewVersion(String imei, String model) {
        mProtocol.getNewVersion(mBaseCallback, imei, model);
    }

    public void cancelUpdate(String imei, String model) {
        mProtocol.cancelUpdate(mBaseCallback, imei, model);
    }

    public void getCurDate(String timeZone) {
        mProtocol.getCurDate(mBaseCallback, timeZone);
    }

    public void getSettingList(String imei, String model) {
        mProtocol.getSettingList(mBaseCallback, imei, model);
    }

    /**
     * The same VideoFileSearchBean type also carries the request for the alert-record searches
     * further down.
     */
    public void getRecordYYYYMMdd(String deviceId, VideoFileSearchBean fileSearchBean) {
        mProtocol.getRecordYYYYMMdd(mBaseCallback, deviceId, fileSearchBean);
    }

    public void apiMqttIsOnLine(String deviceId, String type, String account) {
        mProtocol.apiMqttIsOnLine(mBaseCallback, deviceId, type, account);
    }

    public void apiMqttSendSetting(String imei, String type, String key) {
        mProtocol.apiMqttSendSetting(mBaseCallback, imei, type, key);
    }

    public void apiServerWatching(String imei, String type, String account) {
        mProtocol.apiServerWatching(mBaseCallback, imei, type, account);
    }

    public void apiServerGetTarConf(String imei, String type, String key) {
        mProtocol.apiServerGetTarConf(mBaseCallback, imei, type, key);
    }

    public void getLiveViewCfg(String imei, String type, String account) {
        mProtocol.getLiveViewCfg(mBaseCallback, imei, type, account);
    }

    public void getA9VideoConf(String deviceId, String deviceType) {
        mProtocol.getA9VideoConf(mBaseCallback, deviceId, deviceType);
    }

    /**
     * The setting code list is forwarded as given; this presenter does not check it for null or
     * empty and does not filter duplicates.
     */
    public void getSettingListByType(String devId, String devType, List<String> settingCodeList) {
        mProtocol.getSettingListByType(mBaseCallback, devId, devType, settingCodeList);
    }

    /**
     * All eight values, including the isShowJpush flag and the paramSettingKey and
     * paramSettingValue pair, reach mProtocol.settingModify in exactly this order.
     */
    public void settingModify(String devId, String devType, String settingKey, String settingType,
                              boolean isShowJpush, String paramSettingKey, String paramSettingValue, String uuid) {
        mProtocol.settingModify(mBaseCallback, devId, devType, settingKey, settingType, isShowJpush,
                paramSettingKey, paramSettingValue, uuid);
    }

    /**
     * There are two paramSettingModify overloads: this one sends an int noLcdCmd with a setting
     * key and type, and the one further down sends a setting code with its value as strings; Java
     * picks between them by argument types.
     */
    public void paramSettingModify(String devId, String devType, int noLcdCmd, String settingKey,
                                   String settingType) {
        mProtocol.paramSettingModify(mBaseCallback, devId, devType, noLcdCmd, settingKey, settingType);
    }

    public void alertSettingModify(String devId, String devType, int noLcdCmd, String key) {
        mProtocol.alertSettingModify(mBaseCallback, devId, devType, noLcdCmd, key);
    }

    public void alertRecordSearchUnRead(String deviceId, VideoFileSearchBean requestBean) {
        mProtocol.alertRecordSearchUnRead(mBaseCallback, deviceId, requestBean);
    }

    /**
     * Passing the extra int sub selects the four-argument mProtocol overload; without it the
     * three-argument search above is used.
     */
    public void alertRecordSearchUnRead(String deviceId, VideoFileSearchBean requestBean, int sub) {
        mProtocol.alertRecordSearchUnRead(mBaseCallback, deviceId, requestBean, sub);
    }

    public void alertRecordAnswerRecord(String deviceId, String eventId) {
        mProtocol.alertRecordAnswerRecord(mBaseCallback, deviceId, eventId);
    }

    /**
     * The eventType int selects the overload of alertRecordAnswerRecord that also carries the
     * event type.
     */
    public void alertRecordAnswerRecord(String deviceId, int eventType, String eventId) {
        mProtocol.alertRecordAnswerRecord(mBaseCallback, deviceId, eventType, eventId);
    }

    /**
     * Here the first string is named eventId and comes before the search bean, whereas the
     * neighbouring alert calls start with a device id.
     */
    public void alertRecordAllRead(String eventId, VideoFileSearchBean requestBean) {
        mProtocol.alertRecordAllRead(mBaseCallback, eventId, requestBean);
    }

    public void alertRecordRemoveAlert(String deviceId, String eventId) {
        mProtocol.alertRecordRemoveAlert(mBaseCallback, deviceId, eventId);
    }

    public void paramSettingModify(String deviceId, String deviceType, String settingcode, String settingValue) {
        mProtocol.paramSettingModify(mBaseCallback, deviceId, deviceType, settingcode, settingValue);
    }

    public void getSettingByUser(String devId, String devType, String key) {
        mProtocol.getSettingByUser(mBaseCallback, devId, devType, key);
    }

    public void cancelShare(String deviceId, String account) {
        mProtocol.cancelShare(mBaseCallback, deviceId, account);
    }

    public void shareDevicesByMag(String deviceId, String account) {
        mProtocol.shareDevicesByMag(mBaseCallback, deviceId, account);
    }

    /**
     * Unlike the other share calls this takes no device id; phone number, account, phone code and
     * uuid go through in that order.
     */
    public void shareDevicesByAccountByMag(String phoneNum, String account, String phoneCode, String uuid) {
        mProtocol.shareDevicesByAccountByMag(mBaseCallback, phoneNum, account, phoneCode, uuid);
    }

    public void shareDevices(String deviceId, String account) {
        mProtocol.shareDevices(mBaseCallback, deviceId, account);
    }

    public void getShareCode(String businessKey, String deviceId, String shareUserId) {
        mProtocol.getShareCode(mBaseCallback, businessKey, deviceId, shareUserId);
    }

    public void getShareList(String deviceId) {
        mProtocol.getShareList(mBaseCallback, deviceId);
    }

    public void getShareListByCode(String deviceId, String shareCode) {
        mProtocol.getShareListByCode(mBaseCallback, deviceId, shareCode);
    }

    /**
     * AdReq and AdShow appear with the same signatures in LoginPresenter; whichever presenter
     * issues them passes its own mBaseCallback.
     */
    public void AdReq(String deviceId, String type, String adCode) {
        mProtocol.AdReq(mBaseCallback, deviceId, type, adCode);
    }

    public void AdShow(String deviceId, String adCode, String sysId) {
        mProtocol.AdShow(mBaseCallback, deviceId, adCode, sysId);
    }
}
