/*
 * Shows a live video stream from a device reached over its own Wi-Fi access point, drawn into a
 * clipped TextureView, with controls to rotate the screen, take a screenshot, toggle flip and
 * mirror, record, and leave. initData parses the device JSON from the launch intent and builds the
 * SDK helpers. It then calls start(), which registers the device, opens the decoder, installs a
 * message callback, opens the connection and starts audio. SDK callbacks are moved onto the UI
 * thread. Errors rerun start() up to two times and then close the screen. The exits shown here all
 * set result 112, and onDestroy saves the last frame, closes the decoder, connection and audio,
 * and drops the phone's Wi-Fi when it is still on a "Nax_" network.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.MessageBackBean;
import com.syrerix.home.bean.ResourceEnum;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.listener.NaxFileToolsListener;
import com.syrerix.home.common.sdk.INaxLiveListener;
import com.syrerix.home.common.sdk.NaxAudioUtil;
import com.syrerix.home.common.sdk.NaxRotateVideoView;
import com.syrerix.home.common.sdk.NaxWiFiUtil;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.util.ExecutorManager;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.view.RotateCircleView;
import com.syrerix.home.dialog.TipHomeCommonDialog;

import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView must bind nax_ap and the text views before initData runs, since initData passes nax_ap
 * to the video view and writes the device name and battery into those views.
 */
public class ApRotateDeviceActivity extends BaseActivity implements NaxFileToolsListener {

    //宽高
    private int height, weight;
    //相机左右摄像头
    private int deviceSet;
    /**
     * "end" widgets sit in the landscape bar ll_rotate_end and "img" widgets in the portrait bar
     * ll_rotate_bottom; each pair is always set to the same selected state so both bars show the
     * same toggle.
     */
    private ImageView iv_rotate_end_3, iv_rotate_end_4;
    private ImageView iv_rotate_img_3, iv_rotate_img_4;
    //返回
    private ImageView iv_rotate_back;
    //电量
    private ImageView iv_rotate_battery;
    //view控件
    private LinearLayout ll_rotate_bottom, ll_rotate_bottom_1, ll_rotate_bottom_2, ll_rotate_bottom_3, ll_rotate_bottom_4, ll_rotate_bottom_5;
    private LinearLayout ll_rotate_end, ll_rotate_end_1, ll_rotate_end_2, ll_rotate_end_3, ll_rotate_end_4, ll_rotate_end_5;
    //名称text
    private TextView tv_rotate_name, tv_rotate_name_3, tv_rotate_name_4;
    //电池和相机text
    private TextView tv_rotate_battery, tv_rotate_end_3, tv_rotate_end_4;
    //TextureView
    private TextureView nax_ap;
    //设备信息
    private String uid, devId = "", devName = "", devModel = "";
    /**
     * Decodes and draws the stream into nax_ap; built once in initData and reused by every later
     * call to start().
     */
    NaxRotateVideoView naxVideoSdkView;
    private NaxAudioUtil naxAudioUtil;
    private NaxWiFiUtil naxWiFiUtil;
    /**
     * Counts how many times onError has rerun start(); it is never reset, so the screen retries at
     * most twice in its whole life.
     */
    private int relinkCount = 0;

    //普通设备参数
    Map<String, Object> deviceInfo;
    //sdk操作类
    SyrerixSdkUtil syrerixSdkUtil;
    /**
     * Battery percentage as text from the launch JSON; parsed as an integer in initData.
     */
    private String battery = "";

    /**
     * Clips the TextureView to the outline that RotateCircleView supplies, so the video is cut to
     * that shape instead of filling its rectangle.
     */
    @Override//裁减View
    public void initListener() {
        nax_ap.setOutlineProvider(new RotateCircleView());
        nax_ap.setClipToOutline(true);
    }

