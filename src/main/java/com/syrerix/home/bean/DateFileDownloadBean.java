/*
 * Groups a list of numbered, selectable file entries under one date string and one time-range
 * string.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

public class DateFileDownloadBean implements Serializable {
    // 示例数据
    String date = "2025-01-02";
    /**
     * Both strings start non-null, so getDate() and getTime() return these starting values until
     * their setters run. Neither string is parsed here.
     */
    String time = "10:30 - 11:30";

    /**
     * fileList is public and also has a getter and a setter, so it can be replaced directly. It is
     * null until assigned.
     */
    public List<FileDownloadBean> fileList;

    public static class FileDownloadBean implements Serializable {
        /**
         * num is an int that reads 0 until set, and nothing here keeps it unique within fileList.
         */
        private int num;
        private String fileName;
        private boolean isSelected;


        public int getNum() {
            return num;
        }

        public String getFileName() {
            return fileName;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    public String getDate() {
        return date;
    }

    public List<FileDownloadBean> getFileList() {
        return fileList;
    }

    public String getTime() {
        return time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFileList(List<FileDownloadBean> fileList) {
        this.fileList = fileList;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
