package com.syrerix.rtc.net;

/**
 * Marker of the session a SyrerixLiveChannel reports to (LiveSession); it declares no members.
 */
public interface LiveCallback {

}
