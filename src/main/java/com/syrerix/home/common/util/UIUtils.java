/*
 * Converts dp to pixels with the context's density, rounding by adding 0.5 before truncating.
 */
package com.syrerix.home.common.util;

import android.content.Context;

/**
 * Unit conversion for views.
 */
public class UIUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
