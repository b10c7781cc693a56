/*
 * Tracks paging state for a list: a page number, a page size, and five flags for no more data,
 * loading more, no data, loading and refreshing. It is plain mutable state with no checks, so the
 * caller decides when each flag flips and must keep the flags consistent with one another.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class PageStatusBean implements Serializable {
    /**
     * Each flag field starts with "is", but its setter drops the prefix (setNoMore, setLoadMore),
     * so under JavaBeans naming the property reads as noMore, not isNoMore.
     */
    private boolean isNoMore = false;
    private boolean isLoadMore = false;
    private boolean isNoData = false;
    private boolean isLoadData = false;
    //第几页
    private int pageNum = 1;
    //每页几条数据
    private int pageSize = 20;

    private boolean isRefresh = false;

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isLoadData() {
        return isLoadData;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public boolean isNoData() {
        return isNoData;
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    public void setLoadData(boolean loadData) {
        isLoadData = loadData;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public void setNoData(boolean noData) {
        isNoData = noData;
    }

    public void setNoMore(boolean noMore) {
        isNoMore = noMore;
    }

    /**
     * Stores any value, including 0 or negatives, unchecked; the default first page is 1, not 0.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    @Override
    public String toString() {
        return "PageStatusBean{" +
                "isNoMore=" + isNoMore +
                ", isLoadMore=" + isLoadMore +
                ", isNoData=" + isNoData +
                ", isLoadData=" + isLoadData +
                ", isRefresh=" + isRefresh +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                '}';
    }
}
