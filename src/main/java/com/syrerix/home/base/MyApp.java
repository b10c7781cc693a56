/*
 * Application that runs one-time, main-process setup and tracks whether any activity is in the
 * foreground. onCreate stops early for processes whose name contains pushservice. Otherwise it
 * initializes shared preferences, the database helper, push, the WX API and a per-process WebView
 * data directory. The ad SDK and crash handler start only once the isFirst flag is stored as true.
 * Static fields expose the app, database and WX API to other code, so they are usable only after
 * onCreate has finished in that process.
 */
package com.syrerix.home.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.adp.sdk.ADP;
import com.adp.sdk.dto.ADPConfig;
import com.adp.sdk.dto.AdpError;
import com.igexin.sdk.PushManager;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.home.common.util.GlobalExceptionHandler;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.view.Global;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class MyApp extends Application {
    private static MyDbHelper myDbHelper;
    public static IWXAPI wxApi;
    public static Application app;
    private static int resumed;  //统计有多少个页面Resumed
    private static int paused;  //统计有多少个页面Paused
    private static boolean isForeground = false;  //记录程序是否处于前台

    /**
     * Throws if called before onCreate has created the helper, or in a pushservice process, where
     * initDb never runs.
     */
    public static SQLiteDatabase getDbs() {
        return myDbHelper.getWritableDatabase();
    }


    /**
     * The process check inside initLuoY only skips the ad setup. The crash handler is installed
     * regardless.
     */
    public static void getMSg(Application application) {
        initLuoY(application);
        initExceptionHandler(application);
    }

    /**
     * Finds this process's name by matching its pid among running app processes. Returns null for
     * a null context, a missing service or no match.
     */
    private static String getProcessNameAdp(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppList = manager.getRunningAppProcesses();
        if (runningAppList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
            if (processInfo != null && processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private void initDb() {
        myDbHelper = new MyDbHelper(getApplicationContext());
    }

    private static void initExceptionHandler(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(application));
    }

    public static void initLuoY(Application application) {
        String processName = getProcessNameAdp(application);
        // Ad setup runs only in the main process, whose name equals the package name, compared
        // without regard to case.
        if (processName == null || !processName.equalsIgnoreCase(application.getPackageName())) {
            return;
        }
        // Personalised recommendations default to on. If reading the setting throws, the default
        // stays, and only a stored value of 0 disables them.
        String personalRecommend="1";
        try {
            personalRecommend=Config.getPersonalRecommend();
        }catch (Exception e){}
        ADPConfig config = new ADPConfig.Builder()
                .disablePersonalRecommand(personalRecommend.equals("0"))
                .setDebug(false) // 是否开启调试模式
                .build();
        ADP.initialize(config, "YOUR_ADP_APP_ID", application, new ADP.InitCallback() {
            @Override
            public void onError(AdpError adpError) {
                Log.e(Config.X_SMART_HOME_TAG, "init   :onADReceive");
            }

            @Override
            public void onSuccess() {
                Log.e(Config.X_SMART_HOME_TAG, "init   :onADReceive");
            }

        });
    }

    public static boolean isForeground() {
        return isForeground;
    }

    private void registerActivityLifecycleCallback() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Resume and pause counts only grow, and the app is foreground while resumes
                // exceed pauses. Example: A resumes (1,0) foreground; A pauses (1,1) background; B
                // resumes (2,1) foreground again.
                ++resumed;
                if (isForeground) {
                    return;
                }
                if (resumed > paused) {
                    //app 从后台回到前台
                    isForeground = true;

                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                ++paused;
                if (resumed == paused) {
                    //app 从前台回到后台
                    isForeground = false;

                }

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }


    /**
     * Initializes push only when a token is stored. activityName is used only in the log lines.
     */
    public void initPushManager(String activityName) {
        String token = SharedPreUtil.getString(this, "token", "");
        Log.i(Config.X_SMART_HOME_TAG, activityName + " initPushManager-->" + (TextUtils.isEmpty(token) ? "no token" : "has token"));
        if (!TextUtils.isEmpty(token)) {
            PushManager.getInstance().initialize(this);
            Log.i(Config.X_SMART_HOME_TAG, activityName + " initPushManager--> success");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Skips repeated setup once app has been set in this process.
        if (app!=null){
            return;
        }
        String processName = null;
        // Before Android P the process name is unknown here, so every process runs the full setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
            Log.d(Config.X_SMART_HOME_TAG, "onCreate called for process: " + processName);
        }
        if (!TextUtils.isEmpty(processName) && processName.contains("pushservice")) {
            // 在子进程中不需要初始化包括WebView在内的其他资源
            return;
        }
        app = this;
        SharedPreUtil.init(this);
        Global.init(this);
        MultiDex.install(this);
        initDb();
        initPushManager("app");
        // Configure for multi-process WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName1 = Application.getProcessName();
                // Each process gets its own WebView data directory, named after the process.
                // Failures are ignored.
                WebView.setDataDirectorySuffix(processName1);

            } catch (Exception e) {

            }
        }
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        // isFirst defaults to false, so on a fresh install the ad SDK and crash handler are not
        // started here.
        if (SharedPreUtil.getBoolean(this, "isFirst", false)) {
            getMSg(this);
        }
        FileTools.initializeNaxDir(this);
        // 注册生命周期回调以跟踪应用状态
        registerActivityLifecycleCallback();
    }

}
