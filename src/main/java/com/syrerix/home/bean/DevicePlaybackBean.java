/*
 * Pairs a file name with a check flag that defaults to false; both are stored and returned
 * unchanged.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class DevicePlaybackBean implements Serializable {

    private String fileName;
    private boolean isCheck;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
