/*
 * Gives login and account screens one object for their account requests: sign-in by password, SMS
 * or email code, third-party sign-in, verification codes, account cancellation, binding and
 * unbinding of third-party accounts, and ads. Every method forwards its arguments unchanged and in
 * order to the same-named method of the inherited mProtocol, with the inherited mBaseCallback
 * first, and keeps no state of its own.
 */
package com.syrerix.home.presenter;

import com.syrerix.home.base.BasePresenter;
import com.syrerix.home.base.BaseView;

/**
 * 登录注册
 */
public class LoginPresenter extends BasePresenter {

    /**
     * Only passes the view up; the mProtocol and mBaseCallback used below are inherited.
     */
    public LoginPresenter(BaseView baseView) {
        super(baseView);
    }

    public void authorizeBindStatus(String token) {
        mProtocol.authorizeBindStatus(mBaseCallback, token);
    }

    public void AppOpenRecord(String countryCode) {
        mProtocol.AppOpenRecord(mBaseCallback, countryCode);
    }

    public void register(String countryCode) {
        mProtocol.register(mBaseCallback, countryCode);
    }

    public void login(String account, String password) {
        mProtocol.login(mBaseCallback, account, password);
    }

    public void phoneMsgCodeLogin(String account, String countryCode, String authCode) {
        mProtocol.phoneMsgCodeLogin(mBaseCallback, account, countryCode, authCode);
    }

    public void emailMsgCodeLogin(String account, String password, String authCode) {
        mProtocol.emailMsgCodeLogin(mBaseCallback, account, password, authCode);
    }

    /**
     * googleLogin and faceBookLogin share one parameter shape (code, access-token url, token url
     * and app id) and differ only in which mProtocol method receives them.
     */
    public void googleLogin(String code, String accessTokenUrl, String tokenUrl, String appId) {
        mProtocol.googleLogin(mBaseCallback, code, accessTokenUrl, tokenUrl, appId);
    }

    public void wxAppAuthorizeLogin(String code, String appId, String secret, String grantType) {
        mProtocol.wxAppAuthorizeLogin(mBaseCallback, code, appId, secret, grantType);
    }

    public void faceBookLogin(String code, String accessTokenUrl, String tokenUrl, String appId) {
        mProtocol.faceBookLogin(mBaseCallback, code, accessTokenUrl, tokenUrl, appId);
    }

    /**
     * sendMsgCode and sendEmailCode take the same three strings in the same order: a device id, an
     * event id and the account to reach.
     */
    public void sendMsgCode(String deviceId, String eventId, String reachAccount) {
        mProtocol.sendMsgCode(mBaseCallback, deviceId, eventId, reachAccount);
    }

    public void sendEmailCode(String deviceId, String eventId, String reachAccount) {
        mProtocol.sendEmailCode(mBaseCallback, deviceId, eventId, reachAccount);
    }

    public void offAccount(String phoneNumber, String countryCode, String code) {
        mProtocol.offAccount(mBaseCallback, phoneNumber, countryCode, code);
    }

    /**
     * The parameters keep offAccount's phone-number names, yet they are forwarded to
     * offEmailAccount in the same positions.
     */
    public void offEmailAccount(String phoneNumber, String countryCode, String code) {
        mProtocol.offEmailAccount(mBaseCallback, phoneNumber, countryCode, code);
    }

    public void touristoffAccount(String accessKey, String password) {
        mProtocol.touristoffAccount(mBaseCallback, accessKey, password);
    }

    public void bindGoogle(String openId, String account, String name, String password, String email) {
        mProtocol.bindGoogle(mBaseCallback, openId, account, name, password, email);
    }

    public void bindWx(String openId, String wxAppId, String appSecret, String name, String password) {
        mProtocol.bindWx(mBaseCallback, openId, wxAppId, appSecret, name, password);
    }

    /**
     * Each unbind call takes a single string, named decrypt, and forwards it as is.
     */
    public void unBindGoogle(String decrypt) {
        mProtocol.unBindGoogle(mBaseCallback, decrypt);
    }
    public void unBindWx(String decrypt) {
        mProtocol.unBindWx(mBaseCallback, decrypt);
    }

    public void unBindFaceBook(String decrypt) {
        mProtocol.unBindFaceBook(mBaseCallback, decrypt);
    }

    public void wxbindEmail(String email, String appId, String appSecret, String name) {
        mProtocol.wxbindEmail(mBaseCallback, email, appId, appSecret, name);
    }

    public void bindPhone(String phoneNumber, String countryCode, String authCode, String password) {
        mProtocol.bindPhone(mBaseCallback, phoneNumber, countryCode, authCode, password);
    }

    /**
     * Same signatures as AdReq and AdShow in DevicePresenter; here the request carries this
     * presenter's own callback.
     */
    public void AdReq(String deviceId, String type, String adCode) {
        mProtocol.AdReq(mBaseCallback, deviceId, type, adCode);
    }

    public void AdShow(String deviceId, String adCode, String sysId) {
        mProtocol.AdShow(mBaseCallback, deviceId, adCode, sysId);
    }
}
