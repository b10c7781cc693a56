/*
 * Shows the granted or not-granted state of the Bluetooth, location, notification, camera and
 * microphone permissions, and lets the user request each missing one. initView binds the views,
 * initListener routes their clicks to onClick, and initData builds the shared TipsDialog before
 * checkPer paints the first status labels. A tap on a row whose permission is already held only
 * opens the dialog. A tap on any other row starts a runtime request. onRequestPermissionsResult
 * shows a dialog if anything was refused, then calls checkPer again so the labels match the new
 * state.
 */
package com.syrerix.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.PermissionsUtil;
import com.syrerix.home.dialog.TipsDialog;

public class SystemPowerActivity extends BaseActivity {

    private LinearLayout llBack;
    private RelativeLayout rlDevice;
    private RelativeLayout rlNotice;
    private RelativeLayout rlLocation;
    private RelativeLayout rlPhoto;
    private RelativeLayout rlMicrophone;

    private TextView tvTitle;
    private TextView tvHint;
    private TextView tvDeviceSwitch;
    private TextView tvNotice;
    private TextView tvPhoto;
    private TextView tvLocation;
    private TextView tvMicrophone;

    /**
     * Built in initData. Both onClick and onRequestPermissionsResult call it without a null check,
     * so initData must run before any click or permission result arrives.
     */
    private TipsDialog tipsDialog;

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        rlDevice.setOnClickListener(this);
        rlNotice.setOnClickListener(this);
        rlLocation.setOnClickListener(this);
        rlPhoto.setOnClickListener(this);
        rlMicrophone.setOnClickListener(this);
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        rlDevice = (RelativeLayout) findViewById(R.id.rlDevice);
        rlNotice = (RelativeLayout) findViewById(R.id.rlNotice);
        rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);
        rlPhoto = (RelativeLayout) findViewById(R.id.rlPhoto);
        rlMicrophone = (RelativeLayout) findViewById(R.id.rlMicrophone);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvHint = (TextView) findViewById(R.id.tvHint);
        tvDeviceSwitch = (TextView) findViewById(R.id.tvDeviceSwitch);
        tvNotice = (TextView) findViewById(R.id.tvNotice);
        tvPhoto = (TextView) findViewById(R.id.tvPhoto);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvMicrophone = (TextView) findViewById(R.id.tvMicrophone);
    }

    /**
     * The TIRAMISU requirement comes from the POST_NOTIFICATIONS constant used in the notification
     * branch.
     */
    @SuppressLint({"NonConstantResourceId", "ObsoleteSdkInt"})
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @Override
    public void onClick(View v, int position) {
        // Each permission row follows the same pattern: if the check passes, the dialog opens with
        // the same message for every row; otherwise the matching runtime request starts.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rlDevice:
                if (Config.checkBluetooth(this)) {
                    tipsDialog.show();
                    tipsDialog.setContext(getString(R.string.indexDiscoverBlueAuthority), Gravity.CENTER);
                } else {
                    // From API 31 on, Bluetooth is covered by the runtime permissions
                    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Older levels declare BLUETOOTH and
                    // BLUETOOTH_ADMIN instead. Location reuses request code 14.
                    ActivityCompat.requestPermissions(SystemPowerActivity.this, Build.VERSION.SDK_INT >= 31 ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT} : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 14);
                }
                break;
            case R.id.rlLocation:
                if (Config.checkLocation(this)) {
                    tipsDialog.show();
                    tipsDialog.setContext(getString(R.string.indexDiscoverBlueAuthority), Gravity.CENTER);
                } else {
                    ActivityCompat.requestPermissions(SystemPowerActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 14);
                }
                break;
            case R.id.rlMicrophone:
                if (Config.checkRecord(this)) {
                    tipsDialog.show();
                    tipsDialog.setContext(getString(R.string.indexDiscoverBlueAuthority), Gravity.CENTER);
                } else {
                    // Microphone, notification and camera all use request code 13.
                    // onRequestPermissionsResult treats 13 and 14 the same, so these codes only
                    // decide whether the labels are refreshed, not which row is meant.
                    ActivityCompat.requestPermissions(SystemPowerActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 13);
                }
                break;
            case R.id.rlNotice:
                if (Config.checkNotificationPermission(this)) {
                    tipsDialog.show();
                    tipsDialog.setContext(getString(R.string.indexDiscoverBlueAuthority), Gravity.CENTER);
                } else {
                    // A second check on the platform grant state. When Config reports the
                    // notification permission as missing but it is in fact granted, nothing
                    // happens on tap.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 13);
                    }
                }
                break;
            case R.id.rlPhoto:
                if (PermissionsUtil.checkCameraPermission(this, 1)) {
                    tipsDialog.show();
                    tipsDialog.setContext(getString(R.string.indexDiscoverBlueAuthority), Gravity.CENTER);
                } else {
                    ActivityCompat.requestPermissions(SystemPowerActivity.this, new String[]{Manifest.permission.CAMERA}, 13);
                }

                break;

        }
    }

    @Override
    public void initData() {
        // The callback is empty, so the dialog only displays its message and confirming it
        // triggers nothing in this screen.
        tipsDialog = new TipsDialog(this, (v, content) -> {

        });

        setColorBar(R.color.white);
        checkPer();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_system_power;
    }

    /**
     * Sets each of the five status labels to one of two strings: the first in dark gray when the
     * check passes, the second in blue when it does not. Its checks match those onClick uses for
     * each row, so a label and its tap behavior agree.
     */
    public void checkPer() {
        if (Config.checkLocation(this)) {
            tvLocation.setText(R.string.indexDiscoverBlueAuthority);
            tvLocation.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            tvLocation.setText(R.string.indexDiscoverBlueGoAuthority);
            tvLocation.setTextColor(getResources().getColor(R.color.blue));
        }

        if (Config.checkBluetooth(this)) {
            tvDeviceSwitch.setText(R.string.indexDiscoverBlueAuthority);
            tvDeviceSwitch.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            tvDeviceSwitch.setText(R.string.indexDiscoverBlueGoAuthority);
            tvDeviceSwitch.setTextColor(getResources().getColor(R.color.blue));
        }
        if (Config.checkNotificationPermission(this)) {
            tvNotice.setText(R.string.indexDiscoverBlueAuthority);
            tvNotice.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            tvNotice.setText(R.string.indexDiscoverBlueGoAuthority);
            tvNotice.setTextColor(getResources().getColor(R.color.blue));
        }
        if (PermissionsUtil.checkCameraPermission(this, 1)) {
            tvPhoto.setText(R.string.indexDiscoverBlueAuthority);
            tvPhoto.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            tvPhoto.setText(R.string.indexDiscoverBlueGoAuthority);
            tvPhoto.setTextColor(getResources().getColor(R.color.blue));
        }
        if (Config.checkRecord(this)) {
            tvMicrophone.setText(R.string.indexDiscoverBlueAuthority);
            tvMicrophone.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            tvMicrophone.setText(R.string.indexDiscoverBlueGoAuthority);
            tvMicrophone.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first refused entry, so several refusals in one result still show the
        // dialog only once. An empty grantResults array shows nothing.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                // Showing a dialog on a window that is finishing or destroyed would fail, so the
                // refusal message is skipped in that state.
                if (!isFinishing() && !isDestroyed()) {
                    tipsDialog.show();
                    tipsDialog.setContext(getString(R.string.NAX_text_718), Gravity.CENTER);
                }
                break;
            }
        }
        // The labels are refreshed whether the request was granted or refused, since either
        // outcome can change the checks.
        if (requestCode == 14 || requestCode == 13) {
            checkPer();
        }
    }
}
