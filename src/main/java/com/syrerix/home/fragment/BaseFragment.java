/*
 * Base class for screen fragments. It inflates the layout once, keeps the root view, and runs the
 * subclass setup hooks in a fixed order. It defers onLazyLoad until the fragment has both a view
 * and a visible hint. It also provides a loading popup, status and navigation bar styling through
 * ImmersionBar, a one-second guard against relaunching the same class, and a two-button confirm
 * dialog.
 */
package com.syrerix.home.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.syrerix.home.R;
import com.syrerix.home.activity.BaseActivity;
import com.syrerix.home.base.BaseView;
import com.syrerix.home.base.IUIOperation;
import com.syrerix.home.common.util.CustomPopWindow;
import com.syrerix.home.common.view.Global;

public abstract class BaseFragment extends Fragment implements IUIOperation, BaseView{


    /**
     * Kept across view destruction so later onCreateView calls return the same tree instead of
     * inflating again.
     */
    public View mRoot;
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in anything other
     * than a BaseActivity throws ClassCastException.
     */
    public BaseActivity mActivity;

    /**
     * Becomes true once the hint turns visible, so a view created afterwards still triggers
     * onLazyLoad.
     */
    private boolean isVisible = false;
    /**
     * clsName and startTimeMillis hold the last class allowed to launch and when, read by
     * canStartActivity.
     */
    private String clsName = ".clazz";
    private long startTimeMillis = 0;
    private CustomPopWindow customPopWindow;
    public boolean openButterKnife() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRoot == null) {
            // Inflated without a parent so it can be attached to whichever container the fragment
            // is placed in.
            mRoot = inflater.inflate(getLayoutRes(), null);

            // Views are initialised before listeners attach to them, and the popup is built before
            // initData so initData can already call showLoading.
            initView();
            initListener();
            buildDialog();
            initData();

            // Covers the case where the visible hint arrived before the view existed.
            if (isVisible) {
                onLazyLoad();
            }

        } else {
            // A reused root may still be attached to its previous container, and adding a view
            // that already has a parent throws IllegalStateException.
            unbindWidthParent(mRoot);
        }

        return mRoot;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Without a view, loading is left for onCreateView to start.
        if (getUserVisibleHint()) {
            isVisible = true;
            if (getView() != null) {
                onLazyLoad();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Forwards to the overload that also takes the clicked view's id.
        onClick(v, v.getId());
    }


    protected void onLazyLoad() {
    }

    public <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong target type fails where the result is used, and mRoot
        // must already be inflated.
        return (T) mRoot.findViewById(id);
    }

    private void buildDialog() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading_layout, null);
        // The popup is focusable and ignores outside touches.
        customPopWindow = new CustomPopWindow.PopupWindowBuilder(getContext())
                .setView(inflate)
                .setFocusable(true)
                .setOutsideTouchable(false)
                .enableBackgroundDark(false)
                .size(1.0f, 1.0f)
                .setAnimationStyle(R.style.CustomPopWindowStyle)
                .setBgDarkAlpha(0.7f)
                .create();

    }

    @Override
    public void showLoading() {
        // The popup is null until onCreateView builds it, so calls made earlier do nothing.
        if(customPopWindow != null)
            customPopWindow.showAtLocation(mRoot, Gravity.CENTER,0,0);

    }

    @Override
    public void hideLoading() {
        if(customPopWindow != null)
            customPopWindow.dissmiss();
    }

    @Override
    public void onHttpError(int tag,String error,Object reserve) {
    }

    @Override
    public void onHttpSuccess(int tag,Message o) {

    }

    public void showToast(String text) {
        Global.showToast(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void unbindWidthParent(View view){
        // Assumes any parent is a ViewGroup.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
    }

    public void setBlackBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.black)
                .statusBarDarkFont(false)
                .init();
    }

    public void setWhiteBar2() {

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();
    }

    public void setWhiteBar() {

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();
    }

    public void setColorBar(int color) {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(color)
                .navigationBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .init();
    }

    public void setColorBar(int color,Fragment fragment) {
        // Does nothing when the given fragment or its activity is missing; otherwise styles this
        // fragment exactly as setColorBar(int) does.
        if (fragment == null || fragment.getActivity() == null) return;
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(color)
                .navigationBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .init();
    }

    public void setTransparentBar(boolean statusBarDarkFont) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(statusBarDarkFont)
                .navigationBarColor(R.color.black)
                .init();
    }

    // Blocks launching the same class again within one second
    private boolean canStartActivity(String cls) {
        // Example: the first call with "A" at t=5000 differs from ".clazz", so it returns true. At
        // t=5800 the gap is 800 ≤ 1000, so it returns false and keeps 5000. At t=6100 the gap is
        // 1100, so it returns true.
        long cur= System.currentTimeMillis();
        if(TextUtils.isEmpty(cls)) {
            return false;
        } else if(!clsName.equals(cls)){
            // Switching to a different class restarts the window immediately.
            startTimeMillis = cur;
            return true;
        } else if(startTimeMillis!=0 &&(cur - startTimeMillis<= 1000)) {
            return false;
        } else {
            startTimeMillis = cur;
            return true;
        }
    }

    public boolean canStartLauncher(String cls) {
        // The remembered class changes only when a launch is allowed.
        boolean nowStart=canStartActivity(cls);
        if(nowStart) {
            clsName=cls;
        }
        return nowStart;
    }

    /**
     * Receives the button presses from showDialog.
     */
    public interface OnDialogClickListener{
        public void onConfirm(DialogInterface dialog);
        public void onCancel(DialogInterface dialog);
    }
    public void showDialog(String title,String message,final OnDialogClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener, both buttons simply close the dialog.
                if (listener != null){
                    listener.onConfirm(dialog);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null){
                    listener.onCancel(dialog);
                }
            }
        });
        // When the fragment is detached, the dialog is not shown.
        if (getContext() != null) {
            builder.create().show();
        }

    }

}
