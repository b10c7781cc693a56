package com.syrerix.home.bean;

import java.util.List;

/**
 * Reply of the feeder's day records and the desk lamp's use records: {code, data:{total, list}}.
 */
public class FeedingRecordDayBean {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * createTime in ms; point: portions fed; useTime: lamp seconds on; powerFlag: lamp
         * switched on.
         */
        public static class ListBean {

            private long createTime;
            private int point;
            private int useTime;
            private int powerFlag;
            private String devicesCode;

            public long getCreateTime() {
                return createTime;
            }

            public int getPoint() {
                return point;
            }

            public int getUseTime() {
                return useTime;
            }

            public int getPowerFlag() {
                return powerFlag;
            }

            public void setDevicesCode(String devicesCode) {
                this.devicesCode = devicesCode;
            }
        }
    }
}
