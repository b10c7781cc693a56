/*
 * Base presenter that owns a CommonProtocol for issuing requests and a shared callback that
 * forwards every HTTP success or error unchanged to the view.
 */
package com.syrerix.home.base;

import android.os.Message;

public class BasePresenter {

    public CommonProtocol mProtocol;
    public BaseView baseView;
    /**
     * Relies on baseView, set in the constructor, being non-null whenever a response arrives.
     */
    public BaseProtocol.OnHttpCallback mBaseCallback = new BaseProtocol.OnHttpCallback() {
        @Override
        public void onHttpError(int reqType, String error, Object code) {
            baseView.onHttpError(reqType, error, code);
        }

        @Override
        public void onHttpSuccess(int reqType, Message msg) {
            baseView.onHttpSuccess(reqType, msg);
        }
    };


    public BasePresenter(BaseView baseView) {
        this.baseView = baseView;
        mProtocol = new CommonProtocol();
    }


}
