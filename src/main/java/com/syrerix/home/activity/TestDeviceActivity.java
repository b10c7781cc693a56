/*
 * Runs a device test screen. initListener creates the presenter, and initData parses the device
 * from the "data" extra and starts a request chain whose 113 reply fills dataBeanConfig. The
 * buttons then open, switch and tear down the decoder and the device connection. A second path
 * lets DeviceApThreadHandler receive UDP datagrams on a background looper and hand each buffer to
 * mediaView on the UI thread. The main thread and that loop share socket and threadHandler, and
 * close() clears both so the loop stops reposting.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceLiveBean;
import com.syrerix.home.bean.DeviceWatchingBean;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.sdk.NaxMediaView;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.sdk.RtspVideoView2;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Test screen that drives one device through SyrerixSdkUtil and NaxMediaView. It can also feed
 * NaxMediaView from UDP datagrams received on port 25544 by a handler-thread loop.
 */
public class TestDeviceActivity extends BaseActivity {
    private HandlerThread handlerThread;
    private DatagramSocket socket;
    private static final int BUF_SIZE = 2048;
    private static final int UDP_PORT = 25544;
    private static final String THREAD_DEVICE_AP = "DeviceApThread";
    private NaxMediaView mediaView;
    private String devId = "";
    private String devName = "";
    private String devModel = "";
    private String battery = "";
    private String uid;
    private String token;
    private DevicePresenter devicePresenter;

    private DeviceListBean.DeviceDataBean deviceDataBean;
    private DeviceLiveBean.DeviceDataBean dataBeanConfig;
    Map<String, Object> deviceInfo;
    SyrerixSdkUtil syrerixSdkUtil;
    /**
     * Bound to the main looper, so delayed posts run on the UI thread. Both bt_send and onDestroy
     * clear every pending post here, which cancels an event that has not fired yet.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True between the bt_unbind and bt_send branches. onDestroy tears the device down only while
     * it is set, so both branches must keep it in step.
     */
    private boolean deviceOpened;

    private DeviceApThreadHandler threadHandler;
    private RtspVideoView2 nax_ap;
    private Button bt_start,bt_end,bt_unbind,bt_send;

    /**
     * 释放UDP接收线程和套接字
     */
    private void close() {

        // Nulling threadHandler is what ends the receive loop, because the handler's finally block
        // reposts only while this field is non-null.
        if (threadHandler != null) {
            threadHandler.removeMessages(0);
            threadHandler.removeCallbacksAndMessages(null);
            threadHandler = null;
        }

        // 停止接收线程
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }

