/*
 * Groups point entries under one createDate string. Each entry is a nested MyPointsItemBean
 * carrying a time string, a points amount, notes, an item name, an item id and a long timestamp.
 * Both classes are Serializable, and the nested one has to be, because default serialization
 * writes the list's elements along with the outer bean. The outer toString embeds the list's own
 * toString, which in turn calls each item's toString.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的积分信息.
 */
public class MyPointsBean implements Serializable {

    private String createDate = "";
    /**
     * list has no default, so getList returns null until setList is called, and callers that
     * iterate it need a null check.
     */
    private List<MyPointsItemBean> list;

    public String getCreateDate() {
        return createDate;
    }

    public List<MyPointsItemBean> getList() {
        return list;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setList(List<MyPointsItemBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "MyPointsBean{" +
                "createDate='" + createDate + '\'' +
                ", list=" + list +
                '}';
    }

    public static class MyPointsItemBean implements Serializable {

        /**
         * Every String here starts as "" and points starts at 0, while timestamp is a long left at
         * 0; a null passed to a setter replaces these defaults.
         */
        private String createTime = "";
        private int points = 0;
        private String notes = "";
        private String itemName = "";
        private String itemId = "";
        private long timestamp;

        public String getCreateTime() {
            return createTime;
        }

        public String getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public String getNotes() {
            return notes;
        }

        public int getPoints() {
            return points;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "ItemBean{" +
                    "timestamp=" + timestamp +
                    ", createTime='" + createTime + '\'' +
                    ", points=" + points +
                    ", notes='" + notes + '\'' +
                    ", itemName='" + itemName + '\'' +
                    ", itemId='" + itemId + '\'' +
                    '}';
        }
    }
}
