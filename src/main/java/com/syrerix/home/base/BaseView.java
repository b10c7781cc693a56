/*
 * View contract receiving HTTP callbacks, with optional no-op loading hooks.
 */
package com.syrerix.home.base;

public interface BaseView extends BaseProtocol.OnHttpCallback {
    default void showLoading() {
    }

    default void hideLoading() {
    }

}
