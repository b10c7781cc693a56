/*
 * Wraps an Android PopupWindow behind a builder. The nested PopupWindowBuilder writes options into
 * a private instance. create() then calls build() to inflate or take the content view, optionally
 * dim the host activity window, size the popup and apply the stored options, and the show methods
 * display it. The instance registers itself as the popup's dismiss listener, so every close ends
 * in dissmiss(), which forwards to the caller's listener and restores the activity window alpha.
 * The show methods, findViewById and the size getters only make sense after create().
 */
package com.syrerix.home.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.RequiresApi;

public class CustomPopWindow implements PopupWindow.OnDismissListener  {

    private static final String TAG = "CustomPopWindow";
    private static final float DEFAULT_ALPHA = 0.7f;
    /**
     * Width as a fraction of the value ScreeUtils.getWidth returns, where 0 means wrap content;
     * after build() it may hold the measured width in pixels instead.
     */
    private float mWidth;
    /**
     * Height as a fraction, with the same rules as mWidth but scaled by ScreeUtils.getHeigh.
     */
    private float mHeight;
    private boolean mIsFocusable = true;
    private boolean mIsOutside = true;
    /**
     * Layout resource to inflate when no view is given; -1 means unset, and each setView overload
     * clears the other source.
     */
    private int mResLayoutId = -1;
    private Context mContext;
    private int mAnimationStyle = -1;
    private boolean mClippEnable = true;
    private boolean mIgnoreCheekPress = false;
    /**
     * -1 means keep the PopupWindow default, as with mSoftInputMode and mAnimationStyle.
     */
    private int mInputMode = -1;
    private int mSoftInputMode = -1;
    private boolean mTouchable = true;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private boolean mIsBackgroundDark = false;
    /**
     * Used only when strictly between 0 and 1; otherwise DEFAULT_ALPHA applies.
     */
    private float mBackgroundDrakValue = 0.0f;
    private PopupWindow.OnDismissListener mOnDismissListener;
    /**
     * When false, build() makes the popup ignore touches outside its content and close on the back
     * key or an explicit dismiss.
     */
    private boolean enableOutsideTouchDisMiss = true;
    private View.OnTouchListener mOnTouchListener;
    /**
     * Set only when build() dimmed an activity window, so dissmiss() restores alpha only for that
     * window.
     */
    private Window mWindow;
    /**
     * Copies builder options onto the popup; the -1 values and null listeners leave the platform
     * defaults in place. build() later replaces the dismiss listener set here in every case, and
     * the touch interceptor when outside-touch dismissal is off.
     */
    private void apply(PopupWindow popupWindow) {
        popupWindow.setClippingEnabled(mClippEnable);
        if(mIgnoreCheekPress){
            popupWindow.setIgnoreCheekPress();
        }
        if(mInputMode != -1){
            popupWindow.setInputMethodMode(mInputMode);
        }
        if(mSoftInputMode !=-1){
            popupWindow.setSoftInputMode(mSoftInputMode);
        }
        if(mOnDismissListener != null){
            popupWindow.setOnDismissListener(mOnDismissListener);
        }
        if(mOnTouchListener != null){
            popupWindow.setTouchInterceptor(mOnTouchListener);
        }
        popupWindow.setTouchable(mTouchable);
    }

