/*
 * Wraps a response made of a code, a message and a CloudBean holding an end time, an open flag and
 * a total space figure, all stored without conversion.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class CloudStorageBean implements Serializable{


    private int code;
    private CloudBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public CloudBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(CloudBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class CloudBean implements Serializable{

        /**
         * endTime and spaceTotal are longs, and isOpen is an int rather than a boolean. All three
         * read 0 until set, and callers must compare isOpen by number. No unit is applied to
         * either long here.
         */
        private long endTime;
        private int isOpen;
        private long spaceTotal;

        public long getEndTime() {
            return endTime;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public long getSpaceTotal() {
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
