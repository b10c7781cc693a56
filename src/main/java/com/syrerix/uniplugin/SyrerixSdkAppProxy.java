/*
 * Hooks uni-app application startup so the RTC engine singleton is initialized with the
 * Application; sub-process creation does nothing.
 */
package com.syrerix.uniplugin;

import android.app.Application;

import com.syrerix.rtc.SyrerixRtcEngine;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class SyrerixSdkAppProxy implements UniAppHookProxy {
    public SyrerixSdkAppProxy() {
    }

    @Override
    public void onCreate(Application application) {
        SyrerixRtcEngine.instance().initialize(application);
    }

    /**
     * Sub-processes skip engine setup.
     */
    @Override
    public void onSubProcessCreate(Application application) {
    }
}
