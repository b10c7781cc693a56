/*
 * Wraps a CircleSpreadView as a uni-app component whose animation JavaScript starts and stops.
 * initComponentHostView creates the view and keeps it in a field. startAnimation and stopAnimation
 * both act on that field, so they need the host view to be built first. destroy halts the
 * animation at once, then lets the base class tear the component down.
 */
package com.syrerix.uniplugin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syrerix.widget.CircleSpreadView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class SyrerixCircleSpread extends UniComponent<CircleSpreadView> {

    private static final String TAG = "Syrerix";

    /**
     * 水波纹扩散的控件
     */
    private CircleSpreadView circleSpreadView;

    public SyrerixCircleSpread(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);
        UniLogUtils.d(TAG, "水波纹插件 constructor");
    }

    /**
     * circleSpreadView is null until initComponentHostView runs, so a call before then throws
     * NullPointerException.
     */
    @UniJSMethod
    public void startAnimation() {
        //开始动画
        circleSpreadView.start();
    }

    @UniJSMethod
    public void stopAnimation() {
        //立即停止动画
        circleSpreadView.stopImmediately();
    }

    @Override
    protected CircleSpreadView initComponentHostView(@NonNull Context context) {
        circleSpreadView = new CircleSpreadView(context);
        return circleSpreadView;
    }

    /**
     * 调用该方法代表当前组件被销毁
     */
    @Override
    public void destroy() {
        // Stops the animation, then releases the component through super.destroy().
        UniLogUtils.d(TAG, "水波纹插件 destroy");
        // Guards the case where the component is destroyed before its host view was created.
        if (circleSpreadView != null) {
            circleSpreadView.stopImmediately();
        }
        super.destroy();
    }
}
