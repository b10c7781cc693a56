package com.syrerix.home.common.listener;

/**
 * The state of an ad that was asked for (6: shown).
 */
public interface NaxIncentiveAdListener {

    void onIncentiveAdResult(Object result);
}
