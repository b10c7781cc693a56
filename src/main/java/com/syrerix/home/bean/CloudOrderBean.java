/*
 * Holds one page of the order search reply as plain fields read through getters: DataBean carries
 * the paging values and the order list, and each ListItemBean is one order. Only state,
 * productName and countdown have setters, so callers can change an order's shown state, name and
 * countdown in place without searching again. All three levels implement Serializable, so a page
 * or a single order can be passed on with Java serialization.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the order search: {code, message, data:{total, pageNum, hasNextPage, isLastPage, list}}.
 */
public class CloudOrderBean implements Serializable {

    /**
     * code and message have no getters here, so callers reach only data.
     */
    private int code;
    private String message;
    /**
     * Stays null unless the reply fills it, and getData hands back that null as is, so callers
     * check it before reading the page.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int total;
        private int pageNum;
        /**
         * hasNextPage and isLastPage are read separately from the reply; neither getter works one
         * out from the other.
         */
        private boolean hasNextPage;
        private boolean isLastPage;
        /**
         * Stays null, not empty, if the reply leaves it out.
         */
        private List<ListItemBean> list;

        public int getTotal() {
            return total;
        }

        public int getPageNum() {
            return pageNum;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public boolean isIsLastPage() {
            return isLastPage;
        }

        public List<ListItemBean> getList() {
            return list;
        }

        /**
         * One order. state: "0" unpaid, "1"/"2"/"6" paid, others closed or refunded. productInfo,
         * productName and language are JSON strings. countdown is local: the time left to pay.
         */
        public static class ListItemBean implements Serializable {

            private String id;
            private String state;
            private long createTime;
            private String devicesCode;
            private String devicesId;
            private String productId;
            private String productInfo;
            private String productName;
            private String isSub;
            private String language;
            private String orderType;
            /**
             * The three amounts are kept as the strings received; nothing here turns them into
             * numbers, so callers parse them.
             */
            private String orderAmount;
            private String orderAmountUsd;
            private String orderAmountApple;
            private String countdown;

            public String getId() {
                return id;
            }

            public String getState() {
                return state;
            }

            /**
             * Changes only this object; the bean sends nothing to the server.
             */
            public void setState(String state) {
                this.state = state;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getDevicesCode() {
                return devicesCode;
            }

            public String getDevicesId() {
                return devicesId;
            }

            public String getProductId() {
                return productId;
            }

            public String getProductInfo() {
                return productInfo;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getIsSub() {
                return isSub;
            }

            public String getLanguage() {
                return language;
            }

            public String getOrderType() {
                return orderType;
            }

            public String getOrderAmount() {
                return orderAmount;
            }

            public String getOrderAmountUsd() {
                return orderAmountUsd;
            }

            public String getOrderAmountApple() {
                return orderAmountApple;
            }

            public String getCountdown() {
                return countdown;
            }

            /**
             * Callers overwrite the value as time passes; the bean does no counting of its own.
             */
            public void setCountdown(String countdown) {
                this.countdown = countdown;
            }
        }
    }
}
