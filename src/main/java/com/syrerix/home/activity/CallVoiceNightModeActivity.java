/*
 * Lets the user switch a device's call-voice night mode on or off and pick its start and end
 * times, shown in local time. initData reads the enable flag, the device and a "start-end" time
 * string from the launching intent, shifts each hour by offsetHours, and falls back to 23:00 and
 * 08:00. upNightMode then copies starTime, endTime and enable into the views. Picking a time or
 * tapping the switch sends command 257 over MQTT, with the times shifted back to device time. When
 * request type 114 succeeds, a progress dialog waits until the device's 257 reply arrives through
 * EventBus, which replaces the local state and redraws the screen.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.TimeDialogBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.listener.NaxTimeDialogListener;
import com.syrerix.home.common.util.FeedingPlanUtils;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.dialog.TimeDialog;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.HashMap;
import java.util.Map;

public class CallVoiceNightModeActivity extends BaseActivity {
    private DeviceListBean.DeviceDataBean deviceBean;
    private DevicePresenter devicePresenter;
    /**
     * Last enable flag from the intent or the device's reply; upNightMode redraws the switch and
     * the time rows from it.
     */
    private int enable;
    /**
     * End of the window in local "HH:mm" form, set alongside starTime; upNightMode reads its hour
     * from index 0-1 and its minutes from index 3.
     */
    private String endTime;
    private LinearLayout llBack;
    private LinearLayout llCallVoiceNightModeManager;
    private LinearLayout llEndTime;
    private LinearLayout llStartTime;
    private MySwitch mySwitch;
    /**
     * Hours added to a device hour to get local time, taken from FeedingPlanUtils in initData.
     */
    private int offsetHours;
    private String starTime;
    private TimeDialog timeDialog;
    private TextView tvEndTime;
    private TextView tvStartTime;
    private TextView tvTimeHint;
    /**
     * Which field the shared time dialog edits; showTimeDialog sets it before showing, and the
     * selection callback reads it later.
     */
    private int timeType = 1;
    private final int TIME_TYPE_START = 1;
    private final int TIME_TYPE_END = 2;

    /**
     * Turns an "HH:mm" label into a dialog value; text without a colon, or with unparsable parts,
     * leaves the bean at 00:00 instead of throwing.
     */
    private TimeDialogBean getTimeBean(String time) {
        TimeDialogBean timeDialogBean = new TimeDialogBean(0, 0);
        try {
            String[] split = time.split(":");
            if (split.length >= 2) {
                timeDialogBean.setHour(Integer.parseInt(split[0]));
                timeDialogBean.setMinute(Integer.parseInt(split[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeDialogBean;
    }

    /**
     * Sends the switch's current state rather than the enable field, plus the window as
     * device-time "start-end". For example, local 07:00-16:00 with offsetHours 8 goes out as
     * "23:00-08:00". The presenter is created on first use.
     */
    private void sendMQTTParams() {
        showLoading();
        Map hashMap = new HashMap();
        hashMap.put("code", 257);
        hashMap.put("enable", this.mySwitch.isChecked() ? 1 : 0);
        hashMap.put("time", getUploadTime(this.starTime) + "-" + getUploadTime(this.endTime));
        if (this.devicePresenter == null) {
            this.devicePresenter = new DevicePresenter(this);
        }
        MQTTTools.sendCommand257(this.devicePresenter, this.deviceBean.getDevicesCode(), hashMap);
    }

    // Shifts the hour of a device time ("HH:mm") into local time; returns the fallback on parse failure.
    private String getRealTime(String deviceTime, String fallback) {
        try {
            // The minute part keeps its colon, so only the hour is rebuilt; for example, "23:00"
            // with offsetHours 8 gives 31, which wraps to 7 and is returned as "07:00".
            String hourText = deviceTime.substring(0, 2);
            String minuteText = deviceTime.substring(2);
            int hour = Integer.parseInt(hourText) + this.offsetHours;
            // A single add or subtract of 24 brings the sum back into 0-23 for offsets from -24 to
            // 24.
            if (hour > 23) {
                hour -= 24;
            } else if (hour < 0) {
                hour += 24;
            }
            // Hours below 10 are zero-padded so the result keeps the two-digit hour that later
            // parsing expects.
            if (hour >= 10) {
                return hour + "" + minuteText;
            }
            return "0" + hour + minuteText;
        } catch (Exception unused) {
            return fallback;
        }
    }

    // Shifts the hour of a local time ("HH:mm") back into device time for upload.
    private String getUploadTime(String localTime) {
        // The inverse of getRealTime, with no try block, so a malformed localTime throws here; for
        // example, "07:00" with offsetHours 8 gives -1, which wraps to 23 and is sent as "23:00".
        String hourText = localTime.substring(0, 2);
        String minuteText = localTime.substring(2);
        int hour = Integer.parseInt(hourText) - this.offsetHours;
        if (hour > 23) {
            hour -= 24;
        } else if (hour < 0) {
            hour += 24;
        }
        if (hour < 10) {
            return "0" + hour + minuteText;
        }
        return hour + "" + minuteText;
    }

    /**
     * One dialog serves both fields: its listener is built once and checks timeType when a time is
     * picked, so timeType must be set before show.
     */
    private void showTimeDialog(int type) {
        this.timeType = type;
        if (this.timeDialog == null) {
            this.timeDialog = new TimeDialog(this.mContext, new NaxTimeDialogListener() {
                @Override
                @SuppressLint({"SetTextI18n"})
                public void onSelected(TimeDialogBean timeDialogBean) {
                    if (CallVoiceNightModeActivity.this.timeType == TIME_TYPE_START) {
                        CallVoiceNightModeActivity.this.starTime = timeDialogBean.getStrHour() + ":" + timeDialogBean.getStrMinute();
                    }
                    if (CallVoiceNightModeActivity.this.timeType == TIME_TYPE_END) {
                        CallVoiceNightModeActivity.this.endTime = timeDialogBean.getStrHour() + ":" + timeDialogBean.getStrMinute();
                    }
                    // upNightMode runs first and resets the switch from enable, so the command
                    // carries the last confirmed enable state along with the new time.
                    CallVoiceNightModeActivity.this.upNightMode();
                    CallVoiceNightModeActivity.this.sendMQTTParams();
                }
            });
        }
        // The dialog is prefilled from the label of the field being edited.
        this.timeDialog.show();
        if (this.timeType != TIME_TYPE_START) {
            if (this.timeType == TIME_TYPE_END) {
                this.timeDialog.setTime(getTimeBean(this.tvEndTime.getText().toString()));
                return;
            }
            return;
        }
        this.timeDialog.setTime(getTimeBean(this.tvStartTime.getText().toString()));
    }

    /**
     * Both strings must already be in "HH:mm" form, because hours come from index 0-1 and minutes
     * from index 3.
     */
    private void upNightMode() {
        int startHour = Integer.parseInt(this.starTime.substring(0, 2));
        int endHour = Integer.parseInt(this.endTime.substring(0, 2));
        int startMinute = Integer.parseInt(this.starTime.substring(3));
        int endMinute = Integer.parseInt(this.endTime.substring(3));
        this.tvStartTime.setText(this.starTime);
        this.tvEndTime.setText(this.endTime);
        this.mySwitch.setChecked(this.enable != 0);
        // The time rows are shown only while night mode is enabled.
        this.llCallVoiceNightModeManager.setVisibility(this.enable != 0 ? View.VISIBLE : View.GONE);
        // The hint appears when the start is not strictly before the end: 23:00-08:00 shows it (23
        // > 8), 08:00-08:00 shows it too, and 22:00-23:30 hides it.
        if (startHour < endHour) {
            this.tvTimeHint.setVisibility(View.INVISIBLE);
        } else if (startHour == endHour && startMinute < endMinute) {
            this.tvTimeHint.setVisibility(View.INVISIBLE);
        } else {
            this.tvTimeHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void EventBus(AnyEventType anyEventType) {
        super.EventBus(anyEventType);
        // Events that arrive after the activity is finishing or destroyed, or that have no
        // payload, are ignored before the command name is checked.
        if (this.mContext == null || this.mContext.isFinishing()) {
            return;
        }
        if (this.mContext.isDestroyed()) {
            return;
        }
        if (anyEventType.getObj() == null) {
            return;
        }
        String cmd = anyEventType.getCmd();
        cmd.hashCode();
        // A timed-out wait closes the progress dialog; only message id 15000 also shows a toast
        // and sets the result to OK.
        if (cmd.equals("event_loading_timeout")) {
            dismissProgressDialog();
            if (anyEventType.msg_id == 15000) {
                showToast(getString(R.string.view_video_ap_46));
                setResult(-1);
                return;
            }
            return;
        }
        if (cmd.equals("event_mqttUpdateDevInfo")) {
            WebSocketBean webSocketBean = (WebSocketBean) anyEventType.getObj();
            // Updates for other devices are dropped before the dialog is closed, so a reply from
            // another device cannot end the wait for this one.
            if (!webSocketBean.getDevicesCode().equals(this.deviceBean.getDevicesCode())) {
                return;
            }
            dismissProgressDialog();
            // Only a code 257 reply, the same code sendMQTTParams sends, updates this screen.
            if (webSocketBean.getCode() != 257) {
                return;
            }
            showToast(getString(R.string.NAX_text_11));
            setResult(-1);
            // The reply replaces enable and, when it carries a "start-end" time, both times in
            // local form; an empty time keeps the current values.
            this.enable = Integer.parseInt(webSocketBean.getEnable());
            if (!TextUtils.isEmpty(webSocketBean.getTime())) {
                String[] split = webSocketBean.getTime().split("-");
                if (split.length >= 2) {
                    this.starTime = getRealTime(split[0], "23:00");
                    this.endTime = getRealTime(split[1], "08:00");
                }
            }
            if (TextUtils.isEmpty(this.starTime)) {
                this.starTime = "23:00";
            }
            if (TextUtils.isEmpty(this.endTime)) {
                this.endTime = "08:00";
            }
            upNightMode();
        }
    }

    @Override
    public void initData() {
        // The offset must be set before the times below are converted.
        this.offsetHours = new FeedingPlanUtils().getTimeZone();
        Intent intent = getIntent();
        this.enable = intent.getIntExtra("enable", 0);
        // The device's code is sent with each command and used to match replies in EventBus.
        this.deviceBean = (DeviceListBean.DeviceDataBean) intent.getSerializableExtra("device");
        String stringExtra = intent.getStringExtra("time");
        if (!TextUtils.isEmpty(stringExtra)) {
            // A time extra without a "-" leaves both times unset, so the 23:00 and 08:00 defaults
            // apply; a half that fails to parse gets its own default from getRealTime.
            String[] split = stringExtra.split("-");
            if (split.length >= 2) {
                this.starTime = getRealTime(split[0], "23:00");
                this.endTime = getRealTime(split[1], "08:00");
            }
        }
        if (TextUtils.isEmpty(this.starTime)) {
            this.starTime = "23:00";
        }
        if (TextUtils.isEmpty(this.endTime)) {
            this.endTime = "08:00";
        }
        upNightMode();
    }

    @Override
    public void initListener() {
        this.llBack.setOnClickListener(this);
        this.mySwitch.setOnClickListener(this);
        this.llStartTime.setOnClickListener(this);
        this.llEndTime.setOnClickListener(this);
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void initView() {
        setColorBar(R.color.white);
        this.llBack = (LinearLayout) findViewById(R.id.ll_back);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.NAX_text_414));
        this.mySwitch = (MySwitch) findViewById(R.id.mySwitch);
        this.llStartTime = (LinearLayout) findViewById(R.id.llStartTime);
        this.llEndTime = (LinearLayout) findViewById(R.id.llEndTime);
        this.llCallVoiceNightModeManager = (LinearLayout) findViewById(R.id.llCallVoiceNightModeManager);
        this.tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        this.tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        this.tvTimeHint = (TextView) findViewById(R.id.tvTimeHint);
    }

    @Override
    public void onClick(View view, int i) {
    }

    @Override
    public void onHttpError(int i, String str, Object obj) {
        super.onHttpError(i, str, obj);
        hideLoading();
        if (!TextUtils.isEmpty(str)) {
            showToast(str);
        }
        // Request type 114 is the one the log labels as the MQTT settings send; other types only
        // show the message.
        if (i == 114) {
            Log.i("onHttpError", "TYPE_ApiMqttSendSetting");
        }
    }

    @Override
    public void onHttpSuccess(int i, Message message) {
        super.onHttpSuccess(i, message);
        hideLoading();
        // After type 114 succeeds, a progress dialog stays up until EventBus sees the device reply
        // or the loading timeout.
        if (i == 114) {
            showProgressDialog(getString(R.string.view_video_ap_45));
        }
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llEndTime:
                showTimeDialog(TIME_TYPE_END);
                return;
            case R.id.llStartTime:
                showTimeDialog(TIME_TYPE_START);
                return;
            case R.id.ll_back:
                finish();
                return;
            case R.id.mySwitch:
                // The switch is flipped in code and its new state is sent; enable itself changes
                // only when the device replies.
                this.mySwitch.toggle();
                sendMQTTParams();
                return;
            default:
                return;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_call_voice_night_mode;
    }
}
