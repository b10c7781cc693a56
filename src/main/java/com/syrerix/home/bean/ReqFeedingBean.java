/*
 * Pairs a device code with a date typed as Object, so any value set is stored unchecked and
 * readers must check its runtime type.
 */
package com.syrerix.home.bean;

public class ReqFeedingBean {

    /**
     * date :
     * devicesCode :
     */

    private Object date;
    private String devicesCode;

    public Object getDate() {
        return date;
    }

    public String getDevicesCode() {
        return devicesCode;
    }

    public void setDate(Object date) {
        this.date = date;
    }

    public void setDevicesCode(String devicesCode) {
        this.devicesCode = devicesCode;
    }
}