        // threadHandler is cleared above first. When closing the socket makes a blocked receive()
        // throw a SocketException, that pass logs it, finds threadHandler null and does not
        // repost.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int tag) {
        int id = v.getId();
        if (id == R.id.bt_end) {
            // Stops playback and shuts the UDP path, but leaves the device connection and decoder
            // open; only the bt_send branch closes those.
            mediaView.stop();
            close();
        } else if (id == R.id.bt_start) {
            mediaView.setDeviceMessageCallback(devId);
            mediaView.reset();
        } else if (id == R.id.bt_unbind) {
            // dataBeanConfig stays null until a 113 reply with code 200 arrives, so a click before
            // then does nothing.
            if (dataBeanConfig == null) {
                return;
            }
            int reg = syrerixSdkUtil.registerDevice(false,uid,dataBeanConfig.getPwd(), devId,dataBeanConfig.getTarPwd(),dataBeanConfig.getDomain(),deviceInfo);
            // A non-zero result only skips this log line; the decoder and connection below are
            // opened either way.
            if(reg == 0) {
                LogUtil.i("TAG", "------------  成功");
            }
            mediaView.openVideoDecoder(0,devId,deviceInfo);
            syrerixSdkUtil.openConnection(devId,dataBeanConfig.getHost(),dataBeanConfig.getTcpPort(), 0, 0.0F);
            // Set before the delayed event, so onDestroy still releases the connection if the
            // screen closes during the 3 second wait.
            deviceOpened = true;
            // Posts after a 3 second delay on the main looper without blocking it. With ThreadMode.MAIN and
            // a main-thread poster, EventBus calls EventBus() directly, so setLiveStreamMode
            // runs right after the pause.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AnyEventType<>("event_device_select",11,"reportBean"));
                }
            }, 3000);
        } else if (id == R.id.bt_send) {
            // Drops a pending event_device_select post first, so setLiveStreamMode cannot run
            // after the connection is closed.
            mainHandler.removeCallbacksAndMessages(null);
            syrerixSdkUtil.unregisterDevice(devId);
            mediaView.closeVideoDecoder();
            syrerixSdkUtil.closeConnection(devId);
            SyrerixRtcEngine.instance().clearCache(devId);
            deviceOpened = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any delayed event in every case. The bt_send teardown repeats only when
        // deviceOpened is set, so a screen that never connected skips it.
        mainHandler.removeCallbacksAndMessages(null);
        if (deviceOpened) {
            syrerixSdkUtil.unregisterDevice(devId);
            mediaView.closeVideoDecoder();
            syrerixSdkUtil.closeConnection(devId);
            SyrerixRtcEngine.instance().clearCache(devId);
            deviceOpened = false;
        }

        close();
    }

    @Override
    public void onHttpError(int requestType, String msg, Object data) {
        super.onHttpError(requestType, msg, data);

    }

    @Override
    public void onHttpSuccess(int requestType, Message message) {
        super.onHttpSuccess(requestType, message);
        // Code 200 on request 106 triggers getA9VideoConf, whose 113 reply is handled in the
        // branch below; any other result shows a toast.
        if (requestType == 106) {//验证密码
            DeviceWatchingBean watchingBean = (DeviceWatchingBean) message.obj;
            if (watchingBean != null && watchingBean.getCode() == 200) {
                devicePresenter.getA9VideoConf(token, devId);
            } else {
                Toast.makeText(this, "密码校验失败", Toast.LENGTH_SHORT).show();
            }
        } else if (requestType == 113) {//获取live 用于构造参数
            DeviceLiveBean liveBean = (DeviceLiveBean) message.obj;
            if (liveBean != null && liveBean.getCode() == 200) {
                // Only a 200 reply replaces dataBeanConfig. A failed or null 113 reply keeps the
                // earlier value, which is null on first load.
                dataBeanConfig = liveBean.getData();
            }
        }
    }

    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    @Override
    public void initView() {
        nax_ap = findView(R.id.nax_ap);
        bt_start = findView(R.id.bt_start);
        bt_end = findView(R.id.bt_end);
        bt_unbind = findView(R.id.bt_unbind);
        bt_send = findView(R.id.bt_send);
        bt_start.setOnClickListener(this);
        bt_end.setOnClickListener(this);
        bt_unbind.setOnClickListener(this);
        bt_send.setOnClickListener(this);

    }

    /**
     * Acts only on event_device_select, and only when the event carries a non-null object; it then
     * sets the live stream mode of devId to 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void EventBus(AnyEventType anyEventType) {
        if (anyEventType.getObj() == null)
            return;
        switch (anyEventType.getCmd()) {
            case "event_device_select":
                syrerixSdkUtil.setLiveStreamMode(devId,3);
                break;
        }


    }

    @Override
    public void initData() {
        // mediaView wraps nax_ap, so initView must already have assigned it.
        mediaView =  new NaxMediaView(this,nax_ap);
        String filePath = Environment.getExternalStorageDirectory().getPath();
        String dataStr = getIntent().getStringExtra("data");
        deviceDataBean = GsonUtil.get().fromJson(dataStr, DeviceListBean.DeviceDataBean.class);
        uid = SharedPreUtil.getString("userid", "");
        token=SharedPreUtil.getString("tocket", "");
        devId = deviceDataBean.getId();
        devName = deviceDataBean.getDevicesName();
        devModel = deviceDataBean.getDevicesCode();
        battery = deviceDataBean.getBattery() + "";
        LogUtil.i("TAG", "------------" + devId + devName + devModel + battery);
        // devicePresenter is assigned only in initListener, which therefore has to run before this
        // method.
        devicePresenter.apiServerWatching(token, "", devId);
        deviceInfo = ConfigDevice.getDeviceConfig(devId);
        syrerixSdkUtil = new SyrerixSdkUtil();
        SyrerixRtcEngine.instance().initialize(getApplication());
    }

    @Override
    public void initListener() {
        devicePresenter = new DevicePresenter(this);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_tcp_device;
    }

    /**
     * Each message receives exactly one datagram and then queues the next message. The loop keeps
     * running on its looper until close() clears threadHandler.
     */
    @SuppressLint("HandlerLeak")
    private class DeviceApThreadHandler extends Handler {
        public DeviceApThreadHandler(Looper looper) {
            super(looper);
        }

        // 接收一个UDP包交给播放器，然后再次投递消息以继续接收
        @Override
        public void handleMessage(Message msg) {
            try {
                if (socket == null) {
                    // Bound lazily to port 25544 on the first pass and reused after that. If
                    // binding fails, the IOException branch runs and the next pass tries again.
                    socket = new DatagramSocket(UDP_PORT);
                }
                // A fresh buffer each pass is needed because the UI runnable reads it later, and a
                // shared one could be overwritten by the next receive first. Datagrams longer than
                // 2048 bytes are cut to that size.
                byte[] data = new byte[BUF_SIZE];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                socket.receive(packet);
                String udpMsg = new String(data, 0, packet.getLength());
                LogUtil.i("TAG", "收到设备UDP广播包:" + data.length);

                TestDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole 2048-byte buffer is handed over; bytes past packet.getLength()
                        // stay zero.
                        mediaView.reset(data);

                    }
                });


            } catch (IOException e) {

                LogUtil.w("TAG", e.getLocalizedMessage());
            } finally {
                // Reached after success and after IOException alike, so an error does not stop the
                // loop; only a null threadHandler does.
                @SuppressLint("HandlerLeak") Message msgFromClient = Message.obtain();
                msgFromClient.what = 0;
                if (TestDeviceActivity.this.threadHandler != null)
                    TestDeviceActivity.this.threadHandler.sendMessage(msgFromClient);
            }
        }
    }
}
