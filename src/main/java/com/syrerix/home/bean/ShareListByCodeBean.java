/*
 * Holds a share-list reply: an int code, a message and a list of ShareDataBean entries. Each entry
 * links one device, by id, code and name, to a sharing user and an accepting user, along with a
 * creation time and an open flag. Both classes are Serializable, and the nested one must be, since
 * default serialization writes the list's elements with the outer bean. The data list has no
 * default and reads null until set.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

public class ShareListByCodeBean implements Serializable {

    /**
     * code is an int and reads 0 when never set.
     */
    private int code;
    private String message;
    private List<ShareDataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ShareDataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(List<ShareDataBean> data) {
        this.data = data;
    }

    public static class ShareDataBean implements Serializable {

        /**
         * createTime is a long, so a missing value reads 0; this class does not fix its unit.
         */
        private long createTime;
        private String id;
        private String shareUserId;
        private String shareUserName;
        private String acceptUserId;
        private String acceptUserName;
        /**
         * acceptPortrait is typed Object, so any value is stored as is; readers must check its
         * runtime type, and serialization throws NotSerializableException if that value is not
         * Serializable.
         */
        private Object acceptPortrait;
        private String devicesId;
        private String devicesCode;
        private String devicesName;
        /**
         * The field is named isOpen while its accessors are isOpen() and setOpen(), so under
         * JavaBeans naming the property is open.
         */
        private boolean isOpen;

        public Object getAcceptPortrait() {
            return acceptPortrait;
        }

        public String getAcceptUserId() {
            return acceptUserId;
        }

        public String getAcceptUserName() {
            return acceptUserName;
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

        public String getDevicesName() {
            return devicesName;
        }

        public String getId() {
            return id;
        }

        public String getShareUserId() {
            return shareUserId;
        }

        public String getShareUserName() {
            return shareUserName;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setAcceptPortrait(Object acceptPortrait) {
            this.acceptPortrait = acceptPortrait;
        }

        public void setAcceptUserId(String acceptUserId) {
            this.acceptUserId = acceptUserId;
        }

        public void setAcceptUserName(String acceptUserName) {
            this.acceptUserName = acceptUserName;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDevicesCode(String devicesCode) {
            this.devicesCode = devicesCode;
        }

        public void setDevicesId(String devicesId) {
            this.devicesId = devicesId;
        }

        public void setDevicesName(String devicesName) {
            this.devicesName = devicesName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setShareUserId(String shareUserId) {
            this.shareUserId = shareUserId;
        }

        public void setShareUserName(String shareUserName) {
            this.shareUserName = shareUserName;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }
    }
}
