/*
 * Shows and edits a device's call-voice settings: a master switch, a volume bar, a list of voices
 * with play and select actions, and links to a voice-making screen and a night-mode screen. The
 * voice list is rebuilt from a server setting that arrives as HTTP result 120. Device state is
 * requested with MQTT commands 256 and 257 and comes back through EventBus as
 * event_mqttUpdateDevInfo; wsMap stores it and upWsData draws it. Every change the user makes is
 * sent back as one command 256 built by sendMQTTParams, and the progress dialog opened on
 * acceptance is closed by the next matching device report or a timeout event.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.adapter.CallVoiceAdapter;
import com.syrerix.home.base.OkHttp3Manager;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CallVoiceBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceSettingDataBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.pcm.PcmPlayerUtils;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.presenter.DevicePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 呼叫语音设置
 */
public class CallVoiceActivity extends BaseActivity {
    /**
     * Read from the "device" intent extra; its device code addresses every MQTT command and
     * request and filters incoming device reports.
     */
    private DeviceListBean.DeviceDataBean deviceBean;
    private LinearLayout llBack;
    private LinearLayout llCallVoiceNightMode;
    private LinearLayout llCallVoiceManager; // 所有高级设置
    private TextView tvNightModeEnable; // 夜间模式提示
    private MySwitch mySwitch;
    private TextView tvCallVoiceMade; //呼叫语音制作
    private SeekBar seekBar;
    private RecyclerView recyclerView;
    private CallVoiceAdapter callVoiceAdapter;
    /**
     * Id of the built-in voice that upCallVoice puts at index 0 of the list; sendMQTTParams also
     * falls back to it when the list is empty.
     */
    private final String defUrl = "3834cf81696d201672d112a5ee85f18b"; //默认语音
    /**
     * Last device state reported over MQTT: url, volume and enable1 from code 256, time and
     * enable2 from code 257; the two enables get separate keys because both reports carry them as
     * "enable".
     */
    private final Map<String, Object> wsMap = new HashMap<>(); // websocket

    private final List<CallVoiceBean> callVoiceBeans = new ArrayList<>();
    /**
     * Keyed by voice id, so a voice is downloaded once and then replayed from its file;
     * upCallVoice clears it whenever the list is rebuilt.
     */
    private final Map<String, File> voiceMap = new HashMap<>(); // 缓存已下载语音文件
    private PcmPlayerUtils pcmPlayerUtils;
    /**
     * Error 114 triggers getFeedAudioConfig again while the count is 0, 1 or 2, so at most three
     * retries; at 3 the count is reset with no retry, and a 114 success also resets it.
     */
    private int requestFailCount = 0; // 接口请求错误计数器
    private boolean isForResult = false;
    private ActivityResultLauncher launcher;
    private DevicePresenter devicePresenter;
    /**
     * Id of the server setting record, filled in by upCallVoice and passed to the voice-making
     * screen as "id".
     */
    private String settingId = "";

    @Override
    public int getLayoutRes() {
        return R.layout.activity_call_voice;
    }

