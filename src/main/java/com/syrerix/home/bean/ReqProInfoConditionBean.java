/*
 * Filter for a product info query with five string fields: app, shelf state, product name, device
 * type and device code. Only devicesCode starts as ""; the other four stay null until set, and the
 * setters store whatever they are given, null included.
 */
package com.syrerix.home.bean;

public class ReqProInfoConditionBean {
    /**
     * app :
     * shelfState :
     * productName :
     * devicesType :
     * devicesCode :
     */

    private String app;
    private String shelfState;
    private String productName;
    private String devicesType;
    /**
     * With this default, a request built without calling setDevicesCode carries an empty code
     * instead of null.
     */
    private String devicesCode = "";

    public String getApp() {
        return app;
    }

    public String getDevicesCode() {
        return devicesCode;
    }

    public String getDevicesType() {
        return devicesType;
    }

    public String getProductName() {
        return productName;
    }

    public String getShelfState() {
        return shelfState;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setDevicesCode(String devicesCode) {
        this.devicesCode = devicesCode;
    }

    public void setDevicesType(String devicesType) {
        this.devicesType = devicesType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setShelfState(String shelfState) {
        this.shelfState = shelfState;
    }

    /**
     * Prints all five fields, each in quotes; a null field shows as 'null' inside them.
     */
    @Override
    public String toString() {
        return "ReqProInfoConditionBean{" +
                "app='" + app + '\'' +
                ", shelfState='" + shelfState + '\'' +
                ", productName='" + productName + '\'' +
                ", devicesType='" + devicesType + '\'' +
                ", devicesCode='" + devicesCode + '\'' +
                '}';
    }
}
