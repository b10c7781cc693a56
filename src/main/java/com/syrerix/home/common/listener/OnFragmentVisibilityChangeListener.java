package com.syrerix.home.common.listener;

/**
 * A main-screen page becoming the shown one, or leaving it.
 */
public interface OnFragmentVisibilityChangeListener {

    void onVisible();

    void onInvisible();
}
