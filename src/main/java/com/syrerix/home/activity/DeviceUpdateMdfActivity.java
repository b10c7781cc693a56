/*
 * Drives a device firmware upgrade screen. initData reads the target version and device beans from
 * the intent and sends mdfDevVersion with the token, device code and target versionId. A
 * successful 155 reply schedules message 1009 five minutes later, which switches to the finished
 * panel. An MQTT device-update event for the same device that reports a version switches panels
 * sooner and clears that pending message. The cancel button calls cancelUpdate, and a successful
 * 156 reply closes the screen.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceVersionBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SystemUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.presenter.DevicePresenter;

import java.lang.ref.WeakReference;

/**
 * @desc 设备固件升级
 */
public class DeviceUpdateMdfActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout closeWebview;
    private TextView app_version_4, app_version_5, app_version_6, app_version;
    private RelativeLayout rl_version_1, rl_version_2;
    private ImageView app_icon;
    private String deviceNameInputString;
    private DeviceVersionBean version;
    private DeviceListBean.DeviceDataBean devices;

    public DevicePresenter devicePresenter;

    /**
     * Delivers the delayed 1009 message on the main thread; remove() clears it.
     */
    private myHandler myHandler = new myHandler(this);

    @SuppressLint("HandlerLeak")
    private class myHandler extends Handler {
        /**
         * Holds the activity weakly, and handleMessage returns without touching the views once the
         * activity has been collected.
         */
        private WeakReference<BaseActivity> weakReference;

        public myHandler(BaseActivity mDeviceDetailActivity) {
            weakReference = new WeakReference<BaseActivity>(mDeviceDetailActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            BaseActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Runs only after the five-minute delay set by a successful 155 reply, unless an MQTT
            // version report or remove() has cleared it first. It shows the same text as a
            // matching version report and swaps rl_version_2 for rl_version_1.
            if (msg.what == 1009) {
                app_version_5.setText(getString(R.string.view_video_ap_62));
                rl_version_2.setVisibility(View.GONE);
                rl_version_1.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_device_update_mdf;
    }

    @Override
    public void EventBus(AnyEventType event) {
        super.EventBus(event);
        if (event.getObj() == null) {
            return;
        }
        switch (event.getCmd()) {
            case "event_mqttUpdateDevInfo":
                WebSocketBean bean = (WebSocketBean) event.getObj();
                // Updates for other devices are ignored.
                if (!bean.getDevicesCode().equals(devices.getDevicesCode())) return;
                if (bean.getVersion() != null) {
                    // The success text appears only when the reported version equals the target
                    // versionId; any reported version still swaps the panels and clears the timer.
                    if (version.getData().getVersionId().equals(bean.getVersion())) {
                        //升级成功
                        app_version_5.setText(getString(R.string.view_video_ap_62));
                    }
                    rl_version_2.setVisibility(View.GONE);
                    rl_version_1.setVisibility(View.VISIBLE);
                    remove();
                }
                break;
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        version = (DeviceVersionBean) intent.getSerializableExtra("device");
        devices = (DeviceListBean.DeviceDataBean) intent.getSerializableExtra("devices");

        Glide.with(this).load(R.mipmap.logo)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(60))).into(app_icon);
        app_version.setText(SystemUtil.getVersionName(this));
        // Needs devicePresenter, created in initListener, and both beans read above.
        devicePresenter.mdfDevVersion(Config.getToken(), devices.getDevicesCode(), version.getData().getVersionId());


    }

    @Override
    public void initListener() {
        devicePresenter = new DevicePresenter(this);
    }


    @Override
    public void initView() {
        closeWebview = findView(R.id.closeWebview);
        app_icon = findView(R.id.app_icon);
        app_version = findView(R.id.app_version);
        app_version_4 = findView(R.id.app_version_4);
        rl_version_1 = findView(R.id.rl_version_1);
        rl_version_2 = findView(R.id.rl_version_2);
        app_version_6 = findView(R.id.app_version_6);
        app_version_5 = findView(R.id.app_version_5);

        closeWebview.setOnClickListener(this);
        app_version_4.setOnClickListener(this);
        app_version_6.setOnClickListener(this);
        setColorBar(R.color.white);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int position) {
        switch (v.getId()) {
            case R.id.app_version_4:
                //取消升级
                devicePresenter.cancelUpdate(Config.getToken(), devices.getDevicesCode());
                break;
            case R.id.app_version_6:
            case R.id.closeWebview:
                finish();
                break;
        }
    }

    @Override
    public void onHttpError(int ac, String errCode, Object message) {
        super.onHttpError(ac, errCode, message);
        // The upgrade reply (155) and the cancel reply (156) show the same error toast on failure.
        if (ac == 155 || ac == 156) {
            ToastUtil.show(this, getString(R.string.view_video_ap_46));
        }
    }


    @Override
    public void onHttpSuccess(int ac, Message message) {
        super.onHttpSuccess(ac, message);
        switch (ac) {
            case 155:
                CommonBean baseBean1 = (CommonBean) message.obj;
                if (baseBean1 != null && baseBean1.getCode() == 200) {
                    //升级请求成功，5分钟后刷新升级状态
                    myHandler.sendEmptyMessageDelayed(1009, 5 * 60 * 1000);
                }
                break;
            case 156:
                baseBean1 = (CommonBean) message.obj;
                if (baseBean1 != null && baseBean1.getCode() == 200) {
                    //取消
                    ToastUtil.show(this, getString(R.string.view_video_ap_61));
                    // The pending timer is cleared before finishing, so it cannot fire on the
                    // closed screen.
                    remove();
                    finish();
                }
                break;
        }
    }

    public void remove() {
        myHandler.removeMessages(1009);
    }

    @Override
    protected void onDestroy() {
        // Clearing before super.onDestroy keeps a delayed 1009 from updating views after the
        // screen is gone.
        remove();
        super.onDestroy();
    }


}
