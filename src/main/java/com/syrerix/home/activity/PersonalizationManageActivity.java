/*
 * Shows a single switch for personal recommendation and keeps it in step with a stored "0"/"1"
 * flag. initData sets the switch from Config.getPersonalRecommend(). Each click on the switch
 * flips it and saves the opposite value under "PersonalRecommend" through SharedPreUtil.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.view.MySwitch;

/**
 * @Description: 个性化管理
 */
public class PersonalizationManageActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvHint;
    private MySwitch mySwitch;

    @Override
    public void initData() {
        setColorBar(R.color.white);
        // Only the exact string "1" counts as on; any other non-null value shows the switch off.
        if (Config.getPersonalRecommend().equals("1")) {
            mySwitch.setChecked(true);
        } else {
            mySwitch.setChecked(false);
        }
    }

    @Override
    public void initListener() {
        // Both views are assigned in initView, so that method must have run before these listeners
        // are attached.
        llBack.setOnClickListener(this);
        mySwitch.setOnClickListener(this);
    }

    @Override
    public void initView() {
        llBack = findViewById(R.id.ll_back);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.NAX_text_300);
        tvHint = findViewById(R.id.tvHint);
        mySwitch = findViewById(R.id.mySwitch);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int id) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.mySwitch:
                // The next state is decided from the Config value, not from the switch's own
                // checked state: "1" becomes "0", and anything else becomes "1".
                if (Config.getPersonalRecommend().equals("1")) {
                    mySwitch.setChecked(false);
                    SharedPreUtil.saveString(this, "PersonalRecommend", "0");
                } else {
                    mySwitch.setChecked(true);
                    SharedPreUtil.saveString(this, "PersonalRecommend", "1");
                }
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_personalization_manage;
    }
}
