package com.syrerix.home.common.listener;

import android.view.View;

/**
 * A long click on a view of a list row, with what it was about.
 */
public interface NaxViewLongClickListener {

    void onLongClick(View view, Object data);
}
