package com.syrerix.home.common.listener;

import com.syrerix.home.bean.TimeDialogBean;

/**
 * The time confirmed in TimeDialog.
 */
public interface NaxTimeDialogListener {

    void onSelected(TimeDialogBean timeDialogBean);
}
