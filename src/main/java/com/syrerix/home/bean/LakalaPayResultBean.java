/*
 * Wraps the order-creation reply: code and message tell whether it worked, and data gives the pay
 * page and order id. setData and setOrderId let callers fill or replace these by hand.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

/**
 * Reply of lakalaCreateOrder: the pay page and the order id to look up afterwards.
 */
public class LakalaPayResultBean implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        private String orderId;
        /**
         * payUrl has no setter, so only the reply fills it.
         */
        private String payUrl;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getPayUrl() {
            return payUrl;
        }
    }
}
