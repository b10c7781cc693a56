/*
 * Holds paging settings, a start and end pair of long values, and a nested ConditionBean of filter
 * fields. Every member is read and written through plain getters and setters, with no checks and
 * no derived values. An outer object holds at most one ConditionBean, reachable both through the
 * public condition field and through getCondition/setCondition, so a write through either path is
 * seen by the other. Both classes implement Serializable and neither marks a field transient, so
 * every value listed below goes through Java object serialization together.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it and makes previously serialized instances fail to read back.
 */
public class VideoFileSearchBean implements Serializable {


    /**
     * Both paging fields start at 0 on a fresh instance, and nothing here rejects zero or negative
     * values, so an object whose setPageSize was never called still reports a page size of 0.
     */
    private int pageNum;
    private int pageSize;
    /**
     * Raw long values with no unit or ordering check; setStartDate and setEndDate act
     * independently, so a start later than the end, or both left at 0, is kept exactly as given.
     */
    private long endDate;
    private long startDate;

    /**
     * Public as well as wrapped by getter and setter, and null until assigned; toString then
     * prints condition=null instead of failing, because string concatenation turns a null
     * reference into the text null.
     */
    public ConditionBean condition;

    public ConditionBean getCondition() {
        return condition;
    }

    public void setCondition(ConditionBean condition) {
        this.condition = condition;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    /**
     * For a non-null condition the concatenation calls ConditionBean.toString, so the result nests
     * the full filter listing, e.g. pageNum 1 and pageSize 20 give VideoFileSearchBean{pageNum=1,
     * pageSize=20, endDate=0, startDate=0, condition=ConditionBean{device='null', ...}}.
     */
    @Override
    public String toString() {
        return "VideoFileSearchBean{" +
                "pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", endDate=" + endDate +
                ", startDate=" + startDate +
                ", condition=" + condition +
                '}';
    }

    /**
     * Filter values grouped under the outer bean; every field is independent of the others, so any
     * subset may be set while the rest stay null for Strings or 0 for ints, and nothing here
     * checks combinations.
     */
    public static class ConditionBean implements Serializable {

        private String device;
        private String ipAddr;
        private String uuid;
        private String devicesCode;
        private String devCode;
        private String appUserId;
        private String id;
        /**
         * orderAmount is an int, so an amount that was never set and an explicit 0 read back the
         * same, whereas the String fields keep null apart from an empty string.
         */
        private int orderAmount;
        private String orderInfo;
        private String orderType;
        private String payNum;
        private String productId;
        private String productName;
        private String state;
        private String userId;
        private String userPhone;
        /**
         * Unlike the outer startDate and endDate, which are long, these two are int, so values
         * above 2147483647 cannot be stored and a caller holding a long must narrow it before
         * calling setSuccessTime or setCreateTime.
         */
        private int successTime;
        private int createTime;
        private String app;
        private String devicesType;
        private String origPrice;
        private String price;
        private String productState;
        private String shelfState;
        private String alertType;
        private String recordType;
        private String isRead;

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public void setIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDevicesCode() {
            return devicesCode;
        }

        public void setDevicesCode(String devicesCode) {
            this.devicesCode = devicesCode;
        }

        public String getDevCode() {
            return devCode;
        }

        public void setDevCode(String devCode) {
            this.devCode = devCode;
        }

        public String getAppUserId() {
            return appUserId;
        }

        public void setAppUserId(String appUserId) {
            this.appUserId = appUserId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getOrderAmount() {
            return orderAmount;
        }

        public void setOrderAmount(int orderAmount) {
            this.orderAmount = orderAmount;
        }

        public String getOrderInfo() {
            return orderInfo;
        }

        public void setOrderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getPayNum() {
            return payNum;
        }

        public void setPayNum(String payNum) {
            this.payNum = payNum;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public int getSuccessTime() {
            return successTime;
        }

        public void setSuccessTime(int successTime) {
            this.successTime = successTime;
        }

        public int getCreateTime() {
            return createTime;
        }

        public void setCreateTime(int createTime) {
            this.createTime = createTime;
        }

        public String getApp() {
            return app;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public String getDevicesType() {
            return devicesType;
        }

        public void setDevicesType(String devicesType) {
            this.devicesType = devicesType;
        }

        public String getOrigPrice() {
            return origPrice;
        }

        public void setOrigPrice(String origPrice) {
            this.origPrice = origPrice;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getProductState() {
            return productState;
        }

        public void setProductState(String productState) {
            this.productState = productState;
        }

        public String getShelfState() {
            return shelfState;
        }

        public void setShelfState(String shelfState) {
            this.shelfState = shelfState;
        }

        public String getAlertType() {
            return alertType;
        }

        public void setAlertType(String alertType) {
            this.alertType = alertType;
        }

        public String getRecordType() {
            return recordType;
        }

        public void setRecordType(String recordType) {
            this.recordType = recordType;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        /**
         * String fields are wrapped in single quotes and int fields are not, so an unset String
         * prints as 'null' inside quotes while an unset int prints as a bare 0, e.g.
         * device='null', orderAmount=0, successTime=0.
         */
        @Override
        public String toString() {
            return "ConditionBean{" +
                    "device='" + device + '\'' +
                    ", ipAddr='" + ipAddr + '\'' +
                    ", uuid='" + uuid + '\'' +
                    ", devicesCode='" + devicesCode + '\'' +
                    ", devCode='" + devCode + '\'' +
                    ", appUserId='" + appUserId + '\'' +
                    ", id='" + id + '\'' +
                    ", orderAmount=" + orderAmount +
                    ", orderInfo='" + orderInfo + '\'' +
                    ", orderType='" + orderType + '\'' +
                    ", payNum='" + payNum + '\'' +
                    ", productId='" + productId + '\'' +
                    ", productName='" + productName + '\'' +
                    ", state='" + state + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userPhone='" + userPhone + '\'' +
                    ", successTime=" + successTime +
                    ", createTime=" + createTime +
                    ", app='" + app + '\'' +
                    ", devicesType='" + devicesType + '\'' +
                    ", origPrice='" + origPrice + '\'' +
                    ", price='" + price + '\'' +
                    ", productState='" + productState + '\'' +
                    ", shelfState='" + shelfState + '\'' +
                    ", alertType='" + alertType + '\'' +
                    ", recordType='" + recordType + '\'' +
                    ", isRead='" + isRead + '\'' +
                    '}';
        }
    }
}
