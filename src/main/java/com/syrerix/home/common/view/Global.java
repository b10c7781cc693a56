package com.syrerix.home.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrerix.home.common.util.ToastUtil;

/**
 * App-wide helpers that need the application: toasts from anywhere and the status bar style.
 */
public class Global {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    /** Shows the text in a toast; from another thread it is posted to the main thread. */
    public static void showToast(String msg) {
        if (context == null || msg == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtil.show(context, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> ToastUtil.show(context, msg));
        }
    }

    /** Dark status-bar icons (for a light background) when dark is true, else light ones. */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Lays the content under a transparent status bar. */
    public static void setNoStatusBarFullMode(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
