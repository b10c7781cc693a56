/*
 * Shows short, centred toasts through one shared static Toast. The first call creates it from the
 * application context, and later calls replace its text and show it again. The centred gravity is
 * set only once, at creation.
 */
package com.syrerix.home.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtil {
    private static Toast toast;

    /**
     * 显示toast
     * @param context
     * @param msg
     */
    public static void show(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 显示toast
     * @param context
     * @param msgId
     */
    public static void show(Context context, int msgId) {
        show(context, context.getResources().getString(msgId));
    }
}
