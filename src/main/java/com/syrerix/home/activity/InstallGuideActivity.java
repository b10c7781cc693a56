/*
 * Final step of adding a device, where the user picks or types a name and the guide sends it to
 * the server as a rename of devId. Tapping a room label copies its text into the name field and
 * highlights only that label. Which finish buttons appear depends on the prefix of the
 * bluetoothName passed in the intent. When the rename reply arrives, whether it succeeded or
 * failed, an event_device_update event carrying devId is posted and the screen closes.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InstallGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the name sent when the user finishes. Whatever was typed or copied from a room label
     * is sent as it stands, including an empty string.
     */
    EditText deviceNameET;

    private DevicePresenter devicePresenter;

    private String token;
    private String devId;
    private Button btnDone;
    private TextView btn_finish;//完成
    private Button btn_immediate_exchange;//立即体验

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view, int position) {
        switch (view.getId()) {
            // These ids must match the views added to tvList in initView, or the highlight loop
            // will miss the tapped label.
            case R.id.living_room:
            case R.id.bedroom:
            case R.id.living_hall:
            case R.id.doorway:
            case R.id.office:
            case R.id.staircase:
            case R.id.dining_room:
            case R.id.main_gate:
                // Walks every label, turning the tapped one blue and returning all others to gray,
                // so exactly one stays highlighted.
                for (TextView tv : tvList) {
                    if (tv.getId() == view.getId()) {
                        tv.setTextColor(getResources().getColor(R.color.SkyBlue));
                        tv.setBackgroundResource(R.drawable.background_blue_bg_black_border);
                        deviceNameET.setText(tv.getText().toString());
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.dark_gray));
                        tv.setBackgroundResource(R.drawable.background_white_bg_black_border);
                    }
                }
                break;

            // Skips the rename and opens the finish screen instead, and this guide closes at once.
            case R.id.btn_immediate_exchange:
                InstallGuideFinishActivity.start(this);
                finish();
                break;
            case R.id.btn_finish:
            case R.id.btnDone:
                // The chosen name goes to the server; its reply (103) closes the guide.
                devicePresenter.reNameDevice(token, devId, deviceNameET.getText().toString());
                break;
        }
    }

    /**
     * 通知设备更新并关闭引导
     */
    public void closeGuide() {
        // Posted before finish so that subscribers can refresh the device with this id.
        EventBus.getDefault().post(new AnyEventType<>("event_device_update", 0, devId));
        finish();
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_install_guide;

    }

    @Override
    public void initData() {
        devId = getIntent().getStringExtra("devId");
        // The token is read under the "tocket" key and defaults to an empty string.
        token = SharedPreUtil.getString("tocket", "");
        String name = getIntent().getStringExtra("bluetoothName");
        // Names starting with PotDavice, Lamp or PetDevice get only btnDone. Other names, or none,
        // get btn_finish and btn_immediate_exchange. The buttons must already have been found by
        // initView.
        if (!TextUtils.isEmpty(name) && (name.startsWith("PotDavice") || name.startsWith("Lamp") || name.startsWith("PetDevice"))) {
            btnDone.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.GONE);
            btn_immediate_exchange.setVisibility(View.GONE);

        } else {
            btnDone.setVisibility(View.GONE);
            btn_finish.setVisibility(View.VISIBLE);
            btn_immediate_exchange.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initListener() {
        devicePresenter = new DevicePresenter(this);

    }

    @Override
    public void initView() {
        deviceNameET = findViewById(R.id.device_name);
        findViewById(R.id.living_room).setOnClickListener(this);
        findViewById(R.id.bedroom).setOnClickListener(this);
        findViewById(R.id.living_hall).setOnClickListener(this);
        findViewById(R.id.doorway).setOnClickListener(this);
        findViewById(R.id.office).setOnClickListener(this);
        findViewById(R.id.staircase).setOnClickListener(this);
        findViewById(R.id.dining_room).setOnClickListener(this);
        findViewById(R.id.main_gate).setOnClickListener(this);
        btn_finish = findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);
        btn_immediate_exchange = findViewById(R.id.btn_immediate_exchange);
        btn_immediate_exchange.setOnClickListener(this);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        //设置状态栏的颜色
        setColorBar(R.color.white);
        tvList.add(findViewById(R.id.living_room));
        tvList.add(findViewById(R.id.bedroom));
        tvList.add(findViewById(R.id.living_hall));
        tvList.add(findViewById(R.id.doorway));
        tvList.add(findViewById(R.id.office));
        tvList.add(findViewById(R.id.staircase));
        tvList.add(findViewById(R.id.dining_room));
        tvList.add(findViewById(R.id.main_gate));
    }

    /**
     * Room labels in the order initView adds them, filled once when the views are created.
     */
    List<TextView> tvList = new ArrayList<>();

    @Override
    public void onHttpError(int request_id, String error, Object msg) {
        super.onHttpError(request_id, error, msg);
        // A failed rename still closes the guide, so the user is not left on this screen.
        switch (request_id) {
            case 103:
                closeGuide();
                break;
        }
    }

    @Override
    public void onHttpSuccess(int request_id, Message msg) {
        super.onHttpSuccess(request_id, msg);
        switch (request_id) {
            case 103:
                closeGuide();
                break;
        }
    }
}
