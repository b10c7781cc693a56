/*
 * Pairs a title with a list of WifiInfoBean entries and an isAdd flag; all three are supplied
 * together, since the three-argument constructor is the only one declared.
 */
package com.syrerix.home.bean;

import java.io.Serializable;
import java.util.List;

public class WifiListBean implements Serializable {

    private String title;
    /**
     * Stored by reference; getWifiInfo returns the same list.
     */
    private List<WifiInfoBean> wifiInfo;
    private boolean isAdd;

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public WifiListBean(String title, List<WifiInfoBean> wifiInfo, boolean isAdd) {
        this.title = title;
        this.wifiInfo = wifiInfo;
        this.isAdd = isAdd;
    }

    public String getTitle() {
        return title;
    }

    public List<WifiInfoBean> getWifiInfo() {
        return wifiInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWifiInfo(List<WifiInfoBean> wifiInfo) {
        this.wifiInfo = wifiInfo;
    }
}
