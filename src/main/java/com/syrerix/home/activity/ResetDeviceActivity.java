/*
 * Walks the user through a device reset step before device search. addType picks one of three
 * instruction texts and images. A checkbox confirming the step gates the continue button.
 * Continuing opens SearchDevicesActivity with addType made positive and the "s" and "p" extras
 * passed through unchanged. A result code of 100 from that screen is passed back to this screen's
 * caller, and this screen closes.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrerix.home.R;
import com.syrerix.home.common.util.ToastUtil;

/**
 * @Description: 重新设置设备信息时用
 */
public class ResetDeviceActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox mute;
    private TextView tv_immediate_exchange, search_device_text;
    /**
     * Read from the intent with default 1. The values -3, -4 and -5 are turned into 3, 4 and 5
     * before the search screen is launched.
     */
    private int addType;
    private ImageView iv_img_1;
    private ImageView iv_img_2;
    private ImageView iv_img_3;
    private String s;
    private String p;
    private ActivityResultLauncher launcher;


    @Override
    public void initData() {
        addType = getIntent().getIntExtra("addType", 1);
        s = getIntent().getStringExtra("s");
        p = getIntent().getStringExtra("p");

        // Values outside 1, -3, -4 and -5 match no branch, so the layout's default texts and
        // images stay as they are.
        if (addType == 1 || addType == -3) {
            search_device_text.setText(getString(R.string.NAX_text_362));
            mute.setText(getString(R.string.NAX_text_363));
            iv_img_1.setVisibility(View.VISIBLE);
            iv_img_2.setVisibility(View.GONE);
            iv_img_3.setVisibility(View.GONE);
        } else if (addType == -4) {
            search_device_text.setText(getString(R.string.NAX_text_372));
            mute.setText(getString(R.string.NAX_text_373));
            iv_img_1.setVisibility(View.GONE);
            iv_img_2.setVisibility(View.VISIBLE);
            iv_img_3.setVisibility(View.GONE);
        } else if (addType == -5) {
            search_device_text.setText(getString(R.string.NAX_text_601));
            mute.setText(getString(R.string.NAX_text_373));
            iv_img_1.setVisibility(View.GONE);
            iv_img_2.setVisibility(View.GONE);
            iv_img_3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        // androidx requires this launcher to be registered before the activity is started, so it
        // cannot move into the click handler. Only result code 100 is forwarded, with an empty
        // intent; any other result leaves this screen open.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == 100) {
                    Intent intent = new Intent();
                    setResult(100, intent);
                    finish();
                }
            }
        });
        mute.setOnClickListener(this);
        tv_immediate_exchange.setOnClickListener(this);
        findViewById(R.id.closeWebview).setOnClickListener(this);
    }

    @Override
    public void initView() {
        mute = findView(R.id.mute);
        search_device_text = findView(R.id.search_device_text);
        tv_immediate_exchange = findView(R.id.tv_immediate_exchange);
        iv_img_1 = findView(R.id.iv_img_1);
        iv_img_2 = findView(R.id.iv_img_2);
        iv_img_3 = findView(R.id.iv_img_3);
        setColorBar(R.color.white);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int id) {
        switch (v.getId()) {
            case R.id.closeWebview:
                finish();
                break;
            case R.id.mute://已完成操作
                // The continue button's selected look mirrors the checkbox, so it shows enabled
                // only after the step is confirmed.
                if (mute.isChecked()) {
                    tv_immediate_exchange.setSelected(true);
                } else {
                    tv_immediate_exchange.setSelected(false);
                }
                break;
            case R.id.tv_immediate_exchange:
                // Continuing without the confirmation shows a toast and launches nothing.
                if (!mute.isChecked()) {
                    ToastUtil.show(getContext(), R.string.ADD_CompleteOperation);
                    return;
                }
                Intent intent = new Intent(getActivity(), SearchDevicesActivity.class);
                // The conversion rewrites the field itself. A second click finds the already
                // positive value and sends the same addType again.
                if (addType == -3) {
                    addType = 3;
                }
                if (addType == -4) {
                    addType = 4;
                }
                if (addType == -5) {
                    addType = 5;
                }
                intent.putExtra("addType", addType);
                intent.putExtra("s", s);
                intent.putExtra("p", p);
                launcher.launch(intent);
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_reset_device;
    }
}
