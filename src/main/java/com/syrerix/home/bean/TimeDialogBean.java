/*
 * Keeps an hour and minute with zero-padded labels; setHour and setMinute rewrite both value and
 * label together, so going through them keeps the two in step, e.g. setHour(9) gives hour 9 and
 * "09".
 */
package com.syrerix.home.bean;

import java.util.Locale;

/**
 * A time picked in TimeDialog: hour and minute, and their two-digit labels ("09", "05").
 */
public class TimeDialogBean {

    private int hour;
    private int minute;
    private String strHour;
    private String strMinute;

    public TimeDialogBean(int hour, int minute) {
        setHour(hour);
        setMinute(minute);
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
        // Locale.US keeps ASCII digits whatever the device language; %02d only pads, so 25 gives
        // "25" and 123 gives "123", with no range check.
        this.strHour = String.format(Locale.US, "%02d", hour);
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
        this.strMinute = String.format(Locale.US, "%02d", minute);
    }

    public String getStrHour() {
        return strHour;
    }

    /**
     * Replaces only the label and leaves hour as it was, so the two can disagree afterwards.
     */
    public void setStrHour(String strHour) {
        this.strHour = strHour;
    }

    public String getStrMinute() {
        return strMinute;
    }

    public void setStrMinute(String strMinute) {
        this.strMinute = strMinute;
    }
}
