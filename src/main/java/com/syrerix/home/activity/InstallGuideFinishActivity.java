/*
 * Closing page of the install guide, where back and complete both just finish it. start opens it
 * for a result from the calling activity, as InstallGuideActivity does.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syrerix.home.R;

public class InstallGuideFinishActivity extends BaseActivity implements View.OnClickListener {

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view, int position) {
        switch (view.getId()) {
            case R.id.back:
            case R.id.complete:
                finish();
                break;
        }
    }

    /**
     * Launches with request code 1. The page itself never sets a result.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, InstallGuideFinishActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_install_guide_finish;

    }

    @Override
    public void initData() {
    }


    @Override
    public void initListener() {
    }

    @Override
    public void initView() {
        //设置状态栏的颜色
        setColorBar(R.color.white);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);
    }


}
