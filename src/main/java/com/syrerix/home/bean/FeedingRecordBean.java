/*
 * Holds one feeding record with count, days, point, total, a selection flag and a text form of the
 * total. It stores these values and prints them in toString.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class FeedingRecordBean implements Serializable {
    private int count;
    private String days;
    private int point;
    private int total;
    /**
     * Starts false and is the only field here given an explicit initial value.
     */
    private boolean isSelected = false;
    /**
     * Kept separate from total: setting one never updates the other, so callers must keep them in
     * step.
     */
    private String totalStr;
    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getDays() {
        return days;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPoint() {
        return point;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setTotalStr(String totalStr) {
        this.totalStr = totalStr;
    }

    public String getTotalStr() {
        return totalStr;
    }

    public FeedingRecordBean() {
    }

    @Override
    public String toString() {
        // Strings print quoted, while ints and the flag print bare, for example count=2, days='3',
        // isSelected=false.
        return "FeedingRecordBean{" +
                "count=" + count +
                ", days='" + days + '\'' +
                ", point=" + point +
                ", total=" + total +
                ", isSelected=" + isSelected +
                ", totalStr='" + totalStr + '\'' +
                '}';
    }
}
