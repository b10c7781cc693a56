/*
 * Reads screen width and height in pixels from the activity's display metrics, and converts dp to
 * pixels with the system density.
 */
package com.syrerix.home.common.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Screen size in pixels.
 */
public class ScreeUtils {

    public static int getWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeigh(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 28.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