    private PopupWindow build() {
        // With only a layout id the view is inflated here with no parent, so the root element's
        // layout_ attributes have no parent to apply to.
        if (mContentView == null) {//只有布局id
            mContentView = LayoutInflater.from(mContext)
                    .inflate(mResLayoutId, null);
        }
        // The content view's context must be an Activity; a view made from another context makes
        // this cast throw ClassCastException.
        Activity activity = (Activity) mContentView.getContext();

        if (activity != null && mIsBackgroundDark) {
            // For example, setBgDarkAlpha(0.5f) gives alpha 0.5, while 0, 1 or no call at all
            // falls back to 0.7.
            float alpha = DEFAULT_ALPHA;
            if (mBackgroundDrakValue > 0 && mBackgroundDrakValue < 1) {
                alpha = mBackgroundDrakValue;
            }
            // Dimming lowers the alpha of the whole activity window, which is kept in mWindow so
            // it can be restored later.
            mWindow = activity.getWindow();
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.alpha = alpha;
            mWindow.setAttributes(params);
        }

        // A zero fraction means wrap content on that axis, and a positive one scales the
        // ScreeUtils value: width 0.8 with 1080 gives (int) 864.0 = 864 px. In the scaled branches
        // mContext must also be an Activity.
        if (mWidth == 0 && mHeight == 0) {
            mPopupWindow = new PopupWindow(mContentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (mWidth == 0 && mHeight > 0) {
            mPopupWindow = new PopupWindow(mContentView,ViewGroup.LayoutParams.WRAP_CONTENT, (int) (ScreeUtils.getHeigh((Activity) mContext) * mHeight));
        } else if (mWidth > 0 && mHeight == 0) {
            mPopupWindow = new PopupWindow(mContentView, (int) (ScreeUtils.getWidth((Activity) mContext) * mWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            mPopupWindow = new PopupWindow(mContentView, (int) (ScreeUtils.getWidth((Activity) mContext) * mWidth), (int) (ScreeUtils.getHeigh((Activity) mContext) * mHeight));
        }
        //设置style
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        // Options are applied before the dismiss and touch settings below, so build() can override
        // the listener and interceptor set by apply().
        apply(mPopupWindow);
        // Measuring with UNSPECIFIED gives the content's natural size. Both fields are then
        // overwritten in pixels, even an axis that had a fraction, so getWidth() and getHeight()
        // return fractions only when both axes were set.
        if (mWidth == 0 || mHeight == 0) {
            mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            //如果外面没有设置宽高的情况下,计算宽高并赋值
            mWidth = mPopupWindow.getContentView().getMeasuredWidth();
            mHeight = mPopupWindow.getContentView().getMeasuredHeight();
        }
        // Every dismissal now goes through onDismiss(), so the caller's mOnDismissListener is
        // invoked from dissmiss() instead of by the popup itself.
        mPopupWindow.setOnDismissListener(this);
        // A null background and a focusable content view let the key listener receive the back
        // key, which closes the popup.
        if (!enableOutsideTouchDisMiss) {
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(null);
            mPopupWindow.getContentView().setFocusable(true);
            mPopupWindow.getContentView().setFocusableInTouchMode(true);
            mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mPopupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            //拦截内容区域外的触摸,不关闭弹窗
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    // The touch is checked against the popup view's pixel size. A down event outside
                    // those bounds, or any ACTION_OUTSIDE event, is consumed, so the popup stays open.
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= v.getWidth()) || (y < 0) || (y >= v.getHeight()))) {
                        Log.e(TAG, "out side ");
                        Log.e(TAG, "width:" + mPopupWindow.getWidth() + "height:" + mPopupWindow.getHeight() + " x:" + x + " y  :" + y);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        Log.e(TAG, "out side ...");
                        return true;
                    }
                    // Touches inside the content return false, so the content's own views still
                    // receive them.
                    return false;
                }
            });
        } else {
            // In this branch the builder's focus and outside-touch settings apply, together with a
            // fully transparent background drawable.
            mPopupWindow.setFocusable(mIsFocusable);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mPopupWindow.setOutsideTouchable(mIsOutside);
        }
        // update() pushes the settings changed after construction onto the popup.
        mPopupWindow.update();
        return mPopupWindow;
    }

    /**
     * The popup calls this after it has closed, so isShowing() is false and dissmiss() takes its
     * notify-and-restore path.
     */
    @Override
    public void onDismiss() {
        dissmiss();
    }

    /**
     * Every setter writes straight into the one held CustomPopWindow and returns this, so the
     * settings are read only when create() runs.
     */
    public static class PopupWindowBuilder {
        private CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }
        /**
         * 创建PopupWindow
         */
        public CustomPopWindow create() {
            // Each call builds a new PopupWindow into the same instance and, if dimming is on,
            // dims the window again.
            mCustomPopWindow.build();
            return mCustomPopWindow;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mCustomPopWindow.mIsBackgroundDark = isDark;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean disMiss) {
            mCustomPopWindow.enableOutsideTouchDisMiss = disMiss;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mCustomPopWindow.mAnimationStyle = animationStyle;
            return this;
        }


        /**
         * 设置弹窗后的背景透明度
         */
        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            mCustomPopWindow.mBackgroundDrakValue = alpha;
            return this;
        }

        public PopupWindowBuilder setClippingEnable(boolean enable) {
            mCustomPopWindow.mClippEnable = enable;
            return this;
        }

        /**
         * 设置弹窗是否可获取焦点
         */
        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mIsFocusable = focusable;
            return this;
        }


        public PopupWindowBuilder setIgnoreCheekPress(boolean ignore) {
            mCustomPopWindow.mIgnoreCheekPress = ignore;
            return this;
        }

        public PopupWindowBuilder setInputMethodMode(int mode) {
            mCustomPopWindow.mInputMode = mode;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener onDissmissListener) {
            mCustomPopWindow.mOnDismissListener = onDissmissListener;
            return this;
        }

        /**
         * 设置弹窗外部区域是否可点击
         */
        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mCustomPopWindow.mIsOutside = outsideTouchable;
            return this;
        }


        public PopupWindowBuilder setSoftInputMode(int softInputMode) {
            mCustomPopWindow.mSoftInputMode = softInputMode;
            return this;
        }

        public PopupWindowBuilder setTouchIntercepter(View.OnTouchListener touchIntercepter) {
            mCustomPopWindow.mOnTouchListener = touchIntercepter;
            return this;
        }

        public PopupWindowBuilder setTouchable(boolean touchable) {
            mCustomPopWindow.mTouchable = touchable;
            return this;
        }


        /**
         * 设置弹窗布局界面
         */
        public PopupWindowBuilder setView(int layoutResId) {
            mCustomPopWindow.mResLayoutId = layoutResId;
            // Clearing the view makes build() inflate layoutResId.
            mCustomPopWindow.mContentView = null;
            return this;
        }

        /**
         * 设置显示的大小，不设置就默认包裹内容
         */
        public PopupWindowBuilder size(float width, float height) {
            // Values outside 0 to 1 inclusive throw. A 0 keeps wrap content on its axis, so
            // size(0.8f, 0) gives a width-scaled popup with wrapped height.
            if (width < 0 || width > 1 || height < 0 || height > 1) {
                throw new RuntimeException("It can't be greater than 1 or less than zero");
            }
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        /**
         * 设置弹窗内容view
         */
        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            // The given view replaces any earlier layout id; its context must be an Activity for
            // build().
            mCustomPopWindow.mResLayoutId = -1;
            return this;
        }

    }


    /**
     * 弹框隐藏
     */
    public void dismiss() {
        dissmiss();
    }

    /**
     * If the popup is still showing it is closed first, and onDismiss() calls back here. Otherwise
     * notify the caller's listener and restore the activity alpha.
     */
    public void dissmiss() {
        // Closing a showing popup fires onDismiss(), which re-enters here with isShowing() false,
        // so the listener and the alpha restore run once per close.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }
        if(mOnDismissListener != null){
            mOnDismissListener.onDismiss();
        }
        if(mWindow != null){
            WindowManager.LayoutParams params = mWindow.getAttributes();
            // 1.0 is fully opaque, which undoes the dimming from build().
            params.alpha = 1.0f;
            mWindow.setAttributes(params);
        }
    }

    /**
     * 获取content view
     */
    public View findViewById(int viewId) {
        // A popup set by layout id has no content view until create() inflates it, so call this
        // only after create() in that case.
        return mContentView.findViewById(viewId);
    }

    public float getHeight() {
        return mHeight;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public float getWidth() {
        return mWidth;
    }

    /**
     * show as dropdown
     */
    public CustomPopWindow showAsDropDown(View anchor) {
        // Each show method does nothing before create(), because mPopupWindow is still null, and
        // each returns this for chaining.
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    /**
     * This gravity overload needs KitKat (API 19) or later, per the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public CustomPopWindow showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        }
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xoff, int yoff) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor, xoff, yoff);
        }
        return this;
    }


    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow != null) {
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    /**
     * Private, so instances come only from PopupWindowBuilder.
     */
    private  CustomPopWindow(Context context){
        mContext  = context;
    }

}
