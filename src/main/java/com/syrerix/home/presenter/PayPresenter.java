/*
 * Gives payment screens one object for payment requests: pay-info fetches, order creation and
 * notification calls, store purchase lookups, and product and order searches. Each method forwards
 * its arguments unchanged and in order to the same-named mProtocol method, adding the inherited
 * mBaseCallback first; no state is kept.
 */
package com.syrerix.home.presenter;

import com.syrerix.home.base.BasePresenter;
import com.syrerix.home.base.BaseView;
import com.syrerix.home.bean.GooglePlayBean;
import com.syrerix.home.bean.ReqOrderBean;
import com.syrerix.home.bean.ReqProInfoBean;

/**
 * 支付
 */
public class PayPresenter extends BasePresenter {

    public PayPresenter(BaseView baseView) {
        super(baseView);
    }

    /**
     * getWxPayInfo and getAliPayInfo take amount, description, the isHover flag and a config
     * string; getPayPalInfo has no isHover flag.
     */
    public void getWxPayInfo(String totalAmount, String orderDesc, boolean isHover, String config) {
        mProtocol.getWxPayInfo(mBaseCallback, totalAmount, orderDesc, isHover, config);
    }

    public void getAliPayInfo(String totalAmount, String orderDesc, boolean isHover, String config) {
        mProtocol.getAliPayInfo(mBaseCallback, totalAmount, orderDesc, isHover, config);
    }

    public void getPayPalInfo(String totalAmount, String orderDesc, String config) {
        mProtocol.getPayPalInfo(mBaseCallback, totalAmount, orderDesc, config);
    }

    /**
     * lakalaCreateOrder and the three reGet calls at the end take the description before the
     * amount, the reverse of the pay-info calls above, so callers must swap their argument order.
     */
    public void lakalaCreateOrder(String orderDesc, String totalAmount, String rechargePresentType) {
        mProtocol.lakalaCreateOrder(mBaseCallback, orderDesc, totalAmount, rechargePresentType);
    }

    public void googlePalyNotify(String tag, GooglePlayBean googlePlayBean) {
        mProtocol.googlePalyNotify(mBaseCallback, tag, googlePlayBean);
    }

    public void createGoogleOrder(String tag, String id, String productId) {
        mProtocol.createGoogleOrder(mBaseCallback, tag, id, productId);
    }

    public void lakalaNotify(String userId) {
        mProtocol.lakalaNotify(mBaseCallback, userId);
    }

    /**
     * Both purchase lookups take an account id plus a GooglePlayBean, the same bean type that
     * googlePalyNotify sends.
     */
    public void purchasesProductsGet(String accountId, GooglePlayBean googlePlayBean) {
        mProtocol.purchasesProductsGet(mBaseCallback, accountId, googlePlayBean);
    }

    public void purchasesSubscriptionsGet(String accountId, GooglePlayBean googlePlayBean) {
        mProtocol.purchasesSubscriptionsGet(mBaseCallback, accountId, googlePlayBean);
    }

    public void productInfoSearch(String pkg, ReqProInfoBean reqProInfoBean) {
        mProtocol.productInfoSearch(mBaseCallback, pkg, reqProInfoBean);
    }

    /**
     * sysOrderSearch and sysOrderByIdSearch share one signature, a package string and a
     * ReqOrderBean, and differ only in the mProtocol method called.
     */
    public void sysOrderSearch(String pkg, ReqOrderBean reqOrderBean) {
        mProtocol.sysOrderSearch(mBaseCallback, pkg, reqOrderBean);
    }

    public void sysOrderByIdSearch(String pkg, ReqOrderBean reqOrderBean) {
        mProtocol.sysOrderByIdSearch(mBaseCallback, pkg, reqOrderBean);
    }

    public void reGetWxPayInfo(String orderDesc, String totalAmount) {
        mProtocol.reGetWxPayInfo(mBaseCallback, orderDesc, totalAmount);
    }

    public void reGetPayPalInfo(String orderDesc, String totalAmount) {
        mProtocol.reGetPayPalInfo(mBaseCallback, orderDesc, totalAmount);
    }

    public void reGetAlPayInfo(String orderDesc, String totalAmount) {
        mProtocol.reGetAlPayInfo(mBaseCallback, orderDesc, totalAmount);
    }
}
