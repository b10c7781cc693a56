/*
 * Shows the install guide's failure page, titled with a string resource followed by devId. The
 * bluetoothName extra chooses between two sets of help texts: names starting with PotDavice show
 * texts 5 to 7, while others, including a missing name, show texts 2 and 3. The finish button
 * closes the page, and the HTTP callbacks only pass through to BaseActivity.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrerix.home.R;

public class InstallGuideFailActivity extends BaseActivity implements View.OnClickListener {
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view, int position) {
        switch (view.getId()) {
            case R.id.btn_finish:
                finish();
                break;
        }
    }

    private String devId;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_install_guide_fail;

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        devId = getIntent().getStringExtra("devId");
        // Uses device_name_text from initView, so initView must run first. A missing devId appends
        // the text "null".
        device_name_text.setText(getResources().getString(R.string.NAX_text_376) + devId);

        String name = getIntent().getStringExtra("bluetoothName");
        // Looked up here rather than kept in fields, since only this method uses them.
        TextView device_name_text_2 = findView(R.id.device_name_text_2);
        TextView device_name_text_3 = findView(R.id.device_name_text_3);

        TextView device_name_text_5 = findView(R.id.device_name_text_5);
        TextView device_name_text_6 = findView(R.id.device_name_text_6);
        TextView device_name_text_7 = findView(R.id.device_name_text_7);

        // The prefix check is case-sensitive, and only PotDavice names get the other set of texts.
        if (!TextUtils.isEmpty(name) && name.startsWith("PotDavice")) {
            device_name_text_2.setVisibility(View.GONE);
            device_name_text_3.setVisibility(View.GONE);


            device_name_text_5.setVisibility(View.VISIBLE);
            device_name_text_6.setVisibility(View.VISIBLE);
            device_name_text_7.setVisibility(View.VISIBLE);

        } else {
            device_name_text_2.setVisibility(View.VISIBLE);
            device_name_text_3.setVisibility(View.VISIBLE);


            device_name_text_5.setVisibility(View.GONE);
            device_name_text_6.setVisibility(View.GONE);
            device_name_text_7.setVisibility(View.GONE);
        }
    }


    @Override
    public void initListener() {
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_finish).setOnClickListener(this);
        device_name_text = findView(R.id.device_name_text);
        //设置状态栏的颜色
        setColorBar(R.color.white);
    }

    private TextView device_name_text;

    @Override
    public void onHttpSuccess(int request_id, Message msg) {
        super.onHttpSuccess(request_id, msg);
    }

    @Override
    public void onHttpError(int request_id, String error, Object msg) {
        super.onHttpError(request_id, error, msg);
    }
}
