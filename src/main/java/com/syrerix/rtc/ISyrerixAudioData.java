/*
 * Callback that receives a device's audio, keyed by did, as PCM or G.711 bytes.
 */
package com.syrerix.rtc;

public interface ISyrerixAudioData {

    void onAudioPcm(String did, byte[] data);

    void onAudioG711(String did, byte[] data);

}
