/*
 * Holds a page of alert records as an envelope, a RecordBean and a list of RecordItemBean entries;
 * message has no getter. Only isRead and select have setters, so a list can mark items read or
 * pick them in edit mode in place without reloading. Every level implements Serializable.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the alert-record searches: {code, message, data:{list:[record]}}.
 */
public class MessageRecordBean implements Serializable {

    private int code;
    private String message;
    /**
     * Stays null unless the reply fills it; getData returns it unchanged.
     */
    private RecordBean data;

    public int getCode() {
        return code;
    }

    public RecordBean getData() {
        return data;
    }

    public static class RecordBean implements Serializable {

        /**
         * May be null rather than empty when the reply leaves it out.
         */
        private List<RecordItemBean> list;

        public List<RecordItemBean> getList() {
            return list;
        }

        /**
         * One alert or message. content is a JSON string (MessageContentBean); createTime is in ms;
         * isRead is "0" or "1". select is local: it marks the item in the list's edit mode.
         */
        public static class RecordItemBean implements Serializable {

            private String id;
            private String uuid;
            private String title;
            private String alertType;
            /**
             * No parsing happens here; each read returns the same raw string.
             */
            private String content;
            private long createTime;
            private String devicesCode;
            private String devicesName;
            private String devicesType;
            /**
             * A string, so compare it with equals against "0" or "1", never with ==.
             */
            private String isRead;
            /**
             * Starts false unless set and lives only in this object.
             */
            private boolean select;

            public String getId() {
                return id;
            }

            public String getUuid() {
                return uuid;
            }

            public String getTitle() {
                return title;
            }

            public String getAlertType() {
                return alertType;
            }

            public String getContent() {
                return content;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getDevicesCode() {
                return devicesCode;
            }

            public String getDevicesName() {
                return devicesName;
            }

            public String getDevicesType() {
                return devicesType;
            }

            public String getIsRead() {
                return isRead;
            }

            /**
             * Changes only this copy; the bean sends nothing.
             */
            public void setIsRead(String isRead) {
                this.isRead = isRead;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
