/*
 * Shows one device's live video and two-way audio in a single screen that works both as a monitor
 * view and as an incoming-call screen (udpType 1). initData reads the device from the intent,
 * builds the resolution map and the video and audio helpers, then begin asks the presenter for a
 * connection config; onHttpSuccess stores it and calls start, which registers the device, opens
 * the decoder, connection and audio, and starts a one-second timer. SDK callbacks and MQTT events
 * report status through initShowLoad, which keeps DevStatus (9 means streaming), while
 * initDeviceState and setDeviceEnterType rebuild the layout for each stage. close undoes what
 * start set up, and it runs before any reconnect and on destroy.
 */
package com.syrerix.home.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.syrerix.home.R;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.base.OkHttp3Manager;
import com.syrerix.home.bean.AlbumBean;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceLiveBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.MessageBackBean;
import com.syrerix.home.bean.ResourceEnum;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.listener.NaxFileToolsListener;
import com.syrerix.home.common.sdk.INaxLiveListener;
import com.syrerix.home.common.sdk.NaxAudioUtil;
import com.syrerix.home.common.sdk.NaxVideoView;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.util.FileTools;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.common.view.Global;
import com.syrerix.home.common.view.RotateCircleView;
import com.syrerix.home.dialog.DynamicSelectionDialog;
import com.syrerix.home.dialog.FeedingNumberDialog;
import com.syrerix.home.dialog.TipApPasswordDialog;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.widget.CircleSpreadView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UdpDeviceActivity extends BaseActivity implements View.OnClickListener, NaxFileToolsListener {
    /**
     * Set in initData from the device id, or from the device code when the id is null, and used as
     * the key for every SDK, audio and video call.
     */
    private String devId = "";//设备ID;
    private String devName = "";//设备名称
    private String devModel = "";//设备MODEL
    private String battery = "";
    private String uid;
    private String token;

    //1 音频系统
    private LinearLayout ll_device_1;
    private ImageView ivGrid1, ivGrid5, ivGrid7, ivGrid10, ivGrid11, ivGrid12, ivGrid13;
    private LinearLayout llGrid13;
    private TextView tvGrid5, tvGrid7, tvGrid10;
    private TextView tvGrid1;
    private RelativeLayout rl_nax_ap;
    private RelativeLayout rl_manage_tittle;
    private RelativeLayout rl_manage_top;
    //2  会话
    private LinearLayout ll_device_2;
    private LinearLayout llGrid2;
    private ImageView ivGrid2;
    private TextView tvGrid2;
    //3  电机
    private LinearLayout ll_device_3;
    private ImageView ivGrid8, ivGrid9;
    //4  媒体设置
    private LinearLayout ll_device_4;
    private ImageView ivGrid3, ivGrid4, ivGrid6;
    private TextView tvGrid6;
    //5  锂电池
    private LinearLayout ll_device_5;
    //6
    private RelativeLayout ll_device_cfg;
    private RelativeLayout fragmentView;
    private LinearLayout playbackActiveLayout;

    /**
     * Parsed from the "data" intent extra in initData; many methods read its device type and code
     * without a null check, so initData must succeed before anything else runs.
     */
    private DeviceListBean.DeviceDataBean deviceDataBean;


    private LinearLayout ll_play_load, ll_play_error;
    private TextView tv_play_error;

    private NaxAudioUtil naxAudioUtil;
    SyrerixSdkUtil syrerixSdkUtil;
    private GLSurfaceView nax_ap;
    /**
     * Height divided by width. setDeviceEnterType replaces the 0.75 default when the device map
     * reports both send dimensions; for example 720/1280 gives 0.5625.
     */
    private double videoHeightRatio = 0.75;//视频高宽比
    private int screenWidth = 0;//屏宽
    /**
     * Height of the video surface saved by setScreenMode before it goes full screen, so the
     * portrait layout can be restored to that height later.
     */
    private int height;

    NaxVideoView naxVideoView;//视频类

    private ImageView iv_ic_camera, iv_ic_video, iv_ic_stream_zh, iv_ic_fullscreen;
    private TextView tv_device_name, tv_device_time, tv_device_bit, tv_device_play_time;
    private ImageView iv_device_back, iv_device_audio;
    private boolean isPause;//app 是否切换后台或者前台的标志位

    /**
     * Counts timer ticks for message 0; the first tick (value 0) skips the bitrate and clock
     * update, and start resets it to 0.
     */
    private int timeOut = 0;
    /**
     * Seconds since the timer started; drives the unanswered-call timeout and the long-session
     * close in handler message 1. It is never reset in the code shown here.
     */
    private int startTime = 0;
    private int playingTime = 0;
    /**
     * Seconds spent without streaming. It is capped at 28 so the check for exactly 25 can fire
     * only once until begin or a streaming tick resets it to 0.
     */
    private int loadTimeOut = 0;
    private Timer timer;
    private Timer timerSd;
    private short fileSeq;

    private DevicePresenter devicePresenter;

    /**
     * Set from the "udpType" intent extra; 1 opens the screen in incoming-call mode, and any other
     * value opens it as a monitor.
     */
    private int udpType = 0;//打开界面的类型
    private int udpState = 0;//0 初始化，1 已接通


    private TextView tv_device_state;
    /**
     * Last code passed to initShowLoad: 0 loading, 9 streaming, -1 stream stopped, 4 offline, 241
     * MQTT report, other values are error codes. Most controls check for 9 before acting.
     */
    private int DevStatus = 0;

    /**
     * Set to 1 only when ivGrid4 switches to voice mode; ivGrid6 then acts as the voice-change
     * toggle instead of hanging up.
     */
    private int devMode = 0;//1 为语音模式

    private CircleSpreadView cs_device;//通话视图
    private TextView tv_device_type;//通话 方式
    private ImageView iv_device_back_1;
    private TextView tv_device_name_1;
    private ImageView iv_call_waiting_answer;//通话图
    /**
     * 1 after initializeAnsweringView sends command 248 with level 1, and 0 after a hang-up.
     * appStateChange reads it so that returning from the background does not leave the device in
     * talk state after a hang-up.
     */
    private int mqtt248 = 0;
    /**
     * Created on first use by appStateChange; holds the speaker and microphone states from the
     * moment the app went to the background so they can be restored on return.
     */
    private Map<String, Boolean> mSystemFuncStatus;//暂存 系统的播放录音

    private int relinkCount = 0;//重连次数

    private final int HANDLER_MSG_reconnect = 160;//掉线重连

    /**
     * Runs on the main thread and receives every timer tick, so all view updates from the Timer
     * threads go through it. what 0 refreshes bitrate and clock, 1 handles timeouts and play time,
     * 2 blinks the recording dot, PLAY_STATE_HANDLE_MSG hides the status hint, and
     * HANDLER_MSG_reconnect retries the connection.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The first tick arrives while timeOut is still 0, so the labels are first
                    // filled one second later.
                    if (timeOut != 0) {
                        int revenueBps = syrerixSdkUtil.getDeviceBps(devId);
                        tv_device_bit.setText(Config.getBps(revenueBps));
                        tv_device_time.setText(Config.getTime());
                    }
                    timeOut++;
                    break;
                case 1:
                    startTime++;
                    // The two close rules below apply only to device types that
                    // ConfigDevice.isPotDeviceUdp rejects; for accepted types the session has no
                    // time limit here.
                    if (!ConfigDevice.isPotDeviceUdp(deviceDataBean.getDevicesType().toUpperCase())) {
                        if (Config.getPlayTime(startTime).isEmpty()) {
                            closeUdp();
                            return;
                        }
                        // Incoming-call mode ends after 300 ticks, about five minutes, even once
                        // answered; closeUdp already calls finish, so the second finish is a
                        // repeat.
                        if (startTime > 300 && udpType == 1) {
                            closeUdp();
                            finish();
                            return;
                        }
                    }

                    // If streaming has not started, 25 ticks later the error view is shown with
                    // code 1. That sets DevStatus to 1, so the counter keeps rising to its cap of
                    // 28 and does not fire again.
                    if (DevStatus != 9) {
                        if (loadTimeOut < 28) {
                            loadTimeOut++;
                        }
                        if (loadTimeOut == 25) {
                            initShowLoad(1);
                        }
                    } else {
                        loadTimeOut = 0;
                    }

                    // An incoming call that is not answered within 30 seconds (udpState still 0)
                    // closes the screen.
                    if (udpType == 1) {
                        if (startTime >= 30 && udpState != 1) {
                            closeUdp();
                        }
                    }
                    // isPlaying is true only while DevStatus is 9, so play time counts only
                    // streaming seconds and is not reset when the stream drops.
                    if (isPlaying) {
                        playingTime++;
                        tv_device_play_time.setText(Config.getW1StartTime(playingTime));
                    }

                    break;
                case 2:
                    // Even counts show the red dot and odd counts hide it, so the dot blinks with
                    // a two-second period; for example ticks 1, 2 and 3 give hidden, shown,
                    // hidden.
                    recodeTime++;
                    if (recodeTime % 2 == 0) {
                        iv_video_recode.setVisibility(View.VISIBLE);
                    } else {
                        iv_video_recode.setVisibility(View.INVISIBLE);
                    }
                    // An empty label from Config.getStartTime ends the recording without saving;
                    // otherwise the formatted elapsed time is shown.
                    if (Config.getStartTime(recodeTime).isEmpty()) {
                        closeVideoRecording(false);
                    } else {
                        tv_video_recode.setText(Config.getStartTime(recodeTime));
                    }
                    break;
                case PLAY_STATE_HANDLE_MSG:
                    tv_device_play_state.setVisibility(View.INVISIBLE);
                    break;

                case HANDLER_MSG_reconnect://掉线重连
                    // Skips the retry when the activity is gone, because the message was posted up
                    // to 3000 ms earlier; onDestroy also clears queued messages.
                    if (mContext == null || mContext.isDestroyed() || mContext.isFinishing()) {
                        //activity已销毁
                        break;
                    }
                    Log.i(Config.X_SMART_HOME_TAG, "设备重新连接+" + relinkCount);
                    // close must run before begin so the old connection, decoder and timer are
                    // released before a fresh config request leads to a new start.
                    close();
                    begin();
                    break;
            }
        }
    };
    /**
     * Connection config from the presenter response (request 9 or 105); start reads its passwords,
     * domain, host and port, and hasDeviceDormant uses its host, manage port and service type.
     */
    private DeviceLiveBean.DeviceDataBean dataBeanConfig;
    private android.widget.TextView tvSaveTimeout;
    private android.widget.TextView tvSaveTips;
    private android.widget.LinearLayout llSaveTips;
    private android.widget.TextView tvNetworkTips;
    private android.widget.TextView tv_device_play_state;
    /**
     * Per-device settings map from ConfigDevice, extended with the reported resolution and passed
     * to the video view, the SDK registration and the audio helper.
     */
    Map<String, Object> deviceInfo;
    /**
     * Local copy of the device's mirror, IR, LED, speed grade and status values, filled from
     * device messages and read when building dialogs and the mirror toggle.
     */
    private final DeviceListBean.DeviceDataBean deviceSet = new DeviceListBean.DeviceDataBean();

    @Override
    public void EventBus(final AnyEventType type) {
        super.EventBus(type);
        // Ignores events that have no command string.
        if (type == null || TextUtils.isEmpty(type.getCmd())) {
            return;
        }
        if (type.getCmd().equals("EVENT_mqtt241")) {
            // A 241 report only affects this screen when its payload matches devId and the stream
            // is currently up.
            if ((type.getObj() + "").equals(devId) && DevStatus == 9) {
                initShowLoad(241);
            }
        } else if (type.getCmd().equals("event_mqttUpdateDevStatus")) {
            // Status updates are compared by device code rather than devId; status 0 switches the
            // view to the offline error (code 4).
            WebSocketBean webSocket = (WebSocketBean) type.getObj();
            if (webSocket.getDevice() != null && deviceDataBean != null && deviceDataBean.getDevicesCode() != null)
                if (webSocket.getDevice().equals(deviceDataBean.getDevicesCode())) {
                    if (webSocket.getStatus() == 0) {
                        initShowLoad(4);
                    }
                }
        }
    }

    @Override
    public void initData() {
        // The "data" extra must hold the device JSON; a missing or malformed value leaves
        // deviceDataBean null and the next lines fail.
        String data = getIntent().getStringExtra("data");
        udpType = getIntent().getIntExtra("udpType", 0);
        deviceDataBean = GsonUtil.get().fromJson(data, DeviceListBean.DeviceDataBean.class);

        uid = SharedPreUtil.getString("userid", "");
        token = SharedPreUtil.getString("tocket", "");
        // The id is preferred; the device code is used only when the id is null.
        devId = deviceDataBean.getId() == null ? deviceDataBean.getDevicesCode() : deviceDataBean.getId();
        devName = deviceDataBean.getDevicesName();//设备名称
        devModel = deviceDataBean.getDevicesType();//设备MODEL
        battery = deviceDataBean.getBattery() + "";
        LogUtil.i("TAG", "------------" + devId + devName + devModel + battery);
        if (devId != null) {

            tv_device_name.setText(devName);
            tv_device_name_1.setText(devName);

            // Resolution is written in two steps: values from the JSON remark first, then the
            // top-level camPixelX and camPixelY, which win when non-zero. The top-level height is
            // written only when the top-level width is non-zero as well.
            deviceInfo = ConfigDevice.getDeviceConfig(devId);
            //system 是否上报分辨率
            if (deviceDataBean.getRemark() != null) {
                DeviceRemarkBean deviceRemarkBean = GsonUtil.get().fromJson(deviceDataBean.getRemark(), DeviceRemarkBean.class);
                if (deviceRemarkBean.getCamPixelX() != 0) {
                    deviceInfo.put("video_send_width", deviceRemarkBean.getCamPixelX());
                }
                if (deviceRemarkBean.getCamPixelY() != 0) {
                    deviceInfo.put("video_send_height", deviceRemarkBean.getCamPixelY());
                }
            }
            //分辨率
            if (deviceDataBean.getCamPixelX() != 0) {
                deviceInfo.put("video_send_width", deviceDataBean.getCamPixelX());
                if (deviceDataBean.getCamPixelY() != 0) {
                    deviceInfo.put("video_send_height", deviceDataBean.getCamPixelY());
                }
            }

            // Needs nax_ap and the name text views already bound, which initView does; the video
            // view is built with the final deviceInfo so it sees the resolution written above.
            naxVideoView = new NaxVideoView(this, devId, devModel, 0, 0, deviceInfo, nax_ap);
            syrerixSdkUtil = new SyrerixSdkUtil();
            naxAudioUtil = new NaxAudioUtil();

            // setDeviceEnterType lays out the video area for monitor (0) or incoming-call (1) mode
            // before the connection request is sent.
            if (deviceInfo != null) {
                setDeviceEnterType(udpType);
            }
        }
        // Requests the connection config; streaming only starts later, from onHttpSuccess.
        begin();
    }


    @Override
    public void initView() {
        nax_ap = findView(R.id.nax_ap);
        iv_device_back = findView(R.id.iv_device_back);
        iv_ic_camera = findView(R.id.iv_ic_camera);
        iv_ic_video = findView(R.id.iv_ic_video);
        iv_ic_stream_zh = findView(R.id.iv_ic_stream_zh);
        iv_ic_fullscreen = findView(R.id.iv_ic_fullscreen);
        tv_device_name = findView(R.id.tv_device_name);
        tv_device_time = findView(R.id.tv_device_time);
        tv_device_bit = findView(R.id.tv_device_bit);
        ll_device_cfg = findView(R.id.ll_device_cfg);
        playbackActiveLayout = findView(R.id.playback_active_layout);

        ll_play_load = findView(R.id.ll_play_load);
        ll_play_error = findView(R.id.ll_play_error);
        tv_play_error = findView(R.id.tv_play_error);

        ll_video_recode = findView(R.id.ll_video_recode);
        tv_video_recode = findView(R.id.tv_video_recode);
        tv_device_state = findView(R.id.tv_device_state);
        iv_video_recode = findView(R.id.iv_video_recode);
        //功能调整
        ll_device_1 = findView(R.id.ll_device_1);
        ll_device_2 = findView(R.id.ll_device_2);
        ll_device_3 = findView(R.id.ll_device_3);
        ll_device_4 = findView(R.id.ll_device_4);
        ll_device_5 = findView(R.id.ll_device_5);

        llGrid2 = findView(R.id.llGrid2);
        llGrid13 = findView(R.id.llGrid13);

        ivGrid1 = findView(R.id.ivGrid1);
        ivGrid2 = findView(R.id.ivGrid2);
        ivGrid3 = findView(R.id.ivGrid3);
        ivGrid4 = findView(R.id.ivGrid4);

        ivGrid8 = findView(R.id.ivGrid8);
        ivGrid9 = findView(R.id.ivGrid9);

        ivGrid5 = findView(R.id.ivGrid5);
        ivGrid6 = findView(R.id.ivGrid6);
        ivGrid7 = findView(R.id.ivGrid7);

        ivGrid10 = findView(R.id.ivGrid10);
        ivGrid11 = findView(R.id.ivGrid11);

        ivGrid12 = findView(R.id.ivGrid12);
        ivGrid13 = findView(R.id.ivGrid13);

        tvGrid5 = findView(R.id.tvGrid5);
        tvGrid7 = findView(R.id.tvGrid7);
        tvGrid10 = findView(R.id.tvGrid10);
        tvGrid6 = findView(R.id.tvGrid6);
        tvGrid2 = findView(R.id.tvGrid2);
        tvGrid1 = findView(R.id.tvGrid1);
        tv_device_play_time = findView(R.id.tv_device_play_time);

        iv_device_audio = findView(R.id.iv_device_audio);

        rl_manage_top = findView(R.id.rl_manage_top);
        cs_device = findView(R.id.cs_device);
        iv_device_back_1 = findView(R.id.iv_device_back_1);
        tv_device_name_1 = findView(R.id.tv_device_name_1);
        iv_call_waiting_answer = findView(R.id.iv_call_waiting_answer);
        tv_device_type = findView(R.id.tv_device_type);

        rl_manage_tittle = findView(R.id.rl_manage_tittle);
        rl_nax_ap = findView(R.id.rl_nax_ap);
        fragmentView = findView(R.id.fragmentView);


        ll_device_2.setOnClickListener(this);
        llGrid2.setOnClickListener(this);
        ivGrid1.setOnClickListener(this);
        ivGrid3.setOnClickListener(this);
        ivGrid4.setOnClickListener(this);
        ivGrid8.setOnClickListener(this);
        ivGrid9.setOnClickListener(this);

        ivGrid5.setOnClickListener(this);
        ivGrid6.setOnClickListener(this);
        ivGrid7.setOnClickListener(this);
        ivGrid10.setOnClickListener(this);

        ivGrid12.setOnClickListener(this);
        ivGrid13.setOnClickListener(this);

        iv_device_back.setOnClickListener(this);
        iv_device_back_1.setOnClickListener(this);
        iv_ic_camera.setOnClickListener(this);
        iv_ic_video.setOnClickListener(this);
        iv_ic_stream_zh.setOnClickListener(this);
        iv_ic_fullscreen.setOnClickListener(this);
        tv_play_error.setOnClickListener(this);

        // These views are fetched with findViewById rather than findView; the last three calls
        // reset the layout to portrait controls, the loading view and the initial toolbar.
        llSaveTips=(LinearLayout)findViewById(R.id.llSaveTips);
        llSaveTips.setOnClickListener(this);
        tvSaveTimeout = (TextView) findViewById(R.id.tvSaveTimeout);
        tvSaveTips = (TextView) findViewById(R.id.tvSaveTips);
        setHideColorBar(R.color.white);
        tvNetworkTips = (TextView) findViewById(R.id.tvNetworkTips);
        tv_device_play_state = (TextView) findViewById(R.id.tv_device_play_state);
        ivBitmapZoom = (ImageView) findViewById(R.id.ivBitmapZoom);
        initScreenModeShowView(false);
        initShowLoad(0);
        initDeviceState(0);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initListener() {
        devicePresenter = new DevicePresenter(this);
        // Registered here so it exists before the activity starts; a RESULT_OK result puts the
        // live stream back into mode 3, the same mode the device-message handler uses. onDestroy
        // unregisters it.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            syrerixSdkUtil.setLiveStreamMode(devId, 3);
                        }
                    }
                });

        // Push-to-talk: a long press stops playback, starts recording to the device and sends
        // command 248 with level 1.
        ivGrid11.setOnLongClickListener(view -> {
            ivGrid11.setImageResource(R.mipmap.nax_device_long_speaking_on);
            naxAudioUtil.stopPlay();
            naxAudioUtil.startRecord(devId);
            setType(248, 1);
            return true;
        });
        // The touch listener returns false so the view still gets normal events and the long press
        // can fire; it only tracks the finger to end push-to-talk.
        ivGrid11.setOnTouchListener(new View.OnTouchListener() {
            private int downX, downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        // Stops the parent from taking the gesture (for example by scrolling)
                        // while the button is held.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getX();
                        int moveY = (int) event.getY();
                        // Moving more than 50 px from the touch-down point on either axis ends
                        // talking; for example a drag from x=100 to x=160 stops it.
                        if (Math.abs(moveX - downX) > 50 || Math.abs(moveY - downY) > 50) {
                            cancelLongPressRecording();
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // ACTION_UP always runs cancelLongPressRecording, even after a short tap,
                        // so playback is restarted each time the button is released.
                        cancelLongPressRecording();
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view, int visi) {
        switch (view.getId()) {
            case R.id.iv_ic_stream_zh://码流视频
                showSelectDialog(0);
                break;
            case R.id.ic_ir://ir
                if (DevStatus == 9) {
                    showSelectDialog(1);
                }
                break;
            case R.id.ic_led_ei://led灯
                if (DevStatus == 9) {
                    showSelectDialog(2);
                }
                break;
            case R.id.iv_ic_video://视频 录制

                if (DevStatus == 9) {
                    // A second press stops recording and saves it, but only after at least 7 ticks
                    // of recodeTime; shorter clips show a toast and keep recording.
                    if (iv_ic_video.isSelected()) {
                        if (recodeTime < 7) {
                            ToastUtil.show(this, R.string.view_video_ap_26);
                            return;
                        }
                        closeVideoRecording(true);
                    } else {
                        // Starting a recording begins the one-second ticker and writes into the
                        // dated video folder; the video view reports the result through
                        // onNaxFileSuccess or onNaxFileFailure.
                        iv_ic_video.setSelected(true);
                        ll_video_recode.setVisibility(View.VISIBLE);
                        runRecodeTime();
                        naxVideoView.openRecordHandle(devId, FileTools.getMediaDateFileParentPath(ResourceEnum.VIDEO_PATH) + "/", deviceInfo, this);
                    }
                } else {
                    // When not streaming, the press only clears any recording state without
                    // saving.
                    closeVideoRecording(false);
                }
                break;
            case R.id.iv_ic_fullscreen://全屏
                // 横竖频设置
                setScreenMode();
                break;
            case R.id.iv_ic_camera://视频抓拍
                if (DevStatus == 9) {
                    naxVideoView.takeVideoScreenShot(this);//原始视图
                }
                break;
            case R.id.iv_device_back_1:
            case R.id.iv_device_back:
                // In landscape, back first returns to portrait; only in portrait does it close the
                // screen.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    closeUdp();
                } else {
                    setScreenMode();
                }
                break;
            // Manual retry: rebuild the connection, reset the retry counter so three automatic
            // retries are allowed again, and show the loading view.
            case R.id.tv_play_error:
                close();
                begin();
                relinkCount = 0;
                initShowLoad(0);
                break;
            case R.id.ivGrid1://关闭
            case R.id.ivGrid13://关闭

                closeUdp();
                break;
            // Voice mode hides the video and camera bar, shows a round still frame instead, and
            // turns ivGrid6 into the voice-change button; any recording in progress is stopped
            // without saving.
            case R.id.ivGrid4://切换为语音模式
                nax_ap.setVisibility(View.GONE);
                rl_manage_top.setVisibility(View.GONE);
                iv_device_audio.setVisibility(View.VISIBLE);

                ivGrid6.setImageResource(R.drawable.nax_select_ic_shine);
                // The voice-change state already chosen with ivGrid3 carries over to ivGrid6.
                ivGrid6.setSelected(ivGrid3.isSelected());

                ll_device_2.setVisibility(View.GONE);
                llGrid13.setVisibility(View.VISIBLE);

                tvGrid6.setText(getString(R.string.NAX_text_433));
                devMode = 1;
                ll_device_cfg.setVisibility(View.GONE);

                closeVideoRecording(false);
                changeToVoiceCover();

                break;
            case R.id.ivGrid5://开启语音
                changeSystemRecordVoice(!ivGrid5.isSelected());
                break;
            case R.id.ivGrid6://挂断
                // On an incoming-call screen outside voice mode this button declines the call and
                // closes; in voice mode it toggles voice change.
                if (udpType == 1 && devMode != 1) {
                    closeUdp();
                } else {
                    if (devMode == 1) {
                        //语音模式下为变声开关
                        changeSwitchPitchSemiTones(!ivGrid6.isSelected());
                        return;
                    }
                    // Hang-up: stop the microphone and voice change, clear every toggle and label,
                    // switch to the earpiece, stop playback, tell the device to leave talk state
                    // (248 level 0), then show the idle toolbar (state 1).
                    naxAudioUtil.stopRecord();
                    naxAudioUtil.switchPitchSemiTones(false);
                    ivGrid3.setSelected(false);

                    ivGrid5.setSelected(false);
                    ivGrid7.setSelected(false);
                    ivGrid10.setSelected(false);
                    //voice
                    tvGrid5.setText(getString(R.string.NAX_text_351));
                    tvGrid7.setText(getString(R.string.NAX_text_356));
                    tvGrid10.setText(getString(R.string.NAX_text_356));
                    changeAudioSystemSpeaker(false);
                    changeSystemRecordVoice(false);

                    naxAudioUtil.stopPlay();
                    setType(248, 0);
                    mqtt248 = 0;
                    initDeviceState(1);
                }
                break;
            case R.id.llGrid2://接听
                //弹出 权限 提示框
                if (DevStatus == 9) {
                    // Answering needs record permission; if missing, the permission prompt is
                    // shown with request code 12, and onRequestPermissionsResult creates the
                    // recorder once it is granted.
                    if (!Config.checkRecord(this)) {
                        showPermissionDialogTip(25, 12, null);
                        return;
                    }
                    initializeAnsweringView();
                }
                break;
            case R.id.ll_ap_pass:
                TipApPasswordDialog tipApPasswordDialog = new TipApPasswordDialog(this);
                tipApPasswordDialog.setOnConfirmListener(pass -> {
                    syrerixSdkUtil.setDeviceApPwd(devId, pass);
                });
                tipApPasswordDialog.show();
                break;
            case R.id.ll_ap_reset:
                formatSd();
                break;
            case R.id.ivGrid8://选择数量
                showPickerDialog(0);
                break;
            case R.id.ivGrid12://选择数量
                showPickerDialog(0);
                break;
            case R.id.ivGrid9://镜像翻转
                if (DevStatus == 9)
                    syrerixSdkUtil.setDeviceVideoMirrorFlip(devId, deviceSet.getMirrorFlip() == 0 ? 4 : 0);
                break;
            case R.id.ivGrid7://声音播放
            case R.id.ivGrid10://声音播放
                // ivGrid7 and ivGrid10 are kept in the same state, so reading ivGrid7 gives the
                // current speaker state for either button.
                changeAudioSystemSpeaker(!ivGrid7.isSelected());
                break;
            case R.id.ivGrid3://变声
                changeSwitchPitchSemiTones(!ivGrid3.isSelected());
                break;
            default:
                break;
        }
    }

    /**
     * Sets up talk after an incoming call or the answer button is pressed. With a live stream it
     * starts playback and the microphone on the loudspeaker, sends 248 with level 1 and restores
     * the full-width video layout in place of the round call preview; for example a 1080 px screen
     * at ratio 0.75 gives 1080 by 810.
     */
    private void initializeAnsweringView() {
        //初始化一些 接通
        if (DevStatus == 9) {
            //正常接通
            naxAudioUtil.switchPitchSemiTones(false);
            naxAudioUtil.setAudioSystemSpeakerPhone(this);
            setType(248, 1);
            mqtt248 = 1;
            naxAudioUtil.startPlay(deviceInfo);
            naxAudioUtil.startRecord(devId);
            //默认 开启麦克，打开扬声器
            ivGrid3.setSelected(false);
            ivGrid5.setSelected(true);
            ivGrid7.setSelected(true);
            ivGrid10.setSelected(true);
            tvGrid5.setText(getString(R.string.NAX_text_350));
            tvGrid7.setText(getString(R.string.NAX_text_355));
            tvGrid10.setText(getString(R.string.NAX_text_355));

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * videoHeightRatio));
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_nax_ap.setLayoutParams(layoutParams1);
            rl_nax_ap.setClipToOutline(false);
            nax_ap.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams errLayoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            errLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            ll_play_error.setLayoutParams(errLayoutParams1);

        }
        // Marks the call as answered so the 30-second timeout stops, then relayouts as a monitor;
        // without a stream it falls back to the initial toolbar instead of the talk layout.
        if (udpType == 1) {
            udpState = 1;
            setDeviceEnterType(0);//重新打开监控类型
            if (DevStatus != 9) {
                initDeviceState(0);
                return;
            }
        }
        initDeviceState(2);
    }


    //沒有 所有文件權限
    private void openPermission() {
        // Explains the all-files-access need; the confirm button opens the system settings page
        // for this package with request code 114.
        tipHomeCommonDialog = new TipHomeCommonDialog(this, "17");
        tipHomeCommonDialog.show();
        Window win = tipHomeCommonDialog.getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String inputText) {
                tipHomeCommonDialog.cancel();
            }

            @RequiresApi(api = Build.VERSION_CODES.R)
            @Override
            public void clickRight(String inputText) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 114);
            }
        });
    }

    /**
     * Returns true when storage is already granted. Otherwise it requests MANAGE_EXTERNAL_STORAGE
     * above Android 11 or the read/write pair below, both with request code 113, and returns
     * false.
     */
    private boolean checkStorage() {
        if (!Config.checkStorage(this)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"}, 113);
            } else {
                checkPermissions(113, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
            }
            return false;
        }
        return true;
    }

    /**
     * Asks for confirmation, then sends the SD card format command to the device; nothing is sent
     * if the SDK helper has not been created yet.
     */
    private void formatSd() {
        tipHomeCommonDialog = new TipHomeCommonDialog(this, "13");
        tipHomeCommonDialog.show();
        Window win = tipHomeCommonDialog.getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String inputText) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String inputText) {
                if (syrerixSdkUtil != null) {
                    syrerixSdkUtil.setDeviceSdcardFormat(devId);
                }
            }
        });
    }

    /**
     * Keeps ivGrid3 and ivGrid6 in the same selected state, because ivGrid6 is the voice-change
     * button in voice mode, then flashes the new state.
     */
    private void changeSwitchPitchSemiTones(boolean open) {
        if (!open) {
            naxAudioUtil.switchPitchSemiTones(false);
            ivGrid6.setSelected(false);
            ivGrid3.setSelected(false);
        } else {
            naxAudioUtil.switchPitchSemiTones(true);
            ivGrid6.setSelected(true);
            ivGrid3.setSelected(true);
        }
        changeDevicePlayState(getString(open ? R.string.NAX_text_743 : R.string.NAX_text_744));
    }

    /**
     * The earpiece path is used when off and the loudspeaker when on; both speaker buttons and
     * their labels change together.
     */
    private void changeAudioSystemSpeaker(boolean open) {
        if (!open) {
            naxAudioUtil.setAudioSystemEarPhone(this);
            ivGrid7.setSelected(false);
            ivGrid10.setSelected(false);
            tvGrid7.setText(getString(R.string.NAX_text_356));
            tvGrid10.setText(getString(R.string.NAX_text_356));
        } else {
            naxAudioUtil.setAudioSystemSpeakerPhone(this);
            ivGrid7.setSelected(true);
            ivGrid10.setSelected(true);
            tvGrid7.setText(getString(R.string.NAX_text_355));
            tvGrid10.setText(getString(R.string.NAX_text_355));
        }
        changeDevicePlayState(open ? getString(R.string.NAX_text_355) : getString(R.string.NAX_text_356));
    }

    /**
     * Turning the microphone on also sends command 248 with level 1; turning it off sends nothing
     * to the device.
     */
    private void changeSystemRecordVoice(boolean open) {
        if (!open) {
            naxAudioUtil.stopRecord();
            ivGrid5.setSelected(false);
            tvGrid5.setText(getString(R.string.NAX_text_351));
        } else {
            naxAudioUtil.startRecord(devId);
            ivGrid5.setSelected(true);
            tvGrid5.setText(getString(R.string.NAX_text_350));
            setType(248, 1);
        }
        changeDevicePlayState(open ? getString(R.string.NAX_text_350) : getString(R.string.NAX_text_351));
    }


    /**
     * Copies only the keys present in the device message into deviceSet. Each value is unboxed
     * with an (int) cast, so it must be an Integer or the cast throws.
     */
    private void initDeviceState(Map<String, Object> msgObj) {
        if (msgObj.get("instLed") != null) {
            int instLed = (int) msgObj.get("instLed");
            deviceSet.setInstLed(instLed);
        }
        if (msgObj.get("mirrorFlip") != null) {
            int mirrorFlip = (int) msgObj.get("mirrorFlip");
            deviceSet.setMirrorFlip(mirrorFlip);
        }
        if (msgObj.get("IrLed") != null) {
            int irLed = (int) msgObj.get("IrLed");
            deviceSet.setIrLed(irLed);
        }
        if (msgObj.get("speedGrade") != null) {
            int speedGrade = (int) msgObj.get("speedGrade");
            deviceSet.setSpeedGrade(speedGrade);
        }
        if (msgObj.get("interStatus") != null) {
            int interStatus = (int) msgObj.get("interStatus");
            deviceSet.setInterStatus(interStatus);
        }
        if (msgObj.get("motorStatus") != null) {
            int motorStatus = (int) msgObj.get("motorStatus");
            deviceSet.setMotorStatus(motorStatus);
        }
    }

    //码流、红外、灯光选择
    private void showSelectDialog(int type) {

        // The title and two-item list here are defaults that types 0, 1 and 2 replace; any other
        // type keeps them with position 0.
        String title = getString(R.string.ledEI);
        List<String> items = Arrays.asList("打开", "关闭");
        int defaultPosition = 1;
        //设置默认样式
        if (type == 0) {
            title = getString(R.string.codestream);
            items = Arrays.asList(getString(R.string.subcode), getString(R.string.maincode));
            // Stream dialog: item 0 is sub stream and item 1 main stream; speed grade 2 preselects
            // main.
            defaultPosition = deviceSet.getSpeedGrade() == 2 ? 1 : 0;
        } else if (type == 1) {
            title = getString(R.string.irled);
            // When the device reports a light grade or a fixed optical light, the first IR choice
            // means automatic and sends 2; otherwise it means on and sends 1. Off always sends 0.
            if (deviceSet.getLightGrade() != null || deviceSet.getFixedOptLight() != null) {
                items = Arrays.asList(getString(R.string.automatic), getString(R.string.close));
                defaultPosition = deviceSet.getIrLed() != 0 ? 0 : 1;
            } else {
                items = Arrays.asList(getString(R.string.open), getString(R.string.close));
                defaultPosition = deviceSet.getIrLed() != 0 ? 0 : 1;
            }
        } else if (type == 2) {
            title = getString(R.string.ledEI);
            items = Arrays.asList(getString(R.string.open), getString(R.string.close));
            defaultPosition = deviceSet.getInstLed() != 0 ? 0 : 1;
        } else {
            defaultPosition = 0;
        }
        DynamicSelectionDialog dialog = new DynamicSelectionDialog(this, true, title, items, defaultPosition, new DynamicSelectionDialog.OnSelectedListener() {

            @Override
            public void onSelected(int selectedIndex) {
                if (type == 0) {
                    //码流
                    syrerixSdkUtil.setDeviceVideoGrade(devId, selectedIndex == 0 ? 1 : 2);
                } else if (type == 1) {
                    if (deviceSet.getLightGrade() != null || deviceSet.getFixedOptLight() != null) {
                        syrerixSdkUtil.setDeviceIrLed(devId, selectedIndex == 0 ? 2 : 0);
                    } else {
                        syrerixSdkUtil.setDeviceIrLed(devId, selectedIndex == 0 ? 1 : 0);
                    }
                } else if (type == 2) {
                    //led灯
                    syrerixSdkUtil.setDeviceLedEI(devId, selectedIndex == 0 ? 1 : 0);
                }
            }
        });
        dialog.show();
    }

    /**
     * Built once and reused, so the listener and device type from the first call stay in effect.
     */
    private FeedingNumberDialog feedingNumberDialog;

    private void showPickerDialog(int type) {
        FeedingNumberDialog.OnItemSelectedListener listener = new FeedingNumberDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String selectedValue, String code) {
                // The code from the picker is parsed as an integer and sent as command 251; a
                // non-numeric code throws NumberFormatException.
                setType(251, Integer.parseInt(code));
            }
        };
        if (feedingNumberDialog == null) {
            feedingNumberDialog = new FeedingNumberDialog(UdpDeviceActivity.this, listener, deviceDataBean.getDevicesType());
        }
        feedingNumberDialog.show();
    }

    /**
     * Sends command 251 or 248 over MQTT through the presenter, addressed by device code; other
     * type values do nothing.
     */
    public void setType(int type, int level) {
        if (type == 251) {
            MQTTTools.sendCommand251(devicePresenter, deviceDataBean.getDevicesCode(), level);
        } else if (type == 248) {
            MQTTTools.sendCommand248(devicePresenter, deviceDataBean.getDevicesCode(), level);
        }
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_device_manager;
    }

    @Override
    public void onHttpError(int requestCode, String error, Object o) {
        super.onHttpError(requestCode, error, o);
    }


    @Override
    public void onHttpSuccess(int requestCode, Message req) {
        super.onHttpSuccess(requestCode, req);
        // Requests 9 and 105 both carry a connection config; a code of 200 stores it and starts
        // streaming.
        if (requestCode == 9) {
            DeviceLiveBean bean = (DeviceLiveBean) req.obj;
            if (bean != null && bean.getCode() == 200) {
                dataBeanConfig = bean.getData();
                start();
            }
        } else if (requestCode == 105) {
            DeviceLiveBean bean = (DeviceLiveBean) req.obj;
            if (bean != null && bean.getCode() == 200) {
                dataBeanConfig = bean.getData();
                start();
            }
        } else if (requestCode == 102) {
            CommonBean bean = (CommonBean) req.obj;
            if (bean != null && bean.getCode() == 200) {
                closeUdp();
            }
        } else if (requestCode == 114) {
            CommonBean bean = (CommonBean) req.obj;
            if (bean != null && bean.getCode() == 200 && bean.getData() != null) {
                LogUtil.d("TYPE_ApiMqttSendSetting" + bean.getData());
            }
        } else if (requestCode == 232) {
            Config.cancelDeviceTime = true;
            Config.cancelDeviceId = devId;
        }
    }

    /**
     * Ends push-to-talk: stops sending audio, restarts playback of the device audio and restores
     * the idle button image.
     */
    private void cancelLongPressRecording() {
        naxAudioUtil.stopRecord();
        naxAudioUtil.startPlay(deviceInfo);
        ivGrid11.setImageResource(R.mipmap.nax_device_long_speak);
    }

    /**
     * Always reports RESULT_OK to the caller before finishing.
     */
    public void closeUdp() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Chooses the config request by device kind: low devices use the live-view config, others the
     * server config. Both answers arrive in onHttpSuccess, which calls start.
     */
    public void begin() {
        if (ConfigDevice.isLowDevice(devId.toLowerCase()))
            devicePresenter.getLiveViewCfg(token, uid, devId);
        else devicePresenter.apiServerGetTarConf(token, uid, devId);
        loadTimeOut = 0;
    }

    /**
     * Must run after dataBeanConfig is set. The order is register device, open decoder, set
     * display and cover, attach callbacks, open connection, open audio and start the timer, so
     * callbacks are in place before the connection can report.
     */
    public void start() {
        Log.i("jsLog", "UDP-------------------------> start cfg");
        int i = syrerixSdkUtil.registerDevice(false, uid,
                dataBeanConfig.getPwd(), devId, dataBeanConfig.getTarPwd()
                , dataBeanConfig.getDomain(), deviceInfo);

        if (i == 0) {
            LogUtil.i(Config.X_SMART_HOME_TAG, "------------  成功");
        }
        // The decoder gets 90 for device types accepted by isPotDeviceUdp and 0 for all others.
        if (ConfigDevice.isPotDeviceUdp(deviceDataBean.getDevicesType())) {
            naxVideoView.openVideoDecoder(90);
        } else {
            naxVideoView.openVideoDecoder(0);
        }
        naxVideoView.setDisplay(devId);

        // Uses the cover path stored for this device with album type 5, or an empty path when none
        // is stored.
        AlbumBean albumBean = MyDbHelper.getAlbumPath(devId, 5);
        naxVideoView.setCover(devId, albumBean == null ? "" : albumBean.getCoverPath());
        // UI work in these callbacks is posted with runOnUiThread; the cases that only update
        // deviceSet run on whichever thread delivers the callback.
        syrerixSdkUtil.setDeviceMessageCallback(devId, new INaxLiveListener() {
            @Override
            public void onDeviceMessage(Map<String, Object> msgObj, String devId) {
                // Messages without a code are ignored; the code value must be an Integer for the
                // cast below.
                if (msgObj == null || msgObj.get("code") == null) {
                    return;
                }
                int code = (int) msgObj.get("code");
                Log.i(Config.X_SMART_HOME_TAG, "收到设备消息：" + code);
                switch (code) {
                    // Codes 4 and 201 both stop recording and set stream mode 3. Code 4 restarts
                    // playback on the earpiece and stops the microphone, while 201 only stops
                    // playback. Both copy device settings and return to the idle toolbar unless
                    // this is an incoming-call screen.
                    case 4:
                        ConfigDevice.isPotDevice(deviceDataBean.getDevicesType());
                        deviceDataBean.getDevicesType().equalsIgnoreCase("T1");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关录制了
                                if (naxVideoView != null) {
                                    closeVideoRecording(false);
                                }
                                naxAudioUtil.stopPlay();
                                naxAudioUtil.startPlay(deviceInfo);
                                naxAudioUtil.setAudioSystemEarPhone(UdpDeviceActivity.this);
                                naxAudioUtil.stopRecord();
                                syrerixSdkUtil.setLiveStreamMode(devId, 3);
                                initDeviceState(msgObj);
                                if (udpType == 1) {
                                    return;
                                }
                                initDeviceState(1);
                            }
                        });
                        break;
                    case 201:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (naxVideoView != null) {
                                    closeVideoRecording(false);
                                }
                                naxAudioUtil.stopPlay();
                                syrerixSdkUtil.setLiveStreamMode(devId, 3);
                                initDeviceState(msgObj);
                                if (udpType == 1) {
                                    return;
                                }
                                initDeviceState(1);
                            }
                        });
                        break;
                    // Code 298 makes the app ask for video grade 1, the sub stream in
                    // showSelectDialog.
                    case 298:
                        syrerixSdkUtil.setDeviceVideoGrade(devId, 1);
                        break;
                    // Codes 216, 202 and 210 each carry one setting; the key must be present and
                    // hold an Integer, or the cast throws.
                    case 216:
                        int mirrorFlip = (int) msgObj.get("mirrorFlip");
                        deviceSet.setMirrorFlip(mirrorFlip);
                        break;
                    case 202:
                        int IrLed = (int) msgObj.get("IrLed");
                        deviceSet.setIrLed(IrLed);
                        break;
                    case 210:
                        int instLed = (int) msgObj.get("instLed");
                        deviceSet.setInstLed(instLed);
                        break;
                }
            }

            @Override
            public void onError(MessageBackBean msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int code = msg.getCode();
                        // While not streaming, up to three retries are scheduled 3000 ms apart;
                        // the fourth error shows a toast and falls through to the error view. A
                        // successful stream resets relinkCount.
                        if (DevStatus != 9) {
                            if (relinkCount < 3) {
                                relinkCount++;
                                mHandler.sendEmptyMessageDelayed(HANDLER_MSG_reconnect, 3000);
                                return;
                            }
                            showToast(getString(R.string.NAX_text_717));
                        }

                        // Code 9 is mapped to 1 because initShowLoad treats 9 as streaming; this
                        // keeps an error from being shown as a live stream.
                        if (code == 9) {
                            code = 1;
                        }
                        Log.i(Config.X_SMART_HOME_TAG + "_onError", code + "");
                        initShowLoad(code);
                    }
                });
            }

            @Override
            public void onLiveStreamStart(MessageBackBean msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Streaming started: switch to the playing state, allow three fresh
                        // retries and sync the device clock.
                        initShowLoad(9);
                        relinkCount = 0;
                        setDevTime();
                        if (udpType != 1 && dataBeanConfig != null && !TextUtils.isEmpty(dataBeanConfig.getServType())) {
                            dataBeanConfig.getServType().equals("tcp");
                        }
                        //视频链接成功
                    }
                });
            }

            @Override
            public void onLiveStreamStop(MessageBackBean msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //视频链接断开
                        initShowLoad(-1);
                    }
                });
            }


            @Override
            public void onDeviceAddress(MessageBackBean msg) {

            }

            @Override
            public void onDevicePlaybackChannelRegister() {

            }

            @Override
            public void onDevicePlaybackPhotoData(int frame_type, String path, String session) {

            }

        });
        // The connection opens only after all callbacks are attached, using the host and TCP port
        // from the config.
        syrerixSdkUtil.openConnection(devId, dataBeanConfig.getHost(), dataBeanConfig.getTcpPort(), 0, 0f);
        naxAudioUtil.open(deviceInfo, devId, this);
        timeOut = 0;
        // runTime cancels any earlier timer first, so calling start again does not leave two
        // one-second timers running.
        runTime();
    }

    /**
     * Releases what start set up: a last frame is saved before the decoder closes, the connection
     * is closed and unregistered, audio is stopped and the device is told to leave talk state (248
     * level 0). Each helper is checked for null, so it can run before start.
     */
    public void close() {
        if (naxVideoView != null) {
            naxVideoView.takeLastScreenShotFrame(devId, Config.CACHE_IMG_PATH);//关闭界面
            naxVideoView.closeVideoDecoder();
        }
        if (syrerixSdkUtil != null) {
            syrerixSdkUtil.closeConnection(devId);
            syrerixSdkUtil.clearCache(devId);
            syrerixSdkUtil.unregisterDevice(devId);
        }
        if (naxAudioUtil != null) {
            naxAudioUtil.stopPlay();
            naxAudioUtil.stopRecord();
            naxAudioUtil.close();
            setType(248, 0);
        }
        timeCancel();
        recodeCancel();
    }

    /**
     * Stops the one-second timer and drops queued message 1; queued message 0 is not removed.
     */
    public void timeCancel() {
        if (timerSd != null) {
            timerSd.cancel();
            timerSd = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }
    }

    private void initScreenModeShowView(boolean hide) {
        if (hide) {
            playbackActiveLayout.setVisibility(View.GONE);
        } else {
            playbackActiveLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Picks the toolbar set from enterType and device type. 0 always shows only the first toolbar.
     * V9 and V9C show the motor and media bars, and device types accepted by isPotDeviceUdp show
     * the battery bar; both ignore the difference between 1 and 2. Other devices show the answer
     * button for 1 and the talk and media bars for 2.
     */
    private void initDeviceState(int enterType) {
        if (enterType == 0) {
            ll_device_1.setVisibility(View.VISIBLE);//语音工具条
            llGrid2.setVisibility(View.GONE);//接通方式

            ll_device_2.setVisibility(View.GONE);//接通后 会话
            ll_device_3.setVisibility(View.GONE);//电机
            ll_device_4.setVisibility(View.GONE);//媒体设置
            ll_device_5.setVisibility(View.GONE);//电池模式
            llGrid13.setVisibility(View.GONE); //接通后()
            ll_device_cfg.setVisibility(View.GONE);//设备设置
        } else if (deviceDataBean.getDevicesType().equalsIgnoreCase("V9") || deviceDataBean.getDevicesType().equalsIgnoreCase("V9C")) {
            ll_device_1.setVisibility(View.GONE);//语音工具条
            ll_device_2.setVisibility(View.GONE);//接通后 会话
            ll_device_3.setVisibility(View.VISIBLE);//电机
            ll_device_4.setVisibility(View.VISIBLE);//媒体设置
            ll_device_5.setVisibility(View.GONE);//电池模式
            llGrid13.setVisibility(View.GONE); //接通后()

            ll_device_cfg.setVisibility(View.VISIBLE);//设备设置
            playbackActiveLayout.setBackgroundColor(0xFFF9F9F9);
        } else if (ConfigDevice.isPotDeviceUdp(deviceDataBean.getDevicesType())) {
            ll_device_1.setVisibility(View.GONE);//语音工具条
            ll_device_2.setVisibility(View.GONE);//接通后 会话
            ll_device_3.setVisibility(View.GONE);//电机
            ll_device_4.setVisibility(View.GONE);//媒体设置
            ll_device_5.setVisibility(View.VISIBLE);//电池模式
            llGrid13.setVisibility(View.VISIBLE); //接通后()
            ll_device_cfg.setVisibility(View.VISIBLE);//设备设置
            playbackActiveLayout.setBackgroundColor(0xFFF9F9F9);
            tv_device_play_state.setVisibility(View.GONE);
        } else {
            if (enterType == 1) {
                ll_device_1.setVisibility(View.VISIBLE);//语音工具条
                llGrid2.setVisibility(View.VISIBLE);//接通方式
                ll_device_2.setVisibility(View.GONE);//接通后 会话
                ll_device_3.setVisibility(View.GONE);//电机
                ll_device_4.setVisibility(View.GONE);//媒体设置
                ll_device_5.setVisibility(View.GONE);//电池模式
                llGrid13.setVisibility(View.GONE); //接通后()
                ll_device_cfg.setVisibility(View.VISIBLE);//设备设置
            } else if (enterType == 2) {
                ll_device_1.setVisibility(View.GONE);//语音工具条
                ll_device_2.setVisibility(View.VISIBLE);//接通后 会话
                ll_device_3.setVisibility(View.GONE);//电机
                ll_device_4.setVisibility(View.VISIBLE);//媒体设置
                ll_device_5.setVisibility(View.GONE);//电池模式
                llGrid13.setVisibility(View.GONE); //接通后()
                ll_device_cfg.setVisibility(View.VISIBLE);//设备设置
            }
        }
    }

    private boolean isPlaying;

    /**
     * Central status setter: stores the code in DevStatus and sets isPlaying only for 9. Code 241
     * is checked before the general rule for codes of 1 or more, and -1 keeps the current error
     * text.
     */
    private void initShowLoad(int errorCode) {
        Log.i(Config.X_SMART_HOME_TAG, "初始化显示类型/错误信息：" + errorCode);
        DevStatus = errorCode;
        if (errorCode == 0) {
            ll_play_load.setVisibility(View.VISIBLE);
            ll_play_error.setVisibility(View.GONE);

        } else if (errorCode == 9) {
            ivGrid2.clearColorFilter();
            ll_play_load.setVisibility(View.GONE);
            ll_play_error.setVisibility(View.GONE);
            nax_ap.setVisibility(View.VISIBLE);
            iv_call_waiting_answer.setVisibility(View.GONE);//播放图隐藏，显示播放
        } else if (errorCode == 241) {
            ll_play_error.setVisibility(View.VISIBLE);
            tv_device_state.setText(String.format(getString(R.string.NAX_text_500), 1));
            tv_play_error.setVisibility(View.VISIBLE);
        } else if (errorCode >= 1 || errorCode == -1) {
            ll_play_load.setVisibility(View.GONE);
            ll_play_error.setVisibility(View.VISIBLE);
            if (errorCode == 4) {
                tv_device_state.setText(getString(R.string.native_devOffline));
            } else if (errorCode == 8) {
                tv_device_state.setText(getString(R.string.NAX_text_240));
            } else {
                // Error text: 4 offline, 8 its own message, anything else a formatted message that
                // includes the code.
                if (errorCode != -1) {
                    tv_device_state.setText(String.format(getString(R.string.NAX_text_500), errorCode));
                }
            }
            // An incoming call that has not been answered hides the retry button; all other
            // screens show it.
            if (udpType == 1 && udpState == 0) {
                tv_play_error.setVisibility(View.GONE);
            } else {
                tv_play_error.setVisibility(View.VISIBLE);
            }
        }
        isPlaying = errorCode == 9;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK and falls through to the default handling, which finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intentBack = new Intent();
            setResult(Activity.RESULT_OK, intentBack);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys change the stream volume through the audio helper and are consumed, so
            // the system volume handling does not run as well.
            naxAudioUtil.adjustStreamVolume(AudioManager.ADJUST_RAISE, this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            naxAudioUtil.adjustStreamVolume(AudioManager.ADJUST_LOWER, this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Toggles orientation. In portrait it locks landscape, saves the surface height and fills the
     * screen; otherwise it unlocks orientation and restores the saved height, which needs an
     * earlier landscape switch to have set height.
     */
    private void setScreenMode() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setHideBar(false);
            // 设置播放区域为全屏
            height = nax_ap.getHeight();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            nax_ap.setLayoutParams(layoutParams);
            initScreenModeShowView(true);
        } else {
            setHideColorBar(R.color.white);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Global.setAndroidNativeLightStatusBar(this, true);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            nax_ap.setLayoutParams(layoutParams);
            initScreenModeShowView(false);//竖屏
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only a switch to the background counts; moving to another screen of the app while it
        // stays in the foreground keeps audio running.
        if (!MyApp.isForeground()) {
            isPause = true;
            appStateChange(false);
        }
    }

    /**
     * Going to the background saves the speaker and microphone states, then turns both off, stops
     * recording without saving and stops playback. Returning restores them and restarts playback.
     */
    private void appStateChange(boolean open) {
        if (mSystemFuncStatus == null) {
            mSystemFuncStatus = new HashMap<>();
        }
        if (!open) {
            mSystemFuncStatus.put("speaker", ivGrid7.isSelected());
            mSystemFuncStatus.put("recordVoice", ivGrid5.isSelected());
            naxAudioUtil.setAudioSystemNormal(this);
            changeSystemRecordVoice(false);

            closeVideoRecording(false);
            naxAudioUtil.stopPlay();
        } else {
            if (mSystemFuncStatus.containsKey("speaker")) {
                changeAudioSystemSpeaker(mSystemFuncStatus.get("speaker"));
            }
            if (mSystemFuncStatus.containsKey("recordVoice")) {
                changeSystemRecordVoice(mSystemFuncStatus.get("recordVoice"));
            }
            naxAudioUtil.startPlay(deviceInfo);
            // Restoring the microphone sends 248 with level 1, so when the call was already hung
            // up (mqtt248 0) level 0 is sent afterwards to undo it.
            if (mqtt248 == 0) {
                setType(248, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("jsLog", "UDP-------------------------> onResume");
        // Runs on every resume; the audio state is restored only after a background pause and only
        // if the app is in the foreground again.
        saveState("1");
        if (isPause) {
            if (MyApp.isForeground()) {
                appStateChange(true);
            }
            isPause = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies the device of the hang-up before close; the handler is then cleared so a
        // pending reconnect cannot call begin on a destroyed screen.
        hasDeviceDormant();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        close();//关闭UDP的链接 syrerixSdkUtil。
        if (naxVideoView != null) {
            naxVideoView.close();
        }
        launcher.unregister();
    }

    //通知设备挂断
    private void hasDeviceDormant() {
        try {
            if (ConfigDevice.isLowDevice(devId.toLowerCase()) || (dataBeanConfig != null && "tcp".equals(dataBeanConfig.getServType()))) {
                MQTTTools.sendCommand217(devicePresenter, deviceDataBean.getDevicesCode());
            } else {
                if (dataBeanConfig != null) {
                    String url = "http://" + dataBeanConfig.getHost() + ":" + dataBeanConfig.getManagePort() + "/api/hangUp?dev=" + deviceDataBean.getDevicesCode() + "&token=" + dataBeanConfig.getTarPwd();
                    OkHttp3Manager.getInstance().GET(url, null, "", 1, null);
                }
            }
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG, e.getMessage());
        }
    }

    private ActivityResultLauncher launcher;

    /**
     * Fires every 1000 ms after a 1000 ms delay on the Timer thread, so it only posts messages 0
     * and 1 to the main-thread handler. While in the foreground and streaming it also passes the
     * speaker state to playSoundMode.
     */
    public void runTime() {
        timeCancel();
        timerSd = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "";
                mHandler.sendMessage(msg);
                if (MyApp.isForeground() && DevStatus == 9) {
                    naxAudioUtil.playSoundMode(ivGrid7.isSelected(), mContext);
                }
            }
        };
        timerSd.schedule(timerTask, 1000, 1000); //表示每隔1000ms执行一次
    }


    private LinearLayout ll_video_recode;
    private ImageView iv_video_recode;
    private TextView tv_video_recode;
    private int recodeTime = 0;
    private Timer timerRecode;

    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles storage (113) and record (12) results: the first denied permission shows a
        // toast, and only a storage denial goes on to the all-files settings prompt.
        if (requestCode == 113 || requestCode == 12) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.NAX_text_718));
                    if (requestCode != 12) {
                        openPermission();
                    }
                    break;
                }
            }
            //判断 权限
            if (Config.checkRecord(UdpDeviceActivity.this) && requestCode == 12) {
                if (naxAudioUtil != null && mContext != null) {
                    naxAudioUtil.createRecorder(mContext);
                }
            }
        }
    }

    /**
     * Ticks once per second from a clean count of 0, since recodeCancel resets it before the new
     * timer starts.
     */
    public void runRecodeTime() {
        recodeCancel();
        timerRecode = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
        };
        timerRecode.schedule(timerTask, 1000, 1000); //表示每隔1000ms执行一次
    }


    /**
     * Also resets the counter and the label to the zero time, so the next recording starts from 0.
     */
    public void recodeCancel() {
        if (timerRecode != null) {
            timerRecode.cancel();
            timerRecode = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(2);
        }
        recodeTime = 0;
        tv_video_recode.setText(Config.getStartTime(0));
    }

    //关闭录像
    private void closeVideoRecording(boolean isSave) {
        iv_ic_video.setSelected(false);
        naxVideoView.closeRecordHandle(isSave);
        ll_video_recode.setVisibility(View.GONE);
        recodeCancel();
    }

    private ImageView ivBitmapZoom;
    private Timer zoomBitmapTimer;
    private boolean isZoomed;

    /**
     * Shows the new screenshot at full size, shrinks it to 30% over 500 ms, and hides it 1500 ms
     * later; a running hide timer is cancelled first so a quick second shot is not cut short.
     */
    private void zoomBitmapXY(File originalBitmap) {
        stopZoomBitmapTimer();
        if (originalBitmap != null) {
            Glide.with(this).load(originalBitmap).into(ivBitmapZoom);
            ivBitmapZoom.setScaleX(1.0f);
            ivBitmapZoom.setScaleY(1.0f);
            ivBitmapZoom.setVisibility(View.VISIBLE);

            PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", 0.3f);
            PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", 0.3f);

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(ivBitmapZoom, pvhx, pvhy);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            isZoomed = !isZoomed;
            startZoomBitmapTimer();
        }
    }

    /**
     * The round cover comes from the video view's current frame; nothing changes if it returns
     * null.
     */
    private void changeToVoiceCover() {
        Bitmap bitmap = naxVideoView.changeToVoiceCover();
        if (bitmap != null) {
            //设置半径为 圆
            Glide.with(this).load(bitmap).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_device_audio);
        }
    }

    /**
     * The task runs on the Timer thread, so hideZoomBitmap posts the view changes to the UI
     * thread.
     */
    private void startZoomBitmapTimer() {
        zoomBitmapTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                hideZoomBitmap();
                stopZoomBitmapTimer();
            }
        };
        zoomBitmapTimer.schedule(timerTask, 1500);
    }

    private void stopZoomBitmapTimer() {
        try {
            if (zoomBitmapTimer != null) {
                zoomBitmapTimer.cancel();
                zoomBitmapTimer = null;
            }
        } catch (Exception e) {
            //
        }
    }

    private void hideZoomBitmap() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivBitmapZoom.setScaleX(1.0f);
                ivBitmapZoom.setScaleY(1.0f);
                ivBitmapZoom.setVisibility(View.GONE);
            }
        });
    }


    public void getDevTime() {
        String deviceClientId = devId.toLowerCase();
        devicePresenter.getDevTime(Config.getToken(), deviceClientId);
    }

    public void setDevTime() {
        String deviceClientId = devId.toLowerCase();
        devicePresenter.setDevTime(Config.getToken(), deviceClientId);
    }

    public void answerRecord() {
        String deviceClientId = devId.toLowerCase();
        devicePresenter.alertRecordAnswerRecord(Config.getToken(), deviceClientId);
    }

    //按打开方式布局视频区域：0 监控，1 来电等待接听
    public void setDeviceEnterType(int type) {
        try {
            if (deviceInfo.get("video_send_width") != null && deviceInfo.get("video_send_height") != null) {
                videoHeightRatio = (double) (int) deviceInfo.get("video_send_height") / (int) deviceInfo.get("video_send_width");
            }
            screenWidth = Config.getScreenWidth(this);//获取屏幕尺寸
            if (type == 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth * videoHeightRatio));
                // For device types accepted by isPotDeviceUdp the height is the width divided by
                // the ratio; for example 1080 / 0.5625 gives 1920. These screens also use the
                // floating back button and name.
                if (ConfigDevice.isPotDeviceUdp(deviceDataBean.getDevicesType())) {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth / videoHeightRatio));
                    rl_manage_tittle.setVisibility(View.GONE);
                    iv_device_back_1.setVisibility(View.VISIBLE);
                    tv_device_name_1.setVisibility(View.VISIBLE);
                } else {
                    rl_manage_tittle.setVisibility(View.VISIBLE);
                    iv_device_back_1.setVisibility(View.GONE);
                    tv_device_name_1.setVisibility(View.GONE);
                }
                nax_ap.setLayoutParams(layoutParams);
                nax_ap.setClipToOutline(false);

                rl_nax_ap.setClipToOutline(false);

                if (udpType == 1) {
                    cs_device.stop();
                }
                cs_device.setVisibility(View.GONE);
                tv_device_type.setVisibility(View.GONE);
                tvGrid2.setText(getString(R.string.NAX_text_435));
            } else if (type == 1) {

                // The call screen asks for record permission up front, with request code 12, so
                // answering later does not stall.
                if (!Config.checkRecord(this)) {
                    showPermissionDialogTip(25, 12, null);
                }

                //接通界面，1、圆图，2、视屏只会取一半显示
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (screenWidth * (0.5)), (int) (screenWidth * (0.5)));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_nax_ap.setLayoutParams(layoutParams);

                //不绘制超出视图外的内容
                rl_nax_ap.setOutlineProvider(new RotateCircleView());
                rl_nax_ap.setClipToOutline(true);
                rl_nax_ap.setVisibility(View.VISIBLE);
                rl_nax_ap.setClipChildren(true);
                //视频填充满屏幕
                RelativeLayout.LayoutParams RelativeLayoutParams1 = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * videoHeightRatio));
                RelativeLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                //标准填充
                RelativeLayoutParams1.leftMargin = -(screenWidth / 4);
                RelativeLayoutParams1.rightMargin = -(screenWidth / 4);
                RelativeLayoutParams1.topMargin = (int) -(screenWidth * videoHeightRatio / 4);
                RelativeLayoutParams1.bottomMargin = (int) -(screenWidth * videoHeightRatio / 4);

                nax_ap.setLayoutParams(RelativeLayoutParams1);

                RelativeLayout.LayoutParams errLayoutParams = new RelativeLayout.LayoutParams((int) (screenWidth * (0.5)), ViewGroup.LayoutParams.WRAP_CONTENT
                );
                errLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ll_play_error.setLayoutParams(errLayoutParams);


                iv_device_back_1.setVisibility(View.GONE);
                tv_device_name_1.setVisibility(View.GONE);

                tv_device_type.setVisibility(View.VISIBLE);
                rl_manage_tittle.setVisibility(View.VISIBLE);

                llGrid2.setVisibility(View.VISIBLE);
                // The answer icon is dimmed until the stream is live; initShowLoad(9) clears the
                // filter.
                ivGrid2.setColorFilter(Color.argb(126, 0, 0, 0));
                cs_device.setVisibility(View.VISIBLE);
                cs_device.start();
                tvGrid2.setText(getString(R.string.NAX_text_454));
                ivGrid1.setImageResource(R.mipmap.feeding_uncall);
                tvGrid1.setText(getString(R.string.NAX_text_452));

                // The call reason text is chosen by which of three fixed phrases the delete-flag
                // field contains, with a general message as the fallback.
                if (deviceDataBean.getDeleteFlag().contains("有人在门前按铃")) {
                    tv_device_type.setText(getString(R.string.NAX_text_453));
                } else if (deviceDataBean.getDeleteFlag().contains("有人在门前逗留")) {
                    tv_device_type.setText(getString(R.string.NAX_text_458));
                } else if (deviceDataBean.getDeleteFlag().contains("有人呼叫")) {
                    tv_device_type.setText(getString(R.string.NAX_text_509));
                } else {
                    tv_device_type.setText(getString(R.string.NAX_text_459));
                }
                // With a stored device image, the circle shows that image in place of the video
                // until the stream starts and initShowLoad(9) swaps them back.
                String iconS = SharedPreUtil.getString(this, "DevicesImg", "");
                if (!TextUtils.isEmpty(iconS)) {
                    nax_ap.setVisibility(View.INVISIBLE);
                    Glide.with(this).load(Config.IMAGE_URL + iconS).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_call_waiting_answer);
                    iv_call_waiting_answer.setVisibility(View.VISIBLE);//播放图显示，隐藏播放
                }
            }
        } catch (Exception e) {
            Log.i(Config.X_SMART_HOME_TAG, e.getMessage());
        }
    }

    @Override
    public void onNaxFileFailure(Object err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only String errors are shown, with the fixed screenshot failure text mapped
                    // to a localized message; any other type throws inside the try and is ignored.
                    String s = (String) err;
                    if (!TextUtils.isEmpty(s)) {
                        if (s.equals("Screenshot failed")) {
                            ToastUtil.show(mContext, getString(R.string.view_video_shot_f));
                        } else {
                            ToastUtil.show(mContext, s);
                        }
                    }
                } catch (Exception e) {
                    //
                }
            }
        });
    }

    @Override
    public void onNaxFileSuccess(Object file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(mContext, getString(R.string.NAX_text_720));
                // A file result from a screenshot or recording is previewed with the zoom-out
                // animation.
                if (file != null) {
                    zoomBitmapXY((File) file);
                }
            }
        });
    }

    /**
     * Uses a what value distinct from 0, 1, 2 and 160, so removeMessages here cannot drop the
     * timer or reconnect messages.
     */
    private final int PLAY_STATE_HANDLE_MSG = 0xFF01;

    /**
     * Shows a short status hint for 1500 ms; removing the pending hide first means rapid toggles
     * restart the full 1.5-second window. Device types accepted by isPotDeviceUdp never show it.
     */
    private void changeDevicePlayState(String state) {
        if (ConfigDevice.isPotDeviceUdp(deviceDataBean.getDevicesType())) {
            return;
        }
        mHandler.removeMessages(PLAY_STATE_HANDLE_MSG);
        tv_device_play_state.setText(state);
        tv_device_play_state.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(PLAY_STATE_HANDLE_MSG, 1500);
    }
}
