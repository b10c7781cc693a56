package com.syrerix.home.common.listener;

import android.view.View;

/**
 * A click on a view of a list row or dialog, with what it was about (a position, a text, ...).
 */
public interface NaxViewClickListener {

    void onClick(View view, Object data);
}
