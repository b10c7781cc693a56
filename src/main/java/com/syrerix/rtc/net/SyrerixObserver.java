package com.syrerix.rtc.net;

/**
 * Interface with no members; implementing it adds no methods.
 */
public interface SyrerixObserver {

}
