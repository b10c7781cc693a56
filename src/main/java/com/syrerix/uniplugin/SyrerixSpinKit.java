/*
 * Wraps a SpinKitView as a uni-app component. initComponentHostView creates the view and keeps it
 * in a field. setParams receives the params attribute as JSON but only logs it, so the view is
 * left unchanged. destroy logs and then hands off to the base class.
 */
package com.syrerix.uniplugin;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.spinkit.SpinKitView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class SyrerixSpinKit extends UniComponent<SpinKitView> {

    private static final String TAG = "Syrerix";

    /**
     * 转动的控件
     */
    private SpinKitView spinKitView;

    public SyrerixSpinKit(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);
        UniLogUtils.d(TAG, "SpinKit loading插件 constructor");
    }

    /**
     * uni-app calls this when the params attribute is set or updated, matching it through the
     * annotation's name.
     */
    @UniComponentProp(name = "params")
    public void setParams(JSONObject param) {
        UniLogUtils.d(TAG, "setParams:" + param);
    }

    @Override
    protected SpinKitView initComponentHostView(@NonNull Context context) {
        spinKitView = new SpinKitView(context);
        return spinKitView;
    }

    /**
     * 调用该方法代表当前组件被销毁
     */
    @Override
    public void destroy() {
        // Logs, then lets the base component run its cleanup.
        UniLogUtils.d(TAG, "SpinKit loading插件 destroy");
        super.destroy();
    }
}
