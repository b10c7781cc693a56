/*
 * Filter fields for an order query: order type, state, id and device code, all strings that start
 * as "" so an unset filter reads empty rather than null.
 */
package com.syrerix.home.bean;

public class ReqOrderConditionBean {
    /**
     * orderType :
     * state :
     * id :
     * devicesCode :
     */

    private String orderType = "";
    private String state = "";
    private String id = "";
    private String devicesCode = "";

    public String getDevicesCode() {
        return devicesCode;
    }

    public String getId() {
        return id;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getState() {
        return state;
    }

    /**
     * Accepts null without a check, which replaces the "" default; the other setters behave the
     * same way.
     */
    public void setDevicesCode(String devicesCode) {
        this.devicesCode = devicesCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * ReqOrderBean's toString calls this method when it prints its condition.
     */
    @Override
    public String toString() {
        return "ReqOrderConditionBean{" +
                "orderType='" + orderType + '\'' +
                ", state='" + state + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
