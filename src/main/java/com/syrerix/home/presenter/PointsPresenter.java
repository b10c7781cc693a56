/*
 * Gives the points screens one object for their requests: notices and menus, sign-in and point
 * balances, gain and use histories, ads, help content and app versions. Every method forwards its
 * arguments unchanged and in order to the same-named mProtocol method, with the inherited
 * mBaseCallback first.
 */
package com.syrerix.home.presenter;

import com.syrerix.home.base.BasePresenter;
import com.syrerix.home.base.BaseView;
import com.syrerix.home.bean.VideoFileSearchBean;

/**
 * 积分
 */
public class PointsPresenter extends BasePresenter {


    public PointsPresenter(BaseView baseView) {
        super(baseView);
    }

    /**
     * Several calls here receive the token from the caller as an explicit argument.
     */
    public void getSysNotice(String token) {
        mProtocol.getSysNotice(mBaseCallback, token);
    }

    public void getMenuByLanguageName(String type, String lang, String token) {
        mProtocol.getMenuByLanguageName(mBaseCallback, type, lang, token);
    }

    public void pointsSignIn(String token) {
        mProtocol.pointsSignIn(mBaseCallback, token);
    }

    public void getPointInfo(String token) {
        mProtocol.getPointInfo(mBaseCallback, token);
    }


    public void getRefreshDate(String userId) {
        mProtocol.getRefreshDate(mBaseCallback, userId);
    }

    /**
     * The gain and use searches reuse VideoFileSearchBean as their request object, the same type
     * the device alert searches send.
     */
    public void pointsGainsSearch(String token, VideoFileSearchBean requestBean) {
        mProtocol.pointsGainsSearch(mBaseCallback, token, requestBean);
    }

    public void pointsUseSearch(String token, VideoFileSearchBean requestBean) {
        mProtocol.pointsUseSearch(mBaseCallback, token, requestBean);
    }

    public void signInsByUserId(String token, String userId, String yearMonth) {
        mProtocol.signInsByUserId(mBaseCallback, token, userId, yearMonth);
    }
    /**
     * The two ad calls identify the target by device id; uniAdNotify also passes a sysId.
     */
    public void getUnShowAdBatch(String deviceId) {
        mProtocol.getUnShowAdBatch(mBaseCallback, deviceId);
    }
    public void uniAdNotify(String deviceId, String sysId) {
        mProtocol.uniAdNotify(mBaseCallback, deviceId, sysId);
    }

    /**
     * timeInterval is a string and is forwarded without parsing.
     */
    public void usePoint(String deviceId, String account, String timeInterval) {
        mProtocol.usePoint(mBaseCallback, deviceId, account, timeInterval);
    }

    public void problemCourseById(String appId, String languageType) {
        mProtocol.problemCourseById(mBaseCallback, appId, languageType);
    }

    public void getAllVersion(String token) {
        mProtocol.getAllVersion(mBaseCallback, token);
    }

    public void appVersionGetNewVersion(String countryCode, String localLanguage, String appId, String token) {
        mProtocol.appVersionGetNewVersion(mBaseCallback, countryCode, localLanguage, appId, token);
    }
}
