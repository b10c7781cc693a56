/*
 * Connects to one device and plays it through NaxVideoView on a GLSurfaceView, with audio from the
 * NaxPlayer singleton. initListener creates the presenter, and initData parses the device from the
 * "data" extra, builds the video view and requests the watching check. A 200 reply to that check
 * leads to the 113 request that fills dataBeanConfig. bt_start then registers and connects, and
 * three seconds later selectDeviceTask posts the event whose handler switches the stream mode and
 * starts audio. bt_end undoes the connection, while bt_unbind and bt_send call the server and are
 * answered in onHttpSuccess.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceLiveBean;
import com.syrerix.home.bean.DeviceWatchingBean;
import com.syrerix.home.common.config.ConfigDevice;
import com.syrerix.home.common.sdk.NaxVideoView;
import com.syrerix.home.common.sdk.SyrerixSdkUtil;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.presenter.DevicePresenter;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UdpDeviceActivity2 extends BaseActivity {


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
    NaxVideoView naxVideoView;

    private GLSurfaceView nax_ap;
    private Button bt_start,bt_end,bt_unbind,bt_send;

    private short fileSeq;
    private boolean isApMode = true;

    /**
     * Kept as one field so that removeCallbacks in bt_end and onDestroy can cancel the exact
     * instance bt_start posted; a new lambda for each post could not be matched.
     */
    private final Runnable selectDeviceTask = () ->
            EventBus.getDefault().post(new AnyEventType<>("event_device_select",11,"reportBean"));

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void EventBus(AnyEventType anyEventType) {
        // Events with a null object are ignored before the command is read.
        if (anyEventType.getObj() == null)
            return;
        switch (anyEventType.getCmd()) {
            case "event_device_select":
                // Playback is stopped before the stream mode and audio graph change, and it starts
                // again only after openAudioGraph.
                NaxPlayer.getInstance().stopPlay();
                syrerixSdkUtil.setLiveStreamMode(devId,3);
                naxVideoView.setCover(devId,"");
                // parseObject turns these keys into a NaxAudioParams by matching names. Playback
                // is set to 8000 Hz, 16 bits, one channel and 800 frames, and recording is
                // disabled with zero settings. The "devId" key is a fixed string that does not
                // follow the devId field; openAudioGraph takes devId as its own argument.
                JSONObject audioParams = new JSONObject();
                audioParams.put("devId", "080c04006E01");
                audioParams.put("audioRecordBits", 0);
                audioParams.put("audioRecordEnable", false);
                audioParams.put("audioPlayFrames", 800);
                audioParams.put("audioPlayEnable", true);
                audioParams.put("audioPlayType", 1002);
                audioParams.put("audioRecordChannel", 0);
                audioParams.put("audioPlaySampleRate", 8000);
                audioParams.put("audioRecordSampleRate", 0);
                audioParams.put("audioRecordType", 0);
                audioParams.put("audioPlayBits", 16);
                audioParams.put("audioRecordFrames", 0);
                audioParams.put("audioPlayChannel", 1);
                NaxPlayer.NaxAudioParams audioParams1 = JSON.parseObject(audioParams.toJSONString(), NaxPlayer.NaxAudioParams.class);
                NaxPlayer.getInstance().openAudioGraph(getContext(), devId,audioParams1);
                NaxPlayer.getInstance().startPlay();


                break;
        }


    }

    @Override
    public void initData() {
        // initView must run first, because the video view built below wraps nax_ap. initListener
        // must also run first, because devicePresenter is used here.
        String dataStr = getIntent().getStringExtra("data");
        deviceDataBean = GsonUtil.get().fromJson(dataStr, DeviceListBean.DeviceDataBean.class);
        uid = SharedPreUtil.getString("userid", "");
        token=SharedPreUtil.getString("tocket", "");
        devId = deviceDataBean.getId();
        devName = deviceDataBean.getDevicesName();
        devModel = deviceDataBean.getDevicesCode();
        battery = deviceDataBean.getBattery() + "";
        LogUtil.i("TAG", "------------" + devId + devName + devModel + battery);
        devicePresenter.apiServerWatching(token, "", devId);
        deviceInfo = ConfigDevice.getDeviceConfig(devId);
        naxVideoView = new NaxVideoView(this,devId, devModel,0,0,deviceInfo,nax_ap);
        syrerixSdkUtil = new SyrerixSdkUtil();
        SyrerixRtcEngine.instance().initialize(getApplication());
    }

    @Override
    public void initListener() {
        devicePresenter = new DevicePresenter(this);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_udp_device;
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


    @SuppressLint({"NonConstantResourceId", "WrongConstant"})
    @Override
    public void onClick(View v, int tag) {
        int id = v.getId();
        if (id == R.id.bt_start) {
            // dataBeanConfig is set only by a 200 reply to request 113, so clicks before then are
            // ignored.
            if (dataBeanConfig == null) {
                return;
            }
            int reg = syrerixSdkUtil.registerDevice(false,uid,dataBeanConfig.getPwd(), devId,dataBeanConfig.getTarPwd(),dataBeanConfig.getDomain(),deviceInfo);
            // A non-zero result is simply not logged; the steps below run either way.
            if(reg == 0) {
                LogUtil.i("TAG", "------------  成功");
            }
            // Order is: register, open the decoder, bind the display, connect, then post the
            // event after 3 seconds. EventBus runs the MAIN handler synchronously for a
            // main-thread poster.
            naxVideoView.openVideoDecoder(0);
            naxVideoView.setDisplay(devId);
            syrerixSdkUtil.openConnection(devId,dataBeanConfig.getHost(),dataBeanConfig.getTcpPort(), 0, 0.0F);
            nax_ap.postDelayed(selectDeviceTask, 3000);
        } else if (id == R.id.bt_end) {
            // Cancels the pending select event first, so setLiveStreamMode and openAudioGraph
            // cannot run after teardown. The audio graph is closed before playback stops.
            nax_ap.removeCallbacks(selectDeviceTask);
            syrerixSdkUtil.unregisterDevice(devId);
            naxVideoView.closeVideoDecoder();
            syrerixSdkUtil.closeConnection(devId);
            NaxPlayer.getInstance().closeAudioGraph();
            NaxPlayer.getInstance().stopPlay();
            SyrerixRtcEngine.instance().clearCache(devId);
        } else if (id == R.id.bt_unbind) {
            // A 102 reply with code 200 ends this screen with RESULT_OK.
            devicePresenter.unbindDevices(token, devId);

        }else if (id == R.id.bt_send) {
            // Sends a fixed device id string, not devId; the 150 reply only shows a toast.
            devicePresenter.shareDevices(token, "080c04006E0105a1d");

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
        // naxVideoView is assigned only in initData, so this guard skips teardown if that never
        // ran. Otherwise the device is unregistered and disconnected whether or not bt_start was
        // pressed, and audio shuts down before the video view is closed.
        if (naxVideoView != null) {
            nax_ap.removeCallbacks(selectDeviceTask);
            syrerixSdkUtil.unregisterDevice(devId);
            syrerixSdkUtil.closeConnection(devId);
            NaxPlayer.getInstance().closeAudioGraph();
            NaxPlayer.getInstance().stopPlay();
            naxVideoView.close();
        }
    }

    @Override
    public void onHttpError(int requestType, String msg, Object data) {
        super.onHttpError(requestType, msg, data);

    }

    @Override
    public void onHttpSuccess(int requestType, Message message) {
        super.onHttpSuccess(requestType, message);
        if (requestType == 106) {//验证密码
            DeviceWatchingBean watchingBean = (DeviceWatchingBean) message.obj;
            // Code 200 on the watching check triggers getA9VideoConf, which is answered as request
            // 113 below; any other result shows a toast.
            if (watchingBean != null && watchingBean.getCode() == 200) {
                devicePresenter.getA9VideoConf(token, devId);
            } else {
                Toast.makeText(this, "密码校验失败", Toast.LENGTH_SHORT).show();
            }
        } else if (requestType == 113) {//获取live 用于构造参数
            DeviceLiveBean liveBean = (DeviceLiveBean) message.obj;
            if (liveBean != null && liveBean.getCode() == 200) {
                // A failed 113 reply leaves dataBeanConfig unchanged, null on first load, which
                // keeps bt_start inert.
                dataBeanConfig = liveBean.getData();
            }
        }else if (requestType==102){//解绑
            CommonBean baseBean = (CommonBean) message.obj;
            if (baseBean != null && baseBean.getCode() == 200) {
                // RESULT_OK reports to the caller that the device was unbound, before this screen
                // finishes.
                setResult(RESULT_OK,new Intent());
                finish();
            }
        }else if (requestType==150){
            CommonBean baseBean = (CommonBean) message.obj;
            if (baseBean != null && baseBean.getCode() == 200) {
                Toast.makeText(this, "请求成功", Toast.LENGTH_SHORT).show();
                String str = GsonUtil.get().toJson(baseBean.getData());
            }

        }
    }


}
