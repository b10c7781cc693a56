/*
 * Records a voice message of at most 15 seconds as PCM, plays it back, uploads it and registers it
 * in a device's audio-list setting, or removes an existing entry from that list. A recording moves
 * from PcmRecorder through uploadAudio, addCallVoice and paramSettingModify to the presenter. A
 * successful request then leads to formatMqttParams and an MQTT command 256, and the screen closes
 * once a matching device event or a loading timeout arrives through EventBus. recordingType is
 * shared by the click handler, the callbacks and upRecordStatus, and it decides which buttons are
 * visible and what the stop button does.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.base.OkHttp3Manager;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.CallVoiceBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.pcm.PcmPlayerUtils;
import com.syrerix.home.common.pcm.PcmRecorder;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.dialog.TipsDialog;
import com.syrerix.home.presenter.DevicePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallVoiceMadeActivity extends BaseActivity {

    /**
     * Local PCM file of the current message. It is set by the recorder callback or a download,
     * loaded from the entry's path in edit mode, and cleared when an unsaved recording is deleted.
     */
    private File recordFile;
    private LinearLayout llBack;
    private TextView tvRecordHint1,tvRecordHint2;
    private RelativeLayout rlStartMade,rlPlayMode,rlStopMode,rlDeleteMode;

    private TextView tvMadeDuration,tvStartMade,    //开始录音
                    tvPlayMode,         //播放录音
                    tvDeleteMode,       //删除录音
                    tvStopMode;         //停止录音

    private final int RT_NONE = 0;
    private final int RT_RECORDING = 1;
    private final int RT_RECORD_OK = 2;
    private final int RT_PLAYING = 3;
    /**
     * Holds one of the RT_* values and is written only through upRecordStatus, so the stored state
     * and the visible buttons stay in step.
     */
    private int recordingType = RT_NONE;
    /**
     * Entries parsed from the "list" extra, in order. Their ids, except index 0 and flagged
     * entries, form the list sent to the server.
     */
    private final List<CallVoiceBean> callVoiceBeans = new ArrayList<>();
    private DeviceListBean.DeviceDataBean deviceBean;
    private DevicePresenter devicePresenter;
    private String settingId= ""; //集合ID
    private int position;//编辑条目的位置,-1为新增,也是删除的索引
    private TipsDialog dialog;

    private PcmRecorder pcmRecorder;
    private PcmPlayerUtils pcmPlayerUtils;
    /**
     * Id returned by the upload; formatMqttParams sends it as the url in add mode.
     */
    private String newAudioId;

    /**
     * Bound to the main looper, so the timer thread and the player callback can update views by
     * posting to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIMING:
                    // Pads the count to two digits: a countdown of 7 shows "00:07" and 12 shows
                    // "00:12".
                    String timing = "00:" + (countdown >= 10 ? countdown : ("0" + countdown));
                    tvMadeDuration.setText(timing);
                    break;
                case MSG_PLAYING_OK:
                // Playback ending and a finished recording both return to the state with play and
                // delete buttons.
                case MSG_RECORD_OK:
                    upRecordStatus(RT_RECORD_OK);
                    break;
            }
        }
    };

    private Timer timer;
    private final int MSG_TIMING = 11;
    private final int MSG_RECORD_OK = 12;
    private final int MSG_PLAYING_OK = 13;
    private int countdown = 0;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_call_voice_made;
    }

    @Override
    public void initData() {
        buildDialog();

        Intent intent = getIntent();
        // A missing "position" extra gives -1, which selects add mode everywhere below.
        position = intent.getIntExtra("position",-1);
        settingId = intent.getStringExtra("id");
        devicePresenter = new DevicePresenter(this);

        // Each element is a JSON string parsed into a CallVoiceBean.
        ArrayList<String> arrays = intent.getStringArrayListExtra("list");

        deviceBean = (DeviceListBean.DeviceDataBean) intent.getSerializableExtra("device");
        for (String data : arrays) {
            CallVoiceBean bean = GsonUtil.get().fromJson(data, CallVoiceBean.class);
            callVoiceBeans.add(bean);
        }

        // The recorder reports its result through this callback: onSuccess hands over the recorded
        // file, and onError resets the screen to the start button.
        pcmRecorder = new PcmRecorder(this, new OkHttp3Manager.OnHttpCallback() {
            @Override
            public void onError(int code, String msg) {
                // on the main thread, so it cannot cancel the timer before startTimer schedules it
                runOnUiThread(()-> {
                    stopTimer();
                    showToast(getString(R.string.saveErr));
                    upRecordStatus(RT_NONE);
                });
            }

            @Override
            public void onSuccess(int code, Object obj) {
                // The order of steps is: switch the buttons through the handler, stop the counting
                // timer, then upload. The timer keeps running until this point or until onError.
                recordFile = (File)obj;
                // Stops here if there is no file or the screen is closing, so no upload starts and
                // no state change is posted.
                if (!isUploadFile(recordFile))return;
                handler.sendEmptyMessage(MSG_RECORD_OK);
                stopTimer();
                uploadAudio();
            }

            @Override
            public void onProgress(int progress) {

            }
        });

        // In edit mode a stored file path lets the entry play without downloading and shows its
        // length.
        if(position >= 0){//编辑模式,查找音频文件
            String filePath = callVoiceBeans.get(position).getFilePath();
            if(!TextUtils.isEmpty(filePath)){
                recordFile = new File(filePath);
                setPcmMadeDuration();
            }
        }

        // Edit mode opens with play and delete. Because this flow never returns to RT_NONE except
        // on a recorder error, the start button does not show there.
        if(position >= 0){
            upRecordStatus(RT_RECORD_OK);
        }else{
            upRecordStatus(RT_NONE);
        }

        // When playback completes, the listener posts MSG_PLAYING_OK to restore the play and
        // delete buttons.
        pcmPlayerUtils = new PcmPlayerUtils((view, data) -> {
            handler.sendEmptyMessage(MSG_PLAYING_OK);
        });

    }

    private boolean isUploadFile(File file){
        if(file == null)return false;
        if(isFinishing() || isDestroyed())return false;
        return true;
    }

    @Override
    public void initListener() {
        llBack.setOnClickListener(this);
        tvStartMade.setOnClickListener(this);
        tvPlayMode.setOnClickListener(this);
        tvDeleteMode.setOnClickListener(this);
        tvStopMode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view, int i) {
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tvStartMade://开始录音
                if(Config.checkRecord(this)){
                    startTimer();
                }else{
                    // Without the permission, recording does not start. After the permission
                    // result, the user has to tap start again.
                    showPermissionDialogTip(24,REQUEST_RECORD_AUDIO_PERMISSION);
                }
                break;
            case R.id.tvPlayMode://播放录音
                // Plays the local file if there is one. In edit mode without a file, the file is
                // downloaded from host + id and then played. In add mode with no file, nothing
                // happens.
                if(recordFile != null){
                    upRecordStatus(RT_PLAYING);
                    pcmPlayerUtils.startPlaying(recordFile,0);
                }else{
                    if(position >= 0){
                        String fullUrl = callVoiceBeans.get(position).getHost() + callVoiceBeans.get(position).getId();
                        downloadPcmAudio(fullUrl);
                    }
                }
                break;
            case R.id.tvDeleteMode://删除录音
                // Playback is stopped and the buttons reset before asking, so the dialog is not
                // shown over running audio.
                upRecordStatus(RT_RECORD_OK);
                pcmPlayerUtils.stopPlaying();
                showTipsDialog(getString(R.string.NAX_text_431) + "？");
                break;
            case R.id.tvStopMode://停止录音
                // During recording, only the recorder is stopped here. The timer and the button
                // state are handled by the recorder's callback.
                if(recordingType == RT_RECORDING)pcmRecorder.stopRecording();
                else if(recordingType == RT_PLAYING){
                    upRecordStatus(RT_RECORD_OK);
                    pcmPlayerUtils.stopPlaying();
                }
                break;
        }
    }

    /**
     * Button visibility for each state: RT_NONE shows only start. RT_RECORDING shows stop and both
     * hints. RT_RECORD_OK shows play and delete. RT_PLAYING shows stop and delete.
     */
    private void upRecordStatus(int status){
        recordingType = status;
        // Both hints are hidden first; only the recording state shows them again.
        tvRecordHint1.setVisibility(View.INVISIBLE);
        tvRecordHint2.setVisibility(View.INVISIBLE);
        switch(recordingType){
            case RT_NONE:
                rlStartMade.setVisibility(View.VISIBLE);
                rlPlayMode.setVisibility(View.GONE);
                rlStopMode.setVisibility(View.GONE);
                rlDeleteMode.setVisibility(View.GONE);
                break;
            case RT_RECORDING:
                rlStartMade.setVisibility(View.GONE);
                rlPlayMode.setVisibility(View.GONE);
                rlStopMode.setVisibility(View.VISIBLE);
                rlDeleteMode.setVisibility(View.GONE);
                tvRecordHint1.setVisibility(View.VISIBLE);
                tvRecordHint2.setVisibility(View.VISIBLE);
                break;
                case RT_RECORD_OK:


                rlStartMade.setVisibility(View.GONE);
                rlPlayMode.setVisibility(View.VISIBLE);
                rlStopMode.setVisibility(View.GONE);
                rlDeleteMode.setVisibility(View.VISIBLE);
                break;
            case RT_PLAYING:
                rlStartMade.setVisibility(View.GONE);
                rlPlayMode.setVisibility(View.GONE);
                rlStopMode.setVisibility(View.VISIBLE);
                rlDeleteMode.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showTipsDialog(String text){
        // Created once and reused. Only the confirm button triggers deletion, and any other button
        // just closes the dialog.
        if(dialog == null)dialog = new TipsDialog(mContext,(view, data) -> {
            if(view.getId() == R.id.btnConfirm)deleteCallVoice();
        });
        dialog.show();
        // The text is set after show(), on the same instance each time.
        dialog.setContext(text, Gravity.CENTER);
    }

    /**
     * 添加留言
     */
    private void addCallVoice(String id){

        // Clears every delete flag so the new id is submitted together with all existing entries.
        for(int i = 0;i < callVoiceBeans.size();i++){
            callVoiceBeans.get(i).setDeleteFlag(false);
        }

        paramSettingModify(id);
    }

    /**
     * 删除留言
     */
    private void deleteCallVoice(){

        // In edit mode the edited entry is flagged. When adding, only the local recording is
        // discarded.
        if(position >= 0){//编辑模式
            callVoiceBeans.get(position).setDeleteFlag(true);
        }else{
            recordFile = null;
            upRecordStatus(RT_NONE);
            return;
        }

        // An empty id means nothing is appended, so the list is resent without the flagged entry.
        paramSettingModify("");
    }

    /**
     * 修改留言
     * */
    private void paramSettingModify(String audioId){

        // Example: for entries [A, B, C] with C flagged and audioId "N", index 0 is skipped, B is
        // kept, C is dropped and N is appended, giving ["B","N"].
        JSONArray jsonArray = new JSONArray();
        for(int i = 0;i < callVoiceBeans.size();i++){
            if(i != 0 && !callVoiceBeans.get(i).isDeleteFlag()) jsonArray.put(callVoiceBeans.get(i).getId());
        }
        if(!TextUtils.isEmpty(audioId)){
            newAudioId = audioId;
            jsonArray.put(audioId);
        }
        // Posted to the main thread, because this method is reached from the upload callback as
        // well as from a dialog click.
        runOnUiThread(()-> showLoading());

        String audioList = jsonArray.toString();
        devicePresenter.paramSettingModify(Config.getToken(),audioList,settingId,deviceBean.getDevicesCode());
    }

    @Override
    public void onHttpSuccess(int flag, Message msg) {
        super.onHttpSuccess(flag, msg);
        hideLoading();
        switch (flag){
            // Flag 111 is the success of the list update; it leads to the MQTT command.
            case 111:
                formatMqttParams();
                break;
            // Flag 114 opens a progress dialog that stays until a device event or a timeout closes
            // it.
            case 114:
                showProgressDialog(getString(R.string.view_video_ap_45));
                break;
        }
    }

    private void formatMqttParams(){
        Map<String, Object> paramsMap = new HashMap<>();
        String url = null;
        if(position >= 0){//编辑模式
            // The edited entry is removed before choosing the url. For example, 4 entries minus 1
            // leaves 3, so index 1 is used; 2 entries minus 1 leaves 1, so that last entry is
            // used.
            callVoiceBeans.remove(position);
            if(callVoiceBeans.size() > 2){
                url = callVoiceBeans.get(1).getId();
            }else{
                url = callVoiceBeans.get(callVoiceBeans.size() - 1).getId();
            }

        }else{//新增模式
            url = newAudioId;
        }

        try {
            // Command code 256 matches the code checked in the device event that closes this
            // screen.
            paramsMap.put("code",256);
            paramsMap.put("url",url);
            sendMqtt(paramsMap);
        }catch (Exception e){

        }
    }

    private void sendMqtt( Map<String, Object> paramsMap){
        showLoading();
        MQTTTools.sendCommand256(devicePresenter,deviceBean.getDevicesCode(),paramsMap);
    }

    @Override
    public void onHttpError(int flag, String msg, Object data) {
        super.onHttpError(flag, msg, data);
        hideLoading();
        if(!TextUtils.isEmpty(msg))showToast(msg);
        if(flag == 114)Log.i("onHttpError",flag+ "");
    }

    @Override
    public void EventBus(AnyEventType eventType) {
        super.EventBus(eventType);
        if(eventType.getObj() == null)return;
        switch (eventType.getCmd()){
            case "event_mqttUpdateDevInfo":
                WebSocketBean webSocketBean = (WebSocketBean)eventType.getObj();
                // Events for other devices are ignored, so they cannot close this screen.
                if(!webSocketBean.getDevicesCode().equals(deviceBean.getDevicesCode()))return;
                dismissProgressDialog();
                if(webSocketBean.getCode() == 256){
                    showToast(getString(R.string.NAX_text_11));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case "event_loading_timeout":
                dismissProgressDialog();
                // Only a timeout with id 15000 ends the screen. It also returns RESULT_OK, the
                // same as a confirmed update.
                if(eventType.msg_id == 15000){
                    showToast(getString(R.string.view_video_ap_46));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer, recorder and player, so no tick or callback keeps working after the
        // screen is gone.
        stopTimer();
        if(pcmRecorder != null)pcmRecorder.stopRecording();
        if(pcmPlayerUtils != null)pcmPlayerUtils.stopPlaying();
        if(dialog != null){
            if(dialog.isShowing())dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        llBack = findViewById(R.id.ll_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.NAX_text_417));
        tvRecordHint1 = findViewById(R.id.tvRecordHint1);
        tvRecordHint2 = findViewById(R.id.tvRecordHint2);
        rlStartMade = findViewById(R.id.rlStartMade);
        rlPlayMode = findViewById(R.id.rlPlayMode);
        rlDeleteMode = findViewById(R.id.rlDeleteMode);
        rlStopMode = findViewById(R.id.rlStopMode);
        tvMadeDuration = findViewById(R.id.tvMadeDuration);
        tvStartMade = findViewById(R.id.tvStartMade);
        tvPlayMode = findViewById(R.id.tvPlayMode);
        tvDeleteMode = findViewById(R.id.tvDeleteMode);
        tvStopMode = findViewById(R.id.tvStopMode);
    }

    private final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial is handled, with a toast; a grant needs no action here.
        if(requestCode == REQUEST_RECORD_AUDIO_PERMISSION){
            //when user deny the permission
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(getString(R.string.NAX_text_718));
                return;
            }
        }
    }

    private void setPcmMadeDuration(){
        // Uses the recorder's duration for the file, in seconds as shown. A value of 0 or less
        // leaves the label unchanged.
        long duration = pcmRecorder.getPcmDuration(recordFile);
        Log.e(Config.X_SMART_HOME_TAG,"pcmFile duration:" + duration);
        if(duration > 0){
            // Uses the same padding as the timer, so 9 shows "00:09".
            String timing = "00:" + (duration >= 10 ? duration : ("0" + duration));
            tvMadeDuration.setText(timing);
        }
    }
    private void downloadPcmAudio(String url){
        showLoading();
        // The download is saved under "pcm" + position + ".pcm", for example pcm2.pcm for position
        // 2.
        pcmPlayerUtils.downloadPcmFromUrl(this, url, new OkHttp3Manager.OnHttpCallback() {
            @Override
            public void onError(int code, String msg) {
                runOnUiThread(()->{
                    showToast(getString(R.string.NAX_text_220));
                    hideLoading();
                });
            }

            @Override
            public void onSuccess(int code, Object obj) {
                recordFile = (File) obj;
                // Playback starts in the callback itself. Only the view changes are moved to the
                // main thread.
                pcmPlayerUtils.startPlaying(recordFile,0);
                runOnUiThread(()->{
                    upRecordStatus(RT_PLAYING);
                    hideLoading();
                    setPcmMadeDuration();
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        },"pcm" + position + ".pcm");
    }

    private void startTimer(){
        // Cancels any earlier timer, so a repeated start does not leave two timers counting.
        if(null != timer){
            timer.cancel();
            timer = null;
        }
        upRecordStatus(RT_RECORDING);
        countdown = 0;
        timer = new Timer();
        // Shows "00:00" at once; the first tick arrives one second later.
        handler.sendEmptyMessage(MSG_TIMING);
        pcmRecorder.startRecording();
        // Runs on the Timer's own thread. Each tick adds one second and posts the label update to
        // the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown++;
                handler.sendEmptyMessage(MSG_TIMING);
                // At 15 seconds the timer stops itself and stops the recorder. The recorder's
                // onSuccess then uploads the file.
                if(countdown >= 15){
                    stopTimer();
                    pcmRecorder.stopRecording();
                }
            }
        }, 1000,1000);
    }

    private void stopTimer(){
        if(null != timer){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 文件上传
     */
    private void uploadAudio(){
        // Shows the loading view on the main thread. It stays up until the list request or an
        // error hides it.
        runOnUiThread(()-> showLoading());
        OkHttp3Manager.getInstance().uploadAudio(mContext, 100, Config.getToken(),recordFile, new OkHttp3Manager.OnHttpCallback() {
            @Override
            public void onError(int code, String msg) {
                runOnUiThread(()->{
                    showToast(getString(R.string.saveErr));
                    hideLoading();
                });

            }

            @Override
            public void onSuccess(int code, Object obj) {
                try {
                    // The response body is read as JSON. Only a body that contains an "id" goes on
                    // to register the audio; any other body leaves the loading view shown.
                    JSONObject jsonObject = new JSONObject(obj + "");
                    if (jsonObject.has("id")) {
                        addCallVoice(jsonObject.getString("id"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

}
