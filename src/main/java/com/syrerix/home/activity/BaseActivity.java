/*
 * Base class for the app's screens. It runs a fixed onCreate setup, keeps every live instance in a
 * shared static list of weak references, and offers helpers for loading masks, timed progress
 * dialogs, tip and permission dialogs, snackbars and status-bar styling. onCreate calls the hooks
 * settingWindows, getLayoutRes, initView, initListener and initData in that order, then registers
 * the instance and reports its class to Config. onDestroy undoes this: it unregisters, closes
 * dialogs and drops queued timeout messages. The lifecycle callbacks update
 * activityLifeCycleStatus and the static activityCount, and screen launches can go through a
 * one-second per-class debounce kept in clsName and startTimeMillis.
 */
package com.syrerix.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.syrerix.home.R;
import com.syrerix.home.base.BaseView;
import com.syrerix.home.base.IUIOperation;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.CustomPopWindow;
import com.syrerix.home.common.util.LanguageLocaleManage;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.view.Global;
import com.syrerix.home.dialog.LoadingDialog;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.dialog.TipsMqttSyncFailDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends PermissionsActivity implements IUIOperation, BaseView {

    /**
     * Shared by all instances of every subclass. Each instance adds itself in onCreate and removes
     * itself in onDestroy, and the weak references let a collected activity drop out even without
     * that call. Cleared entries are purged on every add and remove.
     */
    private static final List<WeakReference<Activity>> activityRefs = new ArrayList<>();
    /**
     * Delivers the delayed dismiss message that closes a progress dialog when its timeout runs
     * out. Each activity creates its own, with a weak link back to that activity.
     */
    private final myHandler myHandler = new myHandler(this);
    /**
     * Set to this in onCreate, so it is null before onCreate runs. The default permission-dialog
     * listener checks it before requesting.
     */
    protected Activity mContext;
    //菊花
    private Dialog mPDialog;
    //蒙版
    private CustomPopWindow customPopWindow;
    //记录当前Activity的生命周期状态  见onResume onDestory等生命周期
    protected String activityLifeCycleStatus = "";

    //用户多次点击多次生成Activity的  时间差 防抖动 1秒
    private long startTimeMillis = 0;
    //确保弹窗dialog只弹一次
    protected TipHomeCommonDialog tipHomeCommonDialog;

    /**
     * Reused across calls by showTipsMqttSyncFailDialog. showProgressDialog closes it for one
     * prompt, and onDestroy closes it too.
     */
    protected TipsMqttSyncFailDialog tipsMqttSyncFailDialog;

    //菊花延迟时间
    private int handlerDelayedTime = 10000;

    /**
     * Timeouts in milliseconds that showProgressDialog picks from by prompt text.
     * HANDLER_MSG_DISMISS_DIALOG is a message code, not a time.
     */
    public final int HANDLER_MSG_TIMEOUT_15S = 15000;
    private final int HANDLER_MSG_DISMISS_DIALOG = 1001;
    private final int TIMEOUT_5S = 5000;
    private final int TIMEOUT_90S = 90000;
    private final int TIMEOUT_240S = 240000;

    /**
     * showTipsMqttSyncFailDialog only shows its dialog while the status equals this value.
     */
    private final String LIFECYCLE_ON_RESUME = "onResume";

    //区分是不是同一个class  用于防抖动判断的时间差
    private String clsName = ".clazz";

    /**
     * Static, so it counts instances of all subclasses that are started but not yet stopped. When
     * one screen opens another, the new one's onStart runs before the old one's onStop, so the
     * count is briefly 2.
     */
    public static int activityCount = 0;

    /**
     * Holds only the latest window made by showPopWindow; onDestroy dismisses it if it is still
     * showing.
     */
    public PopupWindow popupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because window features must be requested before content is
        // added.
        settingWindows();
        // 设置布局内容
        setContentView(getLayoutRes());
        // Applied after the layout is attached. Subclasses can restyle later with the set*Bar
        // helpers.
        initImmersionBar();

        this.mContext = this;
        //移除状态栏
        if (isSettingStatusBar()) {
            // Skipped when a subclass overrides isSettingStatusBar to return false.
            Global.setNoStatusBarFullMode(this);
            Global.setAndroidNativeLightStatusBar(this, true);
        }
        // These hooks run after the layout and mContext exist, so they may look up views and use
        // mContext.
        initView();
        initListener();
        initData();
        // The mask is built only when the subclass opts in. Without it, showLoading and
        // hideLoading do nothing.
        if (isShowLoading() == true) {
            buildDialog();
        }
        // Registered after the init hooks, so an exception thrown in them leaves this instance out
        // of activityRefs.
        addActivity();
        Config.setOpenActivity(this.getClass().getSimpleName());
        activityLifeCycleStatus = "onCreate";
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityCount++;
        activityLifeCycleStatus = "onStart";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isRegistered guard is needed because EventBus throws when the same subscriber
        // registers twice, and onResume runs on every return to the screen. Unregistering only in
        // onDestroy keeps events arriving while the screen is paused or stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        activityLifeCycleStatus = LIFECYCLE_ON_RESUME;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityLifeCycleStatus = "onPause";
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityCount--;
        activityLifeCycleStatus = "onStop";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityLifeCycleStatus = "onDestroy";
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        removeActivity();
        // Open dialogs are dismissed here so no window stays attached to a destroyed activity.
        if (tipHomeCommonDialog != null && tipHomeCommonDialog.isShowing()) {
            tipHomeCommonDialog.dismiss();
            tipHomeCommonDialog = null;
        }

        if (tipsMqttSyncFailDialog != null && tipsMqttSyncFailDialog.isShowing()) {
            tipsMqttSyncFailDialog.dismiss();
            tipsMqttSyncFailDialog = null;
        }

        hideLoading();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Removes any queued timeout so the handler does not dismiss a dialog or post the timeout
        // event after destruction.
        if (null != myHandler) {
            myHandler.removeMessages(HANDLER_MSG_DISMISS_DIALOG);
        }
        Config.setCloseActivity(this.getClass().getSimpleName());

    }

    /**
     * Forwards clicks from listeners that point at this activity to the two-argument onClick,
     * together with the view's id.
     */
    @Override
    public void onClick(View v) {
        onClick(v, v.getId());
    }

    private void addActivity() {
        activityRefs.add(new WeakReference<>(this));
        // Each add also purges cleared entries, so the list does not fill with dead references.
        cleanNullReferences();
    }

    //移除当前Activity以及已被回收的引用
    private void removeActivity() {
        if (activityRefs.isEmpty()) {
            return;
        }
        // An explicit iterator allows entries to be removed while walking the list. One pass
        // removes this instance and every cleared reference.
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null || activity == this) {
                iterator.remove();
            }
        }
    }

    /**
     * Handler on the looper of the thread that builds the activity. It reaches the activity
     * through a weak reference and returns early once that reference is cleared.
     */
    @SuppressLint("HandlerLeak")
    private class myHandler extends Handler {
        private final WeakReference<BaseActivity> weakReference;

        public myHandler(BaseActivity baseActivity) {
            weakReference = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            BaseActivity baseActivity = weakReference.get();
            if (baseActivity == null) {
                return;
            }
            // On timeout the progress dialog closes, and subscribers get an event_loading_timeout
            // event carrying the delay that was used, for example 90000 for the add-progress
            // prompt.
            if (msg.what == HANDLER_MSG_DISMISS_DIALOG) {
                baseActivity.dismissProgressDialog();

                EventBus.getDefault().post(new AnyEventType<>("event_loading_timeout", handlerDelayedTime, ""));
            }
        }
    }

    /**
     * Empty hook called before setContentView; override it to configure the window.
     */
    protected void settingWindows() {

    }

    //设置是否隐藏status
    protected boolean isSettingStatusBar() {
        // Return false to keep the system status bar instead of full-screen mode without a status
        // bar.
        return true;
    }

    //设置loadding
    protected boolean isShowLoading() {
        // Return true to have onCreate build the loading mask.
        return false;
    }

    //沉浸式状态栏  公共方法
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)// 状态栏透明
                .navigationBarColor(R.color.transparent)
                .init();
    }

    public void setTransparentBar(boolean isStatusDarkFont) {
        ImmersionBar.with(this)
                .transparentStatusBar()  //ARGB 透明状态栏
                .statusBarDarkFont(isStatusDarkFont)   //状态栏字体是深色，不写默认为亮色
                .navigationBarColor(R.color.black) //导航栏颜色
                .init();
    }

    /**
     * Hides both status and navigation bars. fitsSystemWindows is off so content gets no padding
     * for bars that are hidden.
     */
    public void setHideBar(boolean isStatusDarkFont) {
        BarHide barHide = BarHide.FLAG_HIDE_BAR;
        ImmersionBar.with(this)
                .fitsSystemWindows(false)  //隐藏状态栏fitsSystemWindows需要设置为false
                .transparentStatusBar()  //ARGB 透明状态栏
                .hideBar(barHide)
                .statusBarDarkFont(isStatusDarkFont)   //状态栏字体是深色，不写默认为亮色
                .navigationBarColor(R.color.black) //导航栏颜色
                .init();

    }

    /**
     * Pads content below the status bar, colours it with the given colour resource and uses dark
     * icons.
     */
    public void setColorBar(int colorId) {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(colorId)   //状态栏颜色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();
    }

    /**
     * Uses the same settings as setColorBar.
     */
    public void setHideColorBar(int colorId) {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(colorId)   //状态栏颜色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init();

    }

    public void setWhiteBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)   //状态栏颜色
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .navigationBarColor(R.color.white) //导航栏颜色
                .init();
    }

    /**
     * Transparent status bar with light icons and no system-window padding, so content draws
     * underneath it.
     */
    public void setBlackBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)  //隐藏状态栏fitsSystemWindows需要设置为false
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(false)   //状态栏字体是深色，不写默认为亮色
                .init();
    }

    /**
     * Scans the shared list for a MainActivity. A cleared reference yields null, which instanceof
     * rejects.
     */
    protected boolean isStartedMainInstance() {
        try {
            List<WeakReference<Activity>> refs = activityRefs;
            for (WeakReference<Activity> ref : refs) {
                Activity activity = ref.get();
                if (activity instanceof MainActivity) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(Config.X_SMART_HOME_TAG, "isStartedMainInstance", e);
        }
        return false;
    }

    /**
     * Finishes every registered activity that is not a MainActivity. finish only schedules
     * destruction, so onDestroy does not remove entries during this loop.
     */
    public void closeOther() {
        List<WeakReference<Activity>> refs = activityRefs;
        for (WeakReference<Activity> ref : refs) {
            Activity activity = ref.get();
            if (!(activity instanceof MainActivity)) {
                Log.i(Config.X_SMART_HOME_TAG + "_des", activity.getClass().getSimpleName());
                activity.finish();
            }
        }

    }

    //防抖动, 单个  Activity
    public boolean canStartLauncher(String clsName) {
        // Runs the same debounce as startSingleActivity and, when allowed, records the class name,
        // for callers that start the screen themselves.
        boolean can = canStartActivity(clsName);
        if (can) {
            this.clsName = clsName;
        }
        return can;
    }

    private void cleanNullReferences() {
        activityRefs.removeIf(reference -> reference.get() == null);
    }

    //获取系统语言
    private String getLg() {
        // Language of the first system locale, for example "en" or "zh".
        String language = LocaleList.getDefault().get(0).getLanguage();
        Log.i("languages", language);
        return language;
    }

    /**
     * Reads the saved languageCode (default "system") from newBase, because mContext is not set
     * yet. A saved code such as "en" is applied directly. For "system" the first system locale is
     * used, but an empty result or "zh" keeps newBase unchanged. For example, a "fr" system locale
     * with no saved code wraps the context with "fr".
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        //语言默认为跟随系统语言
        String language = SharedPreUtil.getString(newBase, "languageCode", "system");
        if (!language.equals("system")) {
            super.attachBaseContext(LanguageLocaleManage.attachBaseContext(newBase, language));
        } else {
            String lg = getLg();
            if (TextUtils.isEmpty(lg) || lg.equals("zh")) {
                super.attachBaseContext(newBase);
            } else {
                super.attachBaseContext(LanguageLocaleManage.attachBaseContext(newBase, lg));
            }

        }

    }

    /**
     * Returns a new list, so callers may change it without touching the registry. Entries that are
     * cleared, finishing or destroyed are left out.
     */
    public List<Activity> getAliveActivities() {
        List<Activity> activities = new ArrayList<>();
        List<WeakReference<Activity>> refs = activityRefs;
        for (WeakReference<Activity> ref : refs) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activities.add(activity);
            }
        }
        return activities;
    }

    /**
     * Finishes the first registered activity whose simple class name contains the given text. The
     * loop stops at that match even if it was already finishing, so later matches stay open.
     * Exceptions are caught and logged.
     */
    public void finishSpecifyInstance(String simpleClassNamePart) {
        try {
            List<WeakReference<Activity>> refs = activityRefs;
            for (WeakReference<Activity> ref : refs) {
                Activity activity = ref.get();
                String className = activity.getClass().getSimpleName();
                if (className.contains(simpleClassNamePart)) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.finish();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(Config.X_SMART_HOME_TAG, "Close activity failed", e);
        }
    }

    /**
     * First child of the content frame, that is, the root of the layout set with setContentView.
     * It anchors the loading mask.
     */
    private static View getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * An empty name is refused. A name equal to the last recorded clsName passes only on the first
     * timed start or more than 1000 ms after the last pass. A different name always passes and
     * restarts the clock. For example, "A" at t passes, "A" again at t+500 is refused, and at
     * t+1500 it passes. Callers record the name only after a pass.
     */
    private boolean canStartActivity(String className) {
        long endTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(className)) {
            return false;
        } else {
            //使用时判断是不是同一个Activity 在同一个Activity 上
            if (clsName.equals(className)) {

                //防抖动 1秒
                if (startTimeMillis == 0 || endTime - startTimeMillis > 1000) {

                    startTimeMillis = endTime;
                    return true;
                }
                return false;
            } else {
                startTimeMillis = endTime;
            }

        }
        return true;
    }

    //构建Loading加载蒙版
    public void buildDialog() {
        // Built at most once per activity; a second call returns early.
        if (customPopWindow != null) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_loading_layout, null);
        customPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .setFocusable(true)
                .setOutsideTouchable(false)
                .enableBackgroundDark(true)
                .size(1.0f, 1.0f)
                .setAnimationStyle(R.style.CustomPopWindowStyle)
                .setBgDarkAlpha(0.7f)
                .create();
        // Dismissed right after creation, so the mask stays hidden until showLoading displays it.
        customPopWindow.dissmiss();
    }

    @Override
    public void showLoading() {
        // Skipped while finishing or destroyed, when adding a window can fail with a bad-token
        // error, and when the mask was never built.
        if (!isFinishing() && !isDestroyed() && customPopWindow != null) {
            customPopWindow.showAtLocation(getRootView(this), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void hideLoading() {
        if (customPopWindow != null) {
            customPopWindow.dissmiss();
        }
    }

    public boolean isShowingLoading() {
        // Asks the underlying PopupWindow directly.
        return customPopWindow != null && customPopWindow.getPopupWindow().isShowing();
    }

    public void showToast(String msg) {
        if (!isFinishing() && !isDestroyed()) {
            Global.showToast(msg);
        }
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onHttpSuccess(int reqCode, Message msg) {
    }

    @Override
    public void onHttpError(int reqCode, String msg, Object data) {
    }

    protected void showSnackbar(String e) {
        // Null or empty text becomes an empty message rather than being passed through.
        if (TextUtils.isEmpty(e)) {
            e = "";
        }
        View contextView = findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(contextView, e, Snackbar.LENGTH_SHORT);
        View snkView = snackbar.getView();
        FrameLayout.LayoutParams snackbarLayoutParams = (FrameLayout.LayoutParams) snkView.getLayoutParams();
        // Moves the bar from its default bottom position to the screen centre, with 20 px side
        // margins.
        snackbarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        snackbarLayoutParams.setMargins(20, 0, 20, 0);

        snkView.setLayoutParams(snackbarLayoutParams);
        snkView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));

        TextView tv = snkView.findViewById(R.id.snackbar_text);

        // 18 sp white text, centred, up to three lines, on the black background set above.
        tv.setTextSize(18);
        tv.setTextColor(Color.WHITE);
        tv.setMaxLines(3);
        tv.setGravity(Gravity.CENTER);


        snackbar.show();
    }

    /**
     * Callbacks for the confirm and cancel buttons of showDialog.
     */
    public interface OnDialogClickListener {
        void onCancel(DialogInterface dialog);

        void onConfirm(DialogInterface dialog);
    }

    public void showPermissionDialogTip(int permissions, int requestCode) {
        showPermissionDialogTip(permissions, requestCode, null);
    }

    /**
     * Any open tip dialog is closed first, so this activity shows at most one. The permission code
     * is passed to the dialog as text. With no listener, cancel closes the dialog and the right
     * button requests the permissions mapped to that code.
     */
    public void showPermissionDialogTip(final int permissions, final int requestCode, TipHomeCommonDialog.ITipDialogListener listener) {
        if (tipHomeCommonDialog != null && tipHomeCommonDialog.isShowing()) {
            tipHomeCommonDialog.dismiss();
        }
        tipHomeCommonDialog = null;

        tipHomeCommonDialog = new TipHomeCommonDialog(this, permissions + "");
        tipHomeCommonDialog.show();
        Window window = tipHomeCommonDialog.getWindow();
        // Throws NullPointerException if the dialog has no window. Sizing is applied after show:
        // full width, content height, centred, transparent, and not closed by outside taps.
        Objects.requireNonNull(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置透明背景
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(listener != null ? listener : new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String msg) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String msg) {
                // A live, non-finishing activity is needed for the request, and mContext is null
                // before onCreate.
                if (mContext != null && !mContext.isFinishing()) {
                    requestPermissions(permissions, requestCode);

                }
            }
        });
    }

    public void showTipHomeCommonDialog(final int permissions, TipHomeCommonDialog.ITipDialogListener listener) {
        // Unlike showPermissionDialogTip there is no default behaviour, so a null listener shows
        // nothing.
        if (null == listener) return;
        if (tipHomeCommonDialog != null && tipHomeCommonDialog.isShowing()) {
            tipHomeCommonDialog.dismiss();
        }
        tipHomeCommonDialog = null;

        tipHomeCommonDialog = new TipHomeCommonDialog(this, permissions + "");
        tipHomeCommonDialog.show();
        Window window = tipHomeCommonDialog.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置透明背景
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(listener);
    }


    /**
     * Maps a permission code to a request. 4 asks for coarse and fine location, 24 and 25 for
     * audio recording, 2 for Bluetooth, 22 for external storage read and write, and 17 for
     * all-files access. 21 only logs, and any other code does nothing. Results come back through
     * the usual permission or activity-result callbacks with requestCode.
     */
    @SuppressLint("SwitchIntDef")
    private void requestPermissions(int permissions, int requestCode) {
        switch (permissions) {
            case 21:
                Log.i("Nax_x", "Permission.PERMISSION_CAMERA");
                break;
            case 4:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                break;
            case 24:
            case 25:
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Android 12 (S) and later use the runtime Bluetooth scan and connect
                    // permissions; earlier versions use the legacy pair.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, requestCode);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, requestCode);
                }
                break;
            case 22:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                break;
            case 17:
                // Android 11 (R) and later open the all-files access settings screen; older
                // versions fall back to read and write storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName())), requestCode);
                } else {
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                }
                break;
        }
    }

    /**
     * Starts the intent unless the debounce blocks it. The class name is recorded only on success,
     * so the next call compares against it.
     */
    public void startSingleActivity(Intent intent, String clsName) {
        if (!canStartActivity(clsName)) {
            return;
        }
        this.clsName = clsName;
        startActivity(intent);
    }

    /**
     * Same debounce, but starts for a result with requestCode.
     */
    public void startSingleActivity(Intent intent, String clsName, int requestCode) {
        if (!canStartActivity(clsName)) {
            return;
        }
        this.clsName = clsName;
        startActivityForResult(intent, requestCode);
    }

    public void showProgressDialog(String prompted) {
        // Posted to the UI thread, so callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the current dialog and cancels its timeout before building the new one,
                // so only one timeout is ever queued.
                dismissProgressDialog();
                mPDialog = new LoadingDialog(mContext, prompted);
                mPDialog.setCanceledOnTouchOutside(true);
                mPDialog.setCancelable(true);

                myHandler.removeMessages(HANDLER_MSG_DISMISS_DIALOG);

                // The timeout depends on the prompt text: the add-progress string gets 90 s,
                // NAX_text_234 gets 240 s, and view_video_ap_45 gets 15 s and also closes the MQTT
                // sync-fail dialog. Any other text gets 5 s.
                if (prompted.equals(getString(R.string.ADD_progress))) {
                    handlerDelayedTime = TIMEOUT_90S;
                } else if (prompted.equals(getString(R.string.NAX_text_234))) {
                    handlerDelayedTime = TIMEOUT_240S;
                } else if (prompted.equals(getString(R.string.view_video_ap_45))) {
                    handlerDelayedTime = HANDLER_MSG_TIMEOUT_15S;
                    if (tipsMqttSyncFailDialog != null && tipsMqttSyncFailDialog.isShowing()) {
                        tipsMqttSyncFailDialog.dismiss();
                    }

                } else {
                    handlerDelayedTime = TIMEOUT_5S;
                }
                // Queued before the finishing check, so the timeout is pending even when the
                // dialog is not shown; onDestroy removes it.
                myHandler.sendEmptyMessageDelayed(HANDLER_MSG_DISMISS_DIALOG, (long) handlerDelayedTime);

                if (isFinishing()) {
                    return;
                }
                if (mPDialog != null && !mPDialog.isShowing()) {
                    try {
                        // show can throw once the window token is gone, so the exception is caught
                        // and logged.
                        mPDialog.show();
                    } catch (Exception e) {
                        Log.w(Config.X_SMART_HOME_TAG, "Failed to show dialog", e);
                    }
                }
            }
        });
    }

    public boolean isProgressDialogShowing() {
        // True from showProgressDialog until dismissProgressDialog, even if the user cancels the
        // dialog off screen, because cancelling does not clear mPDialog.
        return mPDialog != null;
    }

    public void dismissProgressDialog() {
        // Does nothing to the dialog when none is held, but always removes the pending timeout
        // message. That is why both the timeout handler and showProgressDialog call it.
        if (null != mPDialog) {
            try {
                mPDialog.dismiss();
            } catch (Exception e) {
                Log.w(Config.X_SMART_HOME_TAG, "Failed to dismiss dialog", e);
            }
            mPDialog = null;
        }
        myHandler.removeMessages(HANDLER_MSG_DISMISS_DIALOG);
    }

    public void saveState(String userTel) {
        // Stores the value under the preference key userTel.
        SharedPreUtil.saveString(mContext, "userTel", userTel);
    }


    public String replaceNull(String content) {
        return content == null ? "" : content;
    }

    /**
     * Finishes every registered activity except those whose simple name contains LoginActivity.
     * Exceptions are caught and logged.
     */
    public void logOutFinish() {

        try {
            List<WeakReference<Activity>> refs = activityRefs;
            for (WeakReference<Activity> ref : refs) {
                Activity activity = ref.get();
                String className = activity.getClass().getSimpleName();
                if (className.contains("LoginActivity")) {
                    continue;
                }
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            Log.w(Config.X_SMART_HOME_TAG, "logOutFinish failed", e);
        }

    }

    public void showEmpty(View content, View empty, boolean emptyShow) {
        // emptyShow true shows the empty view and hides content; false does the reverse.
        content.setVisibility(emptyShow ? View.GONE : View.VISIBLE);
        empty.setVisibility(emptyShow ? View.VISIBLE : View.GONE);
    }

    public void showDialog(String title, String msg, OnDialogClickListener onConfirmListener) {
        // Nothing is shown once the activity is finishing. Each button closes the dialog after
        // calling the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(dialog);
            }
        });
        // With a null listener both buttons only close the dialog.
        builder.setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> {
            if (onConfirmListener != null) {
                onConfirmListener.onCancel(dialog);
            }
        });
        if (!isFinishing()) {
            builder.create().show();
        }
    }

    public void showDialog(String title, String msg) {
        // Same dialog with no listener, so both buttons only close it.
        showDialog(title, msg, null);
    }

    public void showDialog(String msg) {
        // Title is an empty string here.
        showDialog("", msg, null);
    }

    public void showPopWindow(int id) {
        // Each call inflates the layout into a new full-screen popup and replaces the field.
        // Clipping is off so it may extend past the screen bounds, and outside taps close it.
        View inflate = View.inflate(this, id, null);
        popupWindow = new PopupWindow(inflate, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);
        //设置popupwindow出现的位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType any) {

    }

    protected void showTipsMqttSyncFailDialog(String tips) {
        // Shown only while the activity is resumed. The dialog instance is reused, and the text is
        // replaced only when tips is non-empty.
        if (!activityLifeCycleStatus.equals(LIFECYCLE_ON_RESUME)) {
            return;
        }
        if (tipsMqttSyncFailDialog == null) {
            tipsMqttSyncFailDialog = new TipsMqttSyncFailDialog(this, null);
        }
        tipsMqttSyncFailDialog.show();
        if (!TextUtils.isEmpty(tips)) {
            tipsMqttSyncFailDialog.setContext(tips, Gravity.CENTER);
        }
    }

}
