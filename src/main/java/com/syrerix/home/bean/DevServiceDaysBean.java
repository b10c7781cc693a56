/*
 * Holds the fields of a service reply about a device: a status code, an integer data value, a
 * message, a pay type and an optional nested cloud storage record. Each field has a plain getter
 * and setter with no checks. Both classes implement Serializable, so an instance can go through
 * Java serialization as a whole.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class DevServiceDaysBean implements Serializable {

    /**
     * Stays null until setCloudStorage is called, so callers of getCloudStorage must handle null.
     */
    private CloudStorageDTO cloudStorage;
    private int code;
    private int data;
    private String message;
    private String payType;

    public CloudStorageDTO getCloudStorage() {
        return cloudStorage;
    }

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getPayType() {
        return payType;
    }

    public void setCloudStorage(CloudStorageDTO cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * Static nested class, so it can be created and serialized without an outer DevServiceDaysBean
     * instance.
     */
    public static class CloudStorageDTO implements Serializable {

        private long endTime;
        private int isOpen;
        private long spaceTotal;

        public long getEndTime() {
            return endTime;
        }

        public int getIsOpen() {
            return isOpen;
        }

        /**
         * The return type is Object, so the long field comes back autoboxed as a Long and callers
         * must cast it.
         */
        public Object getSpaceTotal() {
            return spaceTotal;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public void setSpaceTotal(long spaceTotal) {
            this.spaceTotal = spaceTotal;
        }
    }
}
