package com.syrerix.home.common.listener;

import com.syrerix.home.bean.DeviceMediaBean;

/**
 * A tap on one picture of an AssNineGridView: the tapped media, its index in the grid, and the
 * grid's own position in its list (the date row).
 */
public interface AssNiceGridViewListener {
    void onItemClick(DeviceMediaBean deviceMediaBean, int position, int parentPosition);
}