    private int windowFocusChangedCount = 0;// 此参数用于观察页面是否第一次显示

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The counter only goes from 0 to 1, so the three loads run on the first focus gain and
        // never on later ones; reloads after a child screen come from the launcher callback
        // instead.
        if (windowFocusChangedCount == 0) {
            windowFocusChangedCount++;
            getSettingByUser();
            getFeedAudioConfig();
            getFeedDNDConfig();
        }
    }

    @Override
    public void onHttpError(int code, String msg, Object result) {
        super.onHttpError(code, msg, result);
        hideLoading();
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
        if (code == 114) {
            if (requestFailCount < 3) {
                requestFailCount++;
                getFeedAudioConfig();
            } else {
                requestFailCount = 0;
            }
        }
    }

    @Override
    public void onHttpSuccess(int code, Message message) {
        super.onHttpSuccess(code, message);
        hideLoading();
        switch (code) {
            case 114:
                // While isForResult is false, an accepted command opens a progress dialog that
                // stays up until EventBus gets this device's report or a loading timeout.
                if (!isForResult) {
                    if (!isProgressDialogShowing()) {
                        showProgressDialog(getString(R.string.view_video_ap_45));
                    }
                } else {
                    isForResult = false;
                }
                requestFailCount = 0;
                break;
            case 120:
                // The setting fetched by getSettingByUser comes back here and rebuilds the voice
                // list.
                DeviceSettingDataBean settingDataBean = (DeviceSettingDataBean) message.obj;
                upCallVoice(settingDataBean);
                break;
        }
    }

    @Override
    public void EventBus(AnyEventType event) {
        super.EventBus(event);

        // Events without an object are dropped here; the timeout event carries "" and passes.
        if (event.getObj() == null) return;
        switch (event.getCmd()) {
            case "event_loading_timeout":// 超时
                dismissProgressDialog();

                // Only a timeout with msg_id 15000 shows the sync-failure dialog; other timeouts
                // just close the progress dialog.
                if (event.msg_id == 15000)
                    showTipsMqttSyncFailDialog("");
                break;
            case "event_mqttUpdateDevInfo":// 设备信息更新
                WebSocketBean socketBean = (WebSocketBean) event.getObj();
                // Reports for other devices return before the dialog is dismissed, so they cannot
                // close a dialog that is waiting on this device.
                if (!socketBean.getDevicesCode().equals(deviceBean.getDevicesCode()))
                    return;

                dismissProgressDialog();
                if (socketBean.getCode() == 256) {
                    wsMap.put("url", socketBean.getUrl());
                    wsMap.put("volume", socketBean.getVolume());
                    wsMap.put("enable1", socketBean.getEnable());
                    upWsData(256);
                }
                if (socketBean.getCode() == 257) {
                    wsMap.put("time", socketBean.getTime());
                    wsMap.put("enable2", socketBean.getEnable());
                    upWsData(257);
                }
                break;
        }
    }

    private void getFeedAudioConfig() {
        // Loading is shown only for the 256 query; the 257 query in getFeedDNDConfig runs without
        // it.
        showLoading();
        sendMQTT(256);
    }

    private void getFeedDNDConfig() {
        sendMQTT(257);
    }

    /**
     * 获取设置：呼唤语音
     */
    private void getSettingByUser() {
        // The result comes back asynchronously as code 120 in onHttpSuccess.
        devicePresenter.getSettingByUser("", deviceBean.getDevicesCode(), "呼唤语音");
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        llBack = findViewById(R.id.ll_back);

        TextView title = findViewById(R.id.tv_title);
        tvNightModeEnable = findViewById(R.id.tvNightModeEnable);
        title.setText(getString(R.string.NAX_text_408));

        mySwitch = findViewById(R.id.mySwitch);
        seekBar = findViewById(R.id.seekBar);
        recyclerView = findViewById(R.id.recyclerView);

        tvCallVoiceMade = findViewById(R.id.tvCallVoiceMade);
        llCallVoiceNightMode = findViewById(R.id.llCallVoiceNightMode);
        llCallVoiceManager = findViewById(R.id.llCallVoiceManager);
        setSeekBarFilterColor();
    }

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        mySwitch.setOnClickListener(this);
        tvCallVoiceMade.setOnClickListener(this);
        llCallVoiceNightMode.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("onProgressChanged", progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i("onProgressChanged", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is sent when the user lets go, so one drag sends one
                // command instead of one per progress step.
                int volume = seekBar.getProgress();
                sendMQTTParams("volume", volume);
                Log.i("onProgressChanged", "onStopTrackingTouch");
            }
        });
        // Both child screens share this launcher; a RESULT_OK from either reloads the setting and
        // both device states, the same three calls as the first focus gain.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                getSettingByUser();
                getFeedAudioConfig();
                getFeedDNDConfig();
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void initData() {
        buildDialog();

        devicePresenter = new DevicePresenter(this);
        // The player's completion callback passes the finished item's position, which is used as
        // an index into callVoiceBeans to clear its play flag on the UI thread.
        pcmPlayerUtils = new PcmPlayerUtils((v, position) -> runOnUiThread(() -> {
            CallVoiceBean bean = callVoiceBeans.get((int) position);
            bean.setPlay(false);
            callVoiceAdapter.notifyDataSetChanged();
        }));

        deviceBean = (DeviceListBean.DeviceDataBean) getIntent().getSerializableExtra("device");
        callVoiceAdapter = new CallVoiceAdapter(callVoiceBeans, mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(callVoiceAdapter);
        // The adapter reports the clicked view and the item position: the play icon plays or
        // stops, the name opens the editor for that entry (entry 0, the default voice, is not
        // editable), and any other view selects the voice.
        callVoiceAdapter.setNaxViewListener((v, obj) -> {
            int position = (int) obj;
            if (v.getId() == R.id.ivPlayer) {
                loadVoice(position);
            } else if (v.getId() == R.id.tvCallVoiceName) {
                if (position == 0) return;
                goToCallVoiceMade(position);
            } else {
                selectedVoice(position);
            }
        });
    }

    @SuppressLint({"NotifyDataSetChanged", "NonConstantResourceId"})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.mySwitch: // 总开关
                // The switch is flipped here by hand, then its new state is sent as enable 1 or 0.
                mySwitch.toggle();
                sendMQTTParams("enable", mySwitch.isChecked() ? 1 : 0);
                break;
            case R.id.tvCallVoiceMade:
                // Position -1 is passed when no existing entry is being edited.
                goToCallVoiceMade(-1);
                break;
            case R.id.llCallVoiceNightMode:
                goToCallVoiceNightMode();
                break;
        }
    }

    @Override
    public void onClick(View view, int position) {
    }

    /**
     * 跳到制作语音
     */
    private void goToCallVoiceMade(int position) {
        // Playback stops before leaving; the editor gets the item position, device, setting id and
        // each list entry serialized to JSON with Gson.
        if (pcmPlayerUtils != null)
            pcmPlayerUtils.stopPlaying();

        Intent intent = new Intent(mContext, CallVoiceMadeActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("device", deviceBean);
        intent.putExtra("id", settingId);
        ArrayList<String> list = new ArrayList<>();
        for (CallVoiceBean bean : callVoiceBeans)
            list.add(GsonUtil.get().toJson(bean));

        intent.putStringArrayListExtra("list", list);
        launcher.launch(intent);
    }

    /**
     * 夜间模式设置
     */
    private void goToCallVoiceNightMode() {
        if (pcmPlayerUtils != null)
            pcmPlayerUtils.stopPlaying();

        Intent intent = new Intent(mContext, CallVoiceNightModeActivity.class);
        // The values come from the last 257 report; before any report the screen gets enable 0 and
        // an empty time.
        int enable = wsMap.containsKey("enable2") ? Integer.parseInt(wsMap.get("enable2") + "") : 0;
        String time = wsMap.containsKey("time") ? wsMap.get("time") + "" : "";
        intent.putExtra("enable", enable);
        intent.putExtra("time", time);
        intent.putExtra("device", deviceBean);
        launcher.launch(intent);
    }

    /**
     * 加载/播放或者暂停音频
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadVoice(int position) {
        // Three paths: stop if this item is playing, play the cached file if its id is in
        // voiceMap, or download it from host plus id and then play.
        if (callVoiceBeans.get(position).isPlay()) {
            pcmPlayerUtils.stopPlaying();
            callVoiceBeans.get(position).setPlay(false);
            callVoiceAdapter.notifyDataSetChanged();
            return;
        }

        String id = callVoiceBeans.get(position).getId();
        if (voiceMap.containsKey(id)) {
            upVoiceStatus(position, true);
            pcmPlayerUtils.startPlaying(voiceMap.get(id), position);
            return;
        }

        showLoading();
        String url = callVoiceBeans.get(position).getHost() + callVoiceBeans.get(position).getId();
        // The local file is named by list position, e.g. position 2 gives "pcm2.pcm".
        String fileName = "pcm" + position + ".pcm";
        pcmPlayerUtils.downloadPcmFromUrl(mContext, url, new OkHttp3Manager.OnHttpCallback() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String msg) {
                // With isPlay false, upVoiceStatus only hides the loading view; the play flags
                // stay as they were.
                upVoiceStatus(position, false);
                Log.i("pcmPlayerUtils", msg);
            }

            @Override
            public void onSuccess(int code, Object result) {
                File file = (File) result;
                // The download callback is not assumed to be on the UI thread, so caching, play
                // state and the file fields on the bean are updated inside runOnUiThread.
                runOnUiThread(() -> {
                    upVoiceStatus(position, true);
                    voiceMap.put(id, file);
                    pcmPlayerUtils.startPlaying(file, position);
                    callVoiceBeans.get(position).setFileName(file.getName());
                    callVoiceBeans.get(position).setFilePath(file.getPath());
                });
            }
        }, fileName);
    }

    /**
     * 选择语音->保存
     */
    @SuppressLint("NotifyDataSetChanged")
    private void selectedVoice(int position) {
        // Selection is single: all flags are cleared before the tapped one is set; the url command
        // is sent even when the tapped voice was already selected.
        if (!callVoiceBeans.get(position).isSelected()) {
            for (int i = 0; i < callVoiceBeans.size(); i++)
                callVoiceBeans.get(i).setSelected(false);

            callVoiceBeans.get(position).setSelected(true);
            callVoiceAdapter.notifyDataSetChanged();
        }
        sendMQTTParams("url", callVoiceBeans.get(position).getId());
    }

    private void sendMQTT(int code) {
        if (devicePresenter == null)
            devicePresenter = new DevicePresenter(this);

        // No data is passed for either code, unlike sendMQTTParams, which sends a payload with
        // 256.
        if (code == 256) {
            MQTTTools.sendCommand256(devicePresenter, deviceBean.getDevicesCode(), null);
            return;
        }
        if (code == 257) {
            MQTTTools.sendCommand257(devicePresenter, deviceBean.getDevicesCode(), null);
        }
    }

    /**
     * 通过MQTT，更新硬件设置
     */
    private void sendMQTTParams(String flag, Object value) {
        // The payload always carries code 256 plus the changed field; a volume change also sends
        // url and the switch state, an enable change also sends url and the bar's volume, and a
        // url change sends only the new url.
        showLoading();
        // The url falls back to the last reported one, then to the first list entry, the default
        // voice, or to the default voice id if the list is empty.
        String url = "";
        if (wsMap.containsKey("url"))
            url = (String) wsMap.get("url");

        if (TextUtils.isEmpty(url))
            url = callVoiceBeans.isEmpty() ? defUrl : callVoiceBeans.get(0).getId();

        Map<String, Object> data = new HashMap<>();
        data.put("code", 256);

        if (flag.equals("volume")) {
            data.put("url", url);
            data.put("enable", mySwitch.isChecked() ? 1 : 0);
        }
        if (flag.equals("enable")) {
            data.put("url", url);
            data.put("volume", seekBar.getProgress());
        }

        // The changed field is put last, so for flag "url" it replaces no earlier value. Example:
        // flag "volume", value 40, switch on, reported url U gives {code 256, url U, enable 1,
        // volume 40}.
        data.put(flag, value);
        if (devicePresenter == null)
            devicePresenter = new DevicePresenter(this);

        MQTTTools.sendCommand256(devicePresenter, deviceBean.getDevicesCode(), data);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setSeekBarFilterColor() {
        // Progress and thumb share one tint while the track behind them gets another.
        seekBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.SkyBlue)));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(getColor(R.color.light_gray)));
        seekBar.setThumbTintList(ColorStateList.valueOf(getColor(R.color.SkyBlue)));
    }

    @SuppressLint("NotifyDataSetChanged")
    private void upCallVoice(DeviceSettingDataBean settingDataBean) {
        if (!callVoiceBeans.isEmpty())
            callVoiceBeans.clear();

        settingId = settingDataBean.getData().getId();
        callVoiceBeans.add(new CallVoiceBean(defUrl, getString(R.string.NAX_text_412)));

        if (!TextUtils.isEmpty(settingDataBean.getData().getSettingParam())) {
            try {
                String settingParam = settingDataBean.getData().getSettingParam();
                JSONArray jsonObject = new JSONArray(settingParam);
                for (int i = 0; i < jsonObject.length(); i++)
                    callVoiceBeans.add(new CallVoiceBean(jsonObject.getString(i), getString(R.string.NAX_text_408) + (i + 1)));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String url = String.valueOf(wsMap.get("url"));
        if (TextUtils.isEmpty(url + "")) url = "";

        // Selection follows the url last reported by the device, so a rebuild keeps the device's
        // current choice marked.
        for (CallVoiceBean bean : callVoiceBeans)
            bean.setSelected(bean.getId().equals(url));

        // Six entries, the default plus five made voices, hide the make button.
        if (callVoiceBeans.size() >= 6) {
            tvCallVoiceMade.setVisibility(View.GONE);
        } else {
            tvCallVoiceMade.setVisibility(View.VISIBLE);
        }
        voiceMap.clear();
        callVoiceAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void upVoiceStatus(int position, boolean isPlay) {
        // Runs on the UI thread because the download callbacks call it too; when playing, exactly
        // one entry is flagged, and loading is hidden in both cases.
        runOnUiThread(() -> {
            if (isPlay) {
                for (CallVoiceBean bean : callVoiceBeans)
                    bean.setPlay(false);
                callVoiceBeans.get(position).setPlay(true);
                callVoiceAdapter.notifyDataSetChanged();
            }
            hideLoading();
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    private void upWsData(int code) {
        if (code == 256) {
            // The enable value is parsed from its string form; 1 turns the switch on and shows the
            // advanced settings, while 0 hides them.
            int enable1 = Integer.parseInt(wsMap.get("enable1") + "");
            mySwitch.setChecked(enable1 == 1);
            seekBar.setProgress((int) wsMap.get("volume"));

            // Selection is applied only if the list has already been built; otherwise upCallVoice
            // applies it later from the same wsMap url.
            if (!callVoiceBeans.isEmpty()) {
                String url = wsMap.get("url") + "";
                if (TextUtils.isEmpty(url)) url = "";
                for (CallVoiceBean bean : callVoiceBeans)
                    bean.setSelected(bean.getId().equals(url));
                callVoiceAdapter.notifyDataSetChanged();
            }

            if (enable1 == 0) {
                llCallVoiceManager.setVisibility(View.GONE);
            } else {
                llCallVoiceManager.setVisibility(View.VISIBLE);
            }
        }
        if (code == 257) {
            int enable2 = Integer.parseInt(wsMap.get("enable2") + "");
            // The night-mode text shows one of two strings depending on whether enable2 is 1.
            tvNightModeEnable.setText(getString(enable2 == 1 ? R.string.NAX_text_415 : R.string.NAX_text_416));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any sound still playing when the screen is destroyed.
        if (pcmPlayerUtils != null)
            pcmPlayerUtils.stopPlaying();
    }
}
