package com.syrerix.home.common.listener;

import com.syrerix.home.bean.DeviceMediaBean;

/**
 * A tap on one picture of a date group: the item, its place in the group and the group's place.
 */
public interface AssNiceGridViewListener {

    void onItemClick(DeviceMediaBean deviceMediaBean, int position, int datePosition);
}
