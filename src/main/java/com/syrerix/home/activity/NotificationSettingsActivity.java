/*
 * Shows and edits one device's push setting: an alert switch and a do-not-disturb time range. The
 * starting DeviceSettingBean and the device code come from the intent. updateInfo finds the entry
 * whose type is "app推送", reads its id into pushId and draws the controls. Changes go through
 * DevicePresenter with pushId. A successful change reply (what 111 or 112) triggers a refetch
 * (what 108), whose reply is redrawn and set as the activity result.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.CommonBean;
import com.syrerix.home.bean.DeviceSettingBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.dialog.TimeRangePickerDialog;
import com.syrerix.home.presenter.DevicePresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends BaseActivity implements View.OnClickListener{

    private TextView doNotDisturbPeriodTV;
    private RelativeLayout doNotDisturbPeriodRL;
    private MySwitch apppushSwitch;
    public DevicePresenter devicePresenter;
    private String devicesCode;
    private String pushId;
    private DeviceSettingBean deviceSettingBean;
    /**
     * Default range used when the stored parameter has no start time; it also seeds the picker
     * dialog.
     */
    private String time="00:00-06:00";

    private Intent intentResult;
    /**
     * Reuses one result intent and sets RESULT_OK with the latest bean under "deviceSetting", so
     * the caller gets the state after the last successful refetch.
     */
    private void setIntentResult(){
        if (intentResult==null){
            intentResult = new Intent();
        }
        intentResult.putExtra("ds","ds");
        intentResult.putExtra("deviceSetting",deviceSettingBean);

        setResult(RESULT_OK, intentResult);
    }

    private void showInfraredLightDialog() {

        // Picking a range sends isNoDisturb 1 with the start and end times, and closing sends
        // isNoDisturb 0. Both go through paramSettingModify with type 1 and the current pushId.
        TimeRangePickerDialog dialog = new TimeRangePickerDialog(mContext, time,
                new TimeRangePickerDialog.OnTimeRangeSelectedListener() {

            @Override
            public void onTimeRangeSelected(String startTime, String endTime) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isNoDisturb",1);
                    jsonObject.put("startTime",startTime);
                    jsonObject.put("endTime",endTime);
                    devicePresenter.paramSettingModify(Config.getToken(),pushId,1,jsonObject.toString(),devicesCode);
                } catch (JSONException e) {
                    // The JSONException is rethrown as an unchecked exception from inside the
                    // dialog callback.
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void close() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isNoDisturb",0);
                    devicePresenter.paramSettingModify(Config.getToken(),pushId,1,jsonObject.toString(),devicesCode);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        dialog.show();
    }

    private void updateInfo(){
        if (deviceSettingBean!=null&&deviceSettingBean.getData()!=null){
            for (DeviceSettingBean.DeviceDataBean deviceDataBean : deviceSettingBean.getData()) {
                // Matching uses the exact type string. If several entries match, the last one
                // wins; if none matches, pushId and the controls keep their old values.
                if (deviceDataBean.getSettingType().equals("app推送")){
                    pushId=deviceDataBean.getId();
                    // The switch state and the visibility of the do-not-disturb row both follow
                    // isAlert.
                    if(deviceDataBean.isAlert()){
                        apppushSwitch.setChecked(true);
                        doNotDisturbPeriodRL.setVisibility(View.VISIBLE);
                    }else {
                        apppushSwitch.setChecked(false);
                        doNotDisturbPeriodRL.setVisibility(View.GONE);
                    }
                    if (deviceDataBean.getSettingParam()==null||!deviceDataBean.getSettingParam().contains("startTime")){
                        doNotDisturbPeriodTV.setText(getResources().getString(R.string.close));
                        time="00:00-06:00";
                    }else {
                        String tempStr=deviceDataBean.getSettingParam();
                        int iStrat=tempStr.indexOf("startTime");
                        int iEnd=tempStr.indexOf("endTime");
                        // This relies on compact JSON with HH:mm values. Example: for
                        // {"startTime":"22:00","endTime":"07:00"}, skipping the 12 characters of
                        // startTime":" and the 10 of endTime":" gives "22:00-07:00".
                        time=tempStr.substring(iStrat+12,iStrat+17)+"-"+tempStr.substring(iEnd+10,iEnd+15);
                        doNotDisturbPeriodTV.setText(time);
                    }
                }
            }
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        deviceSettingBean = (DeviceSettingBean)intent.getSerializableExtra("deviceSettingBean");
        // The device code is read as a serializable extra and cast to String.
        devicesCode=(String)intent.getSerializableExtra("devicesCode");
        updateInfo();
    }

    @Override
    public void initListener() {

        // The presenter is created here, so the click and dialog handlers that use it depend on
        // this having run.
        devicePresenter = new DevicePresenter(this);
    }

    @Override
    public void initView() {
        doNotDisturbPeriodTV=(TextView)findViewById(R.id.tv_do_not_disturb_period);
        doNotDisturbPeriodRL=(RelativeLayout)findViewById(R.id.rl_do_not_disturb_period);
        apppushSwitch=(MySwitch)findViewById(R.id.apppush_switch);
        doNotDisturbPeriodRL.setOnClickListener(this);
        apppushSwitch.setOnClickListener(this);
        findViewById(R.id.closeWebview).setOnClickListener(this);

        setColorBar(R.color.white);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v, int position) {
        switch (v.getId()){
            case R.id.rl_do_not_disturb_period:
                showInfraredLightDialog();
                break;
            case R.id.apppush_switch:
                // Sends 0 when isChecked() is true at click time and 1 otherwise. The switch is
                // redrawn from the server data only after a successful refetch.
                int at=apppushSwitch.isChecked()?0:1;
                devicePresenter.alertSettingModify(Config.getToken(),pushId,at,devicesCode);
                break;
            case R.id.closeWebview:
                finish();
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_notification_settings;
    }

    @Override
    public void onHttpSuccess(int what, Message msg) {
        super.onHttpSuccess(what, msg);
        switch (what) {
            case 112:
            case 111:
                CommonBean commonBean = (CommonBean)msg.obj;
                // Code 200 triggers a refetch of the whole list; any other reply shows its message
                // if there is one.
                if (commonBean != null && commonBean.getCode() == 200) {
                    devicePresenter.getSettingList(Config.getToken(),devicesCode);
                }else {
                    if (commonBean != null && !TextUtils.isEmpty(commonBean.getMessage())){
                        showToast(commonBean.getMessage());
                    }
                }
                break;
            case 108:
                // The field is replaced even by a failed reply, but the screen and the result are
                // only updated for code 200 with data.
                deviceSettingBean = (DeviceSettingBean) msg.obj;
                if (deviceSettingBean != null && deviceSettingBean.getCode() == 200 && deviceSettingBean.getData() != null) {
                    updateInfo();

                    setIntentResult();

                }else {
                    if (deviceSettingBean != null && !TextUtils.isEmpty(deviceSettingBean.getMessage())) {
                        showToast(deviceSettingBean.getMessage());
                    }
                }

                break;
        }
    }

    @Override
    public void onHttpError(int what, String msg, Object object) {
        super.onHttpError(what, msg, object);
        if (!TextUtils.isEmpty(msg)){
            showToast(msg);
        }
    }

}
