/*
 * Sends an error report through a CommonProtocol created with each instance, and supplies null
 * where other calls pass a callback.
 */
package com.syrerix.home.presenter;

import com.syrerix.home.base.CommonProtocol;
import com.syrerix.home.bean.ErrorBean;

/**
 * 错误提示
 */
public class ErrorPresenter {
    public CommonProtocol mProtocol = new CommonProtocol();

    public void setError(String token, ErrorBean errorBean) {
        mProtocol.setError(null, token, errorBean);
    }
}
