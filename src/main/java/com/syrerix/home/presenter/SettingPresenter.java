/*
 * Exposes the settings screen's server requests: each method forwards the caller's token and
 * arguments, with the callback inherited from BasePresenter, to the same-named call on mProtocol.
 * No method returns anything, so results can only come back through that shared callback and not
 * to the caller directly. The presenter keeps no state of its own, and the shown code puts no
 * order on the calls. The view passed to the constructor goes to BasePresenter, which owns
 * mProtocol and mBaseCallback.
 */
package com.syrerix.home.presenter;

import com.syrerix.home.base.BasePresenter;
import com.syrerix.home.base.BaseView;
import com.syrerix.home.bean.ReqFeedingBean;
import com.syrerix.home.bean.ReqSetLanguageBean;
import com.syrerix.home.bean.SubProblemReqBean;
import com.syrerix.home.bean.VideoFileSearchBean;

public class SettingPresenter extends BasePresenter {

    /**
     * The view is handed to BasePresenter unchanged; the two fields used by the methods below come
     * from there.
     */
    public SettingPresenter(BaseView baseView) {
        super(baseView);
    }

    /**
     * Search criteria travel in a VideoFileSearchBean; several alert and record queries further
     * down reuse the same bean type.
     */
    public void videoFileSearch(String token, VideoFileSearchBean bean) {
        mProtocol.videoFileSearch(mBaseCallback,token, bean);
    }

    /**
     * Only a local path string is passed on; any reading of the file happens inside mProtocol.
     */
    public void uploadFile(String token, String filePath) {
        mProtocol.uploadFile(mBaseCallback, token, filePath);
    }

    public void getUserDevService(String token) {
        mProtocol.getUserDevService(mBaseCallback, token);
    }

    public void getUserService(String token) {
        mProtocol.getUserService(mBaseCallback, token);
    }

    /**
     * Per-device queries such as this one take the device id as a plain string next to the token.
     */
    public void getDevService(String token, String deviceId) {
        mProtocol.getDevService(mBaseCallback,token,deviceId);
    }

    public void reName(String token, String userName) {
        mProtocol.reName(mBaseCallback, token, userName);
    }

    /**
     * The message id is forwarded as given; marking it read is left to the protocol layer.
     */
    public void readBydev(String token, String messageId) {
        mProtocol.readBydev(mBaseCallback, token, messageId);
    }

    public void getDevRemoteVersion(String token, String deviceId) {
        mProtocol.getDevRemoteVersion(mBaseCallback,token,deviceId);
    }

    public void getDevUnReadNum(String token, String deviceId) {
        mProtocol.getDevUnReadNum(mBaseCallback,token,deviceId);
    }

    /**
     * Three unread-count queries differ only in scope: one device by id, the token alone, or the
     * all-variant, again keyed only by token.
     */
    public void getUnReadNum(String token) {
        mProtocol.getUnReadNum(mBaseCallback,token);
    }

    public void getAllUnReadNum(String token) {
        mProtocol.getAllUnReadNum(mBaseCallback,token);
    }

    public void sendFeedback(String token, SubProblemReqBean bean){
        mProtocol.sendFeedback(mBaseCallback,token,bean);
    }

    public void checkSubCgi(String token){
        mProtocol.checkSubCgi(mBaseCallback,token);
    }

    /**
     * setCID and delCID pass the same token and cid pair, so a caller removing an id sends the
     * same value it set.
     */
    public void setCID(String token,String cid){
        mProtocol.setCID(mBaseCallback,token,cid);
    }

    public void delCID(String token,String cid){
        mProtocol.delCID(mBaseCallback,token,cid);
    }

    public void apiUnifiedMessage(String token,VideoFileSearchBean bean){
        mProtocol.apiUnifiedMessage(mBaseCallback,token,bean);
    }

    public void readRecord(String token,String record){
        mProtocol.readRecord(mBaseCallback,token,record);
    }
    /**
     * Despite its parameter name, this takes a whole VideoFileSearchBean, not a single id string.
     */
    public void alertRecordAllRead(String token,VideoFileSearchBean randomId){
        mProtocol.alertRecordAllRead(mBaseCallback,token,randomId);
    }
    public void alertRecordSearchUnRead(String token,VideoFileSearchBean bean){
        mProtocol.alertRecordSearchUnRead(mBaseCallback,token,bean);
    }
    public void alertRecordSearch(String token,VideoFileSearchBean bean ){
        mProtocol.alertRecordSearch(mBaseCallback,token,bean);
    }

    /**
     * The only method that takes a ReqFeedingBean; its day range, if any, lives inside the bean.
     */
    public void getPointNumByDays(String token,ReqFeedingBean bean ){
        mProtocol.getPointNumByDays(mBaseCallback,token,bean);
    }

    public void getDevCloudStorage(String token,String deviceId){
        mProtocol.getDevCloudStorage(mBaseCallback,token,deviceId);
    }

    public void getDevServiceDays(String token, String deviceId) {
        mProtocol.getDevServiceDays(mBaseCallback, token, deviceId);
    }

    /**
     * Here the alert is named by a plain random id string, unlike alertRecordAllRead above.
     */
    public void removeAlert(String token,String randomId){
        mProtocol.removeAlert(mBaseCallback,token,randomId);
    }

    /**
     * Both strings are forwarded in this order, device type before type.
     */
    public void getUploadNum(String token, String deviceType, String type) {
        mProtocol.getUploadNum(mBaseCallback, token, deviceType, type);
    }

    public void getViewDate(String token, String deviceId) {
        mProtocol.getViewDate(mBaseCallback, token, deviceId);
    }

    public void searchA9(String token, VideoFileSearchBean searchFileBean) {
        mProtocol.searchA9(mBaseCallback, token, searchFileBean);
    }

    public void delVideoFile(String token, String key) {
        mProtocol.delVideoFile(mBaseCallback, token, key);
    }

    /**
     * The time zone is an int and is passed through without range checks.
     */
    public void setTimeZone(String token,int timezone){
        mProtocol.setTimeZone(mBaseCallback,token,timezone);
    }

    public void getDevSerList(String token, String deviceId) {
        mProtocol.getDevSerList(mBaseCallback, token, deviceId);
    }

    public void videoFileSpaceSize(String token, String deviceId) {
        mProtocol.videoFileSpaceSize(mBaseCallback, token, deviceId);
    }

    /**
     * Combines a device id with a ReqSetLanguageBean; the language values live in the bean.
     */
    public void setLangage(String token, String deviceId, ReqSetLanguageBean bean) {
        mProtocol.setLangage(mBaseCallback, token, deviceId, bean);
    }

    public void feederfRecordSearch(String token, VideoFileSearchBean bean) {
        mProtocol.feederfRecordSearch(mBaseCallback, token, bean);
    }
}
