/*
 * Holds a product's name, title text, description and day count; the strings start as "" and days
 * at 0, so getters return empty values rather than null unless a setter stores null.
 */
package com.syrerix.home.bean;

public class ProductNameBean {

    /**
     * days :
     * desc :
     * name :
     * titleText :
     */

    private String name = "";
    private String titleText = "";
    /**
     * days is an int, so a missing value reads as 0.
     */
    private int days = 0;
    private String desc = "";

    public int getDays() {
        return days;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
