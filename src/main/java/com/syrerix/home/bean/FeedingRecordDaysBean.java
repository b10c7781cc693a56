/*
 * Holds the per-day feeding totals; code and message have no getters, so callers see only the data
 * list, one DataBean per day.
 */
package com.syrerix.home.bean;

import java.util.List;

/**
 * Reply of the feeder's per-day totals: {code, data:[{days:"yyyy-MM-dd", point, count}]}.
 */
public class FeedingRecordDaysBean {

    private int code;
    private String message;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Kept as the string received; callers parse the date themselves.
         */
        private String days;
        private int point;
        private int count;

        public String getDays() {
            return days;
        }

        public int getPoint() {
            return point;
        }

        public int getCount() {
            return count;
        }
    }
}
