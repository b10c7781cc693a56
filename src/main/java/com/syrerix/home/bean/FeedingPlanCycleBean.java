package com.syrerix.home.bean;

/**
 * One day choice of a feeding plan's repeat cycle: its label, whether it is ticked, and its index.
 */
public class FeedingPlanCycleBean {

    private String name;
    private boolean select;
    private int index;

    public FeedingPlanCycleBean(String name, boolean select, int index) {
        this.name = name;
        this.select = select;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