    /**
     * Toggles between the two layouts: the bottom bar is shown in portrait, the end bar in
     * landscape, and nax_ap keeps the size it was given and stays centered.
     */
    private void setScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The size is read in the same call that requests landscape, so the stored values are
            // nax_ap's portrait measurements, e.g. a 900x900 view stays 900x900 after rotating.
            height = nax_ap.getHeight();
            weight = nax_ap.getWidth();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(weight, height);
            // -1 is RelativeLayout.TRUE, the value used for rules that take no anchor view.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            nax_ap.setLayoutParams(layoutParams);
            ll_rotate_bottom.setVisibility(View.GONE);
            ll_rotate_end.setVisibility(View.VISIBLE);
        } else {
            // UNSPECIFIED releases the lock instead of forcing portrait, and the else branch
            // reuses the height and weight stored by the portrait branch.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(weight, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            nax_ap.setLayoutParams(layoutParams);
            ll_rotate_bottom.setVisibility(View.VISIBLE);
            ll_rotate_end.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread. An event with a null payload is dropped before its command is read,
     * even for commands that never use the payload.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType event) {
        if (event.getObj() == null) {
            return;
        }
        switch ((String) event.getCmd()) {
            case "event_wifi_update":
                String connectWifiSsid = Config.getConnectWifiSsid(getActivity());
                // Once the phone's current SSID no longer contains "Nax_", the screen closes with
                // result 112. A null SSID leaves it open.
                if (connectWifiSsid != null && !connectWifiSsid.contains("Nax_")) {
                    Intent intent1 = new Intent();
                    setResult(112, intent1);
                    finish();
                }
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_ap_rotate_device;
    }

    /**
     * Expects the "data" extra to hold JSON with string keys devId, devName, devModel and battery;
     * a missing key or bad JSON raises JSONException, rethrown as RuntimeException, so the
     * activity stops instead of opening without a device.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        uid = SharedPreUtil.getString("userid", "");
        try {
            JSONObject jsonObject = new JSONObject(data);
            devId = jsonObject.getString("devId");
            devName = jsonObject.getString("devName");
            devModel = jsonObject.getString("devModel");
            battery = jsonObject.getString("battery");
            LogUtil.i("TAG", "------------" + devId + devName + devModel + battery);

            // The first two characters of devId, upper-cased, select the device config, e.g.
            // "ab12…" looks up "AB". A devId shorter than two characters throws
            // StringIndexOutOfBoundsException.
            String sub = devId.substring(0, 2);
            deviceInfo = ConfigDevice.getDeviceConfig(sub.toUpperCase());

            // The video view and helpers must exist before start() runs, because start() opens the
            // decoder, registers through syrerixSdkUtil and opens naxAudioUtil.
            naxVideoSdkView = new NaxRotateVideoView(devId, devModel, 0, 0, deviceInfo, nax_ap);
            syrerixSdkUtil = new SyrerixSdkUtil();
            naxAudioUtil = new NaxAudioUtil();
            naxWiFiUtil = new NaxWiFiUtil();
            start();
            tv_rotate_name.setText(devName);
            // A negative battery value leaves the indicator views as the layout set them; zero or
            // more shows the text as a percentage, e.g. "57" becomes "57%".
            if (battery != null && Integer.parseInt(battery) >= 0) {
                tv_rotate_battery.setVisibility(View.VISIBLE);
                iv_rotate_battery.setVisibility(View.VISIBLE);
                tv_rotate_battery.setText(String.format("%s%%", battery));
                int parseInt = Integer.parseInt(battery);
                // Thresholds are lower bounds checked from the top: exactly 100 gives battery_100,
                // 80–99 battery_80, 60–79 battery_60, 40–59 battery_40, 20–39 battery_20, anything
                // lower battery_0. For example, 57 fails the checks at 100, 80 and 60 and lands on
                // battery_40.
                if (parseInt == 100) {
                    iv_rotate_battery.setImageResource(R.mipmap.battery_100);
                } else if (parseInt >= 80) {
                    iv_rotate_battery.setImageResource(R.mipmap.battery_80);
                } else if (parseInt >= 60) {
                    iv_rotate_battery.setImageResource(R.mipmap.battery_60);
                } else if (parseInt >= 40) {
                    iv_rotate_battery.setImageResource(R.mipmap.battery_40);
                } else if (parseInt >= 20) {
                    iv_rotate_battery.setImageResource(R.mipmap.battery_20);
                } else {
                    iv_rotate_battery.setImageResource(R.mipmap.battery_0);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds every control and routes each click to onClick below, which dispatches on the view id.
     */
    @Override
    public void initView() {
        nax_ap = findView(R.id.nax_ap);
        iv_rotate_back = findView(R.id.iv_rotate_back);
        iv_rotate_img_3 = findView(R.id.iv_rotate_img_3);
        iv_rotate_img_4 = findView(R.id.iv_rotate_img_4);
        tv_rotate_name = findView(R.id.tv_rotate_name);
        tv_rotate_name_3 = findView(R.id.tv_rotate_name_3);
        tv_rotate_name_4 = findView(R.id.tv_rotate_name_4);
        ll_rotate_bottom = findView(R.id.ll_rotate_bottom);
        ll_rotate_bottom_1 = findView(R.id.ll_rotate_bottom_1);
        ll_rotate_bottom_2 = findView(R.id.ll_rotate_bottom_2);
        ll_rotate_bottom_3 = findView(R.id.ll_rotate_bottom_3);
        ll_rotate_bottom_4 = findView(R.id.ll_rotate_bottom_4);
        ll_rotate_bottom_5 = findView(R.id.ll_rotate_bottom_5);
        ll_rotate_end = findView(R.id.ll_rotate_end);
        iv_rotate_end_3 = findView(R.id.iv_rotate_end_3);
        iv_rotate_end_4 = findView(R.id.iv_rotate_end_4);
        tv_rotate_end_3 = findView(R.id.tv_rotate_end_3);
        tv_rotate_end_4 = findView(R.id.tv_rotate_end_4);
        ll_rotate_end_1 = findView(R.id.ll_rotate_end_1);
        ll_rotate_end_2 = findView(R.id.ll_rotate_end_2);
        ll_rotate_end_3 = findView(R.id.ll_rotate_end_3);
        ll_rotate_end_4 = findView(R.id.ll_rotate_end_4);
        ll_rotate_end_5 = findView(R.id.ll_rotate_end_5);
        iv_rotate_battery = findView(R.id.iv_rotate_battery);
        tv_rotate_battery = findView(R.id.tv_rotate_battery);

        iv_rotate_back.setOnClickListener(this);
        ll_rotate_bottom_1.setOnClickListener(this);
        ll_rotate_bottom_2.setOnClickListener(this);
        ll_rotate_bottom_3.setOnClickListener(this);
        ll_rotate_bottom_4.setOnClickListener(this);
        ll_rotate_bottom_5.setOnClickListener(this);
        ll_rotate_end_1.setOnClickListener(this);
        ll_rotate_end_2.setOnClickListener(this);
        ll_rotate_end_3.setOnClickListener(this);
        ll_rotate_end_4.setOnClickListener(this);
        ll_rotate_end_5.setOnClickListener(this);
        setHideBar(false);
    }

    /**
     * Dispatches on v.getId(); the id parameter is not read. Each portrait button shares a case
     * with its landscape twin, so both bars behave the same.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int id) {
        switch (v.getId()) {
            case R.id.iv_rotate_back:
                // In portrait the back arrow asks for confirmation; in landscape it only rotates
                // back to portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    showBack();
                } else {
                    setScreen();
                }
                break;
            case R.id.ll_rotate_bottom_1:
            case R.id.ll_rotate_end_1:
                setScreen();
                break;
            case R.id.ll_rotate_bottom_2:
            case R.id.ll_rotate_end_2:
                // The screenshot result comes back through onNaxFileSuccess or onNaxFileFailure,
                // which post their toasts to the UI thread.
                if (checkStorage())
                    naxVideoSdkView.takeVideoScreenShot(this);
                break;
            case R.id.ll_rotate_bottom_3:
            case R.id.ll_rotate_end_3:
                // If neither copy is selected, both are selected, deviceSet becomes 4 and the
                // right-ear label turns blue; otherwise both are cleared, deviceSet becomes 0 and
                // the left-ear label turns black. The same value then goes to both the endoscope
                // flip and the mirror flip, so the two settings always change together.
                if (!iv_rotate_img_3.isSelected() && !iv_rotate_end_3.isSelected()) {
                    iv_rotate_img_3.setSelected(true);
                    iv_rotate_end_3.setSelected(true);
                    deviceSet = 4;
                    tv_rotate_name_3.setText(R.string.native_live_rightEar);
                    tv_rotate_end_3.setText(R.string.native_live_rightEar);
                    tv_rotate_name_3.setTextColor(getResources().getColor(R.color.blue));
                    tv_rotate_end_3.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    iv_rotate_img_3.setSelected(false);
                    iv_rotate_end_3.setSelected(false);
                    deviceSet = 0;
                    tv_rotate_name_3.setText(R.string.native_live_leftEar);
                    tv_rotate_end_3.setText(R.string.native_live_leftEar);
                    tv_rotate_name_3.setTextColor(getResources().getColor(R.color.black));
                    tv_rotate_end_3.setTextColor(getResources().getColor(R.color.black));
                }
                syrerixSdkUtil.setDeviceEndoscopeFlip(devId, deviceSet);
                syrerixSdkUtil.setDeviceVideoMirrorFlip(devId, deviceSet);
                break;
            case R.id.ll_rotate_bottom_4:
            case R.id.ll_rotate_end_4:
                if (checkStorage()) {
                    // The selected state stands for "recording". A new recording is written under
                    // the dated video folder, with "/" added so the SDK gets a directory path.
                    if (iv_rotate_end_4.isSelected() || iv_rotate_img_4.isSelected()) {
                        iv_rotate_end_4.setSelected(false);
                        iv_rotate_img_4.setSelected(false);
                        //停止录像
                        naxVideoSdkView.closeRecordHandle();
                        tv_rotate_name_4.setTextColor(getResources().getColor(R.color.black));
                        tv_rotate_end_4.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        iv_rotate_end_4.setSelected(true);
                        iv_rotate_img_4.setSelected(true);
                        //开始录像
                        naxVideoSdkView.openRecordHandle(devId, FileTools.getMediaDateFileParentPath(ResourceEnum.VIDEO_PATH) + "/", deviceInfo);
                        tv_rotate_name_4.setTextColor(getResources().getColor(R.color.blue));
                        tv_rotate_end_4.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
                break;
            case R.id.ll_rotate_bottom_5:
            case R.id.ll_rotate_end_5:
                // The rotate event is posted 800 ms later through the executor, after finish() has
                // already been called, so whoever listens for it runs after this screen has
                // started closing.
                ExecutorManager.getInstance().requestDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AnyEventType<>("event_device_rotate", 0, ""));
                    }
                }, 800L);
                Intent intent = new Intent();
                setResult(112, intent);
                finish();
                break;
        }

    }

    /**
     * The last frame is saved to the cache folder before the decoder is closed. The connection is
     * closed before the cache is cleared and the device unregistered, and audio is stopped before
     * it is closed. The null checks also cover an initData that threw before the helpers were
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //获取最后一帧保存
        if (naxVideoSdkView != null) {
            naxVideoSdkView.takeLastScreenShotFrame(devId, Config.CACHE_IMG_PATH);
            naxVideoSdkView.closeVideoDecoder();
        }
        if (syrerixSdkUtil != null) {
            syrerixSdkUtil.closeConnection(devId);
            syrerixSdkUtil.clearCache(devId);
            syrerixSdkUtil.unregisterDevice(devId);
        }
        if (naxAudioUtil != null) {
            naxAudioUtil.stopPlay();
            naxAudioUtil.close();
        }
        if (naxWiFiUtil != null) {
            String connectWifiSsid = Config.getConnectWifiSsid(getActivity());
            // The Wi-Fi is disconnected only while the phone is still on a network whose SSID
            // contains "Nax_".
            if (connectWifiSsid != null && connectWifiSsid.contains("Nax_")) {
                naxWiFiUtil.disconnectWifi(this, connectWifiSsid);
            }
        }
    }

    //监听键盘事件  4:返回键,82:菜单键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same confirmation dialog as the portrait back arrow and is
        // consumed; the menu key is consumed with no action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the screenshot-failure toast on the UI thread; the argument is ignored.
     */
    @Override
    public void onNaxFileFailure(Object bool) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(mContext, R.string.view_video_shot_f);
            }
        });
    }

    @Override
    public void onNaxFileSuccess(Object filePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(mContext, "2131888610:" + filePath);
            }
        });
    }

    /**
     * Returns true unconditionally, so the screenshot and recording actions that check it always
     * go ahead.
     */
    private boolean checkStorage() {
        return true;
    }

    //返回dialog
    public void showBack() {
        // Builds a new dialog on every call and keeps it in the tipHomeCommonDialog field. The
        // window is match_parent wide (-1), wrap_content tall (-2) and centered (17 is
        // Gravity.CENTER). Touches outside the dialog do not dismiss it.
        tipHomeCommonDialog = new TipHomeCommonDialog(this, "10");
        tipHomeCommonDialog.show();
        Objects.requireNonNull(tipHomeCommonDialog.getWindow()).setLayout(-1, -2);
        tipHomeCommonDialog.getWindow().setGravity(17);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String tips) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String tips) {
                // On confirm, sends the device {"code":502,"target":devId,"content":{"code":224}}
                // as a string and then finishes with result 112; cancel only dismisses the dialog.
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("code", 502);
                jsonObject.put("target", devId);

                com.alibaba.fastjson.JSONObject jsonObject1 = new com.alibaba.fastjson.JSONObject();
                jsonObject1.put("code", 224);
                jsonObject.put("content", jsonObject1);

                syrerixSdkUtil.sendDeviceMessage(devId, jsonObject.toJSONString());

                Intent intent = new Intent();
                setResult(112, intent);
                finish();
            }
        });
    }


    //注册设备到底层
    public void start() {
        // Called once from initData and again on each retry from onError. Each call re-registers
        // the device, reopens the decoder, replaces the callback, reopens the connection and
        // reopens audio. A non-zero registration result only skips the log line.
        if (syrerixSdkUtil.registerDevice(true, uid, null, devId, null, null, deviceInfo) == 0)
            LogUtil.i("TAG", "------------  成功");
        naxVideoSdkView.openVideoDecoder();
        naxVideoSdkView.setDisplay(devId);

        //设置设备callback
        syrerixSdkUtil.setDeviceMessageCallback(devId, new INaxLiveListener() {
            @Override
            public void onDeviceMessage(Map<String, Object> map, String devId) {
                // Code 4 switches, on the UI thread, to stream mode 3, starts G-sensor listening,
                // forces flip and mirror to 4 and selects both flip buttons. Only the selected
                // state changes; the labels keep their text and color. Code 216 copies the
                // device's "mirrorFlip" into deviceSet without touching the buttons.
                if (map != null && map.get("code") != null) {
                    int code = (int) map.get("code");
                    switch (code) {
                        case 4:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    naxAudioUtil.stopPlay();
                                    syrerixSdkUtil.setLiveStreamMode(devId, 3);
                                    naxVideoSdkView.setGSensorListen(devId);
                                    syrerixSdkUtil.setDeviceEndoscopeFlip(devId, 4);
                                    syrerixSdkUtil.setDeviceVideoMirrorFlip(devId, 4);

                                    iv_rotate_img_3.setSelected(true);
                                    iv_rotate_end_3.setSelected(true);
                                }
                            });
                            break;
                        case 216:
                            deviceSet = (int) map.get("mirrorFlip");
                            break;
                    }
                }
            }

            @Override
            public void onError(MessageBackBean errorMessage) {
                // Handled on the UI thread. Example: relinkCount goes 0→1 and start() reruns, then
                // 1→2 and it reruns again; at the third error the count is 2, so the screen
                // finishes with 112.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (relinkCount < 2) {
                            relinkCount++;
                            start();
                        } else {
                            Intent intent = new Intent();
                            setResult(112, intent);
                            finish();
                        }
                    }
                });
            }

            // The stream start/stop, playback and address callbacks are empty; nothing on this
            // screen reacts to them.
            @Override
            public void onLiveStreamStart(MessageBackBean messageBackBean) {

            }

            @Override
            public void onLiveStreamStop(MessageBackBean messageBackBean) {

            }

            @Override
            public void onDevicePlaybackPhotoData(int i, String s, String s1) {

            }

            @Override
            public void onDevicePlaybackChannelRegister() {

            }

            @Override
            public void onDeviceAddress(MessageBackBean messageBackBean) {

            }
        });
        //打开连接
        syrerixSdkUtil.openConnection(devId, SyrerixSdkUtil.DEVICE_AP_HOST, SyrerixSdkUtil.DEVICE_AP_PORT, 0, 0.0F);
        //开启音频播放
        naxAudioUtil.open(deviceInfo, devId, this);
    }
}
