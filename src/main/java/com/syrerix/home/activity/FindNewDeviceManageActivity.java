/*
 * A one-switch settings screen. initView reads the stored flag once to set the switch. Each tap
 * inverts the flag, saves it, redraws the switch and posts an EventBus event so other screens can
 * act on the change. initListener uses the switch field that initView sets, so it must run after
 * it.
 */
package com.syrerix.home.activity;

import android.view.View;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.bean.AnyEventType;

import org.greenrobot.eventbus.EventBus;

/**
 * "Find new devices": the switch that lets the main screen discover nearby devices over
 * Bluetooth and prompt for them ("bluetoothState" "1" on, "0" off), as About's switch does.
 */
public class FindNewDeviceManageActivity extends BaseActivity {

    private MySwitch switchBluetooth;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_find_new_device_manage;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.gate_find_new_device));
        switchBluetooth = findViewById(R.id.switch_bluetooth);
        // The switch is checked only when the stored value is exactly "1"; any other value shows
        // it off.
        switchBluetooth.setChecked(Config.getBluetoothState().equals("1"));
    }

    @Override
    public void initListener() {
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        switchBluetooth.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.switch_bluetooth) {
            // The new state is the inverse of the stored flag, not of the switch, and setChecked
            // then forces the switch to match it.
            boolean on = !Config.getBluetoothState().equals("1");
            switchBluetooth.setChecked(on);
            SharedPreUtil.saveString(mContext, "bluetoothState", on ? "1" : "0");
            // The payload is the same whether the switch went on or off, so a receiver has to read
            // the stored state itself.
            EventBus.getDefault().post(new AnyEventType<>("event_adp_bluetooth_update", 1, "000"));
        }
    }

    @Override
    public void onClick(View view, int position) {
    }
}
