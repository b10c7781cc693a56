/*
 * Wraps a ReqProInfoConditionBean filter with a page number and page size for a product info
 * query; the condition stays null and both ints 0 until set.
 */
package com.syrerix.home.bean;

public class ReqProInfoBean {

    private ReqProInfoConditionBean condition;
    private int pageNum;
    private int pageSize;

    public ReqProInfoConditionBean getCondition() {
        return condition;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCondition(ReqProInfoConditionBean condition) {
        this.condition = condition;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Embeds the condition's toString, so printing this bean also prints every condition field; a
     * missing condition shows as "null".
     */
    @Override
    public String toString() {
        return "ResProductInfoBean{" +
                "condition=" + condition +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }

}
