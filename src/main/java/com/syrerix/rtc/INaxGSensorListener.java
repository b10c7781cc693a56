package com.syrerix.rtc;

/**
 * G-sensor samples of one device (cmd 10): the three axes as sent and the heading in degrees
 * derived from them.
 */
public interface INaxGSensorListener {

    void onDataCallback(int x, int y, int z, double angle);
}
