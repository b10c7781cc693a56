/*
 * Shows a device's recording settings and sends changes to the device as small JSON commands. The
 * settings live in a DeviceRemarkBean passed in by start. upData redraws every row from that bean
 * and sets it as the activity result. Clicks go through setType, which shows a progress dialog and
 * sends the command through DevicePresenter.apiMqttSendSetting. The screen only changes when an
 * "event_mqttUpdateDevInfo" event for this device arrives. EventBus merges that event's non-null
 * fields into the same bean and calls upData again, so the bean is the single state shared by the
 * event handler, the redraw and the returned result.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.DeviceRemarkBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.dialog.TipHomeCommonDialog;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingSettingsActivity extends BaseActivity implements View.OnClickListener {

    private CircularProgressIndicator progressIndicator;
    private TextView percentage;

    private RelativeLayout standardDefinitionRL;
    private RelativeLayout highDefinitionRL;

    private ImageView standardDefinitionTV;
    private ImageView highDefinitionIV;

    private ImageView full_day_recording;
    private ImageView detection_recording;
    private RelativeLayout full_day_recording_layout;
    private RelativeLayout detection_recording_layout;

    private LinearLayout ll_has_sd;
    private ImageView iv_no_sd;
    private TextView tv_no_sd;
    private RelativeLayout cloud_layout;
    private RelativeLayout sd_card_layout;
    private ImageView iv_cloud_select;
    private ImageView iv_sd_select;
    private RelativeLayout detection_pir_layout;
    private ImageView detection_pir;
    private Button format_sd_card;
    private Intent intentResult;
    private ImageView full_cloud;
    private RelativeLayout full_cloud_layout;
    private LinearLayout ll_has_sd_show;
    private TextView tv_full_cloud;
    private TextView tv_full_day;

    private DeviceRemarkBean remark;
    private String devicesCode;
    public DevicePresenter devicePresenter;

    /**
     * Set by upData to 1 only when recoVersion and cloudStorageReco both parse to 1, otherwise 0.
     * When it is 1, the cloud rows are forced visible and the SD rows are re-decided from SD
     * capacity alone. It shares its name with the setType(int, int) method but is a separate
     * field.
     */
    private int setType = 0;//记录视频修改的 1为设备端的修改方式


    /**
     * Opens confirm dialog "13" full width and centred, with a transparent background. Touching
     * outside does not close it. Cancel only closes the dialog. The right button sends command
     * 207, and because 207 matches none of the branches in setType, the JSON carries only the
     * code.
     */
    private void showBack() {
        tipHomeCommonDialog = new TipHomeCommonDialog(this, "13");
        tipHomeCommonDialog.show();
        Window window = tipHomeCommonDialog.getWindow();
        Objects.requireNonNull(window);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipHomeCommonDialog.getWindow().setGravity(Gravity.CENTER);
        tipHomeCommonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipHomeCommonDialog.setCanceledOnTouchOutside(false);
        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
            @Override
            public void clickCancel(String code) {
                tipHomeCommonDialog.cancel();
            }

            @Override
            public void clickRight(String code) {
                setType(207, 1);

            }

        });
    }


    /**
     * The device id travels as "devicesCode" and the remark bean as "device", which are the keys
     * initData reads back. Request code 1 lets the caller pick up the RESULT_OK intent that upData
     * keeps refreshing.
     */
    public static void start(Activity activity, DeviceBean device, DeviceRemarkBean remark) {
        Intent intent = new Intent();
        intent.putExtra("devicesCode", device.getDeviceId());
        intent.putExtra("device", remark);
        intent.setClass(activity, RecordingSettingsActivity.class);
        activity.startActivityForResult(intent, 1);

    }

    @Override
    public void EventBus(AnyEventType mAnyEventType) {
        super.EventBus(mAnyEventType);
        // Events without a payload are ignored for every command, including the timeout toast
        // below.
        if (mAnyEventType.getObj() == null) {
            return;
        }
        switch (mAnyEventType.getCmd()) {
            case "event_mqttUpdateDevInfo":
                // The progress dialog opened by setType is dismissed for any device's update,
                // before the device code is checked.
                dismissProgressDialog();
                WebSocketBean webSocket = (WebSocketBean) mAnyEventType.getObj();

                // Only updates for this screen's device change the bean. Null fields in the update
                // keep their old values, so a partial update leaves the other settings as they
                // were.
                if (webSocket.getDevicesCode().equals(devicesCode)) {
                    if (webSocket.getSdCapacity() != null) {
                        remark.setSdCapacity(webSocket.getSdCapacity());
                    }
                    if (webSocket.getSdMoveMode() != null) {
                        remark.setSdMoveMode(webSocket.getSdMoveMode());
                    }
                    if (webSocket.getCloudStorage() != null) {
                        remark.setCloudStorage(webSocket.getCloudStorage());
                    }
                    if (webSocket.getCloudStorageReco() != null) {
                        remark.setCloudStorageReco(webSocket.getCloudStorageReco());
                    }
                    if (webSocket.getCloudRecoModu() != null) {
                        remark.setCloudRecoModu(webSocket.getCloudRecoModu());
                    }
                    if (webSocket.getSdCardReco() != null) {
                        remark.setSdCardReco(webSocket.getSdCardReco());
                    }
                    if (webSocket.getPirSysMode() != null) {
                        remark.setPirSysMode(webSocket.getPirSysMode());
                    }
                    if (webSocket.getPriDevice() != null) {
                        remark.setPriDevice(webSocket.getPriDevice());
                    }
                    if (webSocket.getPirAlert() != null) {
                        remark.setPirAlert(webSocket.getPirAlert());
                    }
                    if (webSocket.getMoveAlert() != null) {
                        remark.setMoveAlert(webSocket.getMoveAlert());
                    }
                    if (webSocket.getSdMoveMode() != null) {
                        remark.setSdMoveMode(webSocket.getSdMoveMode());
                    }
                    if (webSocket.getRecoVersion() != null) {
                        remark.setRecoVersion(webSocket.getRecoVersion());
                    }
                    upData();
                }
                break;
            case "event_loading_timeout":
                // The timeout toast only shows for this one message id; other timeout ids are
                // ignored here.
                if (mAnyEventType.msg_id == 15000) {
                    ToastUtil.show(this, getString(R.string.view_video_ap_46));
                }
                break;
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The bean may be missing; upData then shows a toast and closes the screen.
        remark = (DeviceRemarkBean) intent.getSerializableExtra("device");
        devicesCode = (String) intent.getSerializableExtra("devicesCode");
        upData();

    }

    @Override
    public void initListener() {
        // setType sends every command through this presenter, so it must exist before the first
        // click.
        devicePresenter = new DevicePresenter(this);
    }

    @Override
    public void initView() {
        percentage = findViewById(R.id.percentage);
        highDefinitionIV = findViewById(R.id.high_definition);
        standardDefinitionTV = findViewById(R.id.standard_definition);
        progressIndicator = findViewById(R.id.progress_indicator);
        highDefinitionRL = findViewById(R.id.high_definition_layout);
        standardDefinitionRL = findViewById(R.id.standard_definition_layout);

        detection_recording = findViewById(R.id.detection_recording);
        full_day_recording = findViewById(R.id.full_day_recording);
        full_day_recording_layout = findViewById(R.id.full_day_recording_layout);
        detection_recording_layout = findViewById(R.id.detection_recording_layout);
        ll_has_sd = findView(R.id.ll_has_sd);
        iv_no_sd = findView(R.id.iv_no_sd);
        tv_no_sd = findView(R.id.tv_no_sd);
        cloud_layout = findView(R.id.cloud_layout);
        sd_card_layout = findView(R.id.sd_card_layout);
        iv_cloud_select = findView(R.id.iv_cloud_select);
        iv_sd_select = findView(R.id.iv_sd_select);

        detection_pir_layout = findView(R.id.detection_pir_layout);
        detection_pir = findView(R.id.detection_pir);
        format_sd_card = findView(R.id.format_sd_card);
        full_cloud = findView(R.id.full_cloud);
        full_cloud_layout = findView(R.id.full_cloud_layout);
        ll_has_sd_show = findView(R.id.ll_has_sd_show);

        setColorBar(R.color.white);
        highDefinitionRL.setOnClickListener(this);
        standardDefinitionRL.setOnClickListener(this);
        full_day_recording_layout.setOnClickListener(this);
        detection_recording_layout.setOnClickListener(this);
        cloud_layout.setOnClickListener(this);
        sd_card_layout.setOnClickListener(this);
        format_sd_card.setOnClickListener(this);
        // The close control acts as the back button and finishes the screen through onClick.
        findViewById(R.id.closeWebview).setOnClickListener(this);
        full_cloud_layout.setOnClickListener(this);
        detection_pir_layout.setOnClickListener(this);

        tv_full_cloud = findViewById(R.id.tv_full_cloud);
        tv_full_day = findView(R.id.tv_full_day);


    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int id) {
        switch (v.getId()) {
            case R.id.high_definition_layout://高清
                setType(209, 1);
                break;
            case R.id.standard_definition_layout://标清
                setType(209, 0);
                break;
            case R.id.full_day_recording_layout://全天录像
            // The SD card row and the full-day row send the same command, 203 with mode 0.
            case R.id.sd_card_layout://SD卡录像
                setType(203, 0);
                break;
            case R.id.detection_recording_layout://检测录像
                setType(203, 1);
                break;
            case R.id.detection_pir_layout: //pir感应
                setType(203, 4);
                break;
            case R.id.format_sd_card://格式化SD卡
                showBack();
                break;
            case R.id.closeWebview:
                finish();
                break;
            case R.id.cloud_layout://云录像
                //点击进入购买页面
                if (remark != null && remark.getCloudStorage() != null) {
                    // Only a stored cloud state that parses to exactly 0 opens purchase dialog
                    // "23". Any other value, or a null bean or field, makes the click do nothing.
                    if (Integer.parseInt(remark.getCloudStorage()) == 0) {
                        tipHomeCommonDialog = new TipHomeCommonDialog(mContext, "23");
                        tipHomeCommonDialog.show();
                        tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
                            @Override
                            public void clickCancel(String code) {

                            }

                            @Override
                            public void clickRight(String code) {
                                // The purchase screen gets a new bean that carries only the type
                                // "monitor2" and this device's code, under the same "device" key.
                                DeviceListBean.DeviceDataBean bean = new DeviceListBean.DeviceDataBean();
                                bean.setDevicesType("monitor2");
                                bean.setDevicesCode(devicesCode);

                                Intent intent = new Intent();
                                intent.putExtra("device", bean);
                                intent.setClass(mContext, CloudStoragePurchaseActivity.class);
                                startActivity(intent);
                            }
                        });
                        return;
                    }
                }


                break;
            case R.id.full_cloud_layout:
                setType(225, 1);
                break;
        }
    }


    /**
     * Builds {"code": type} and adds mode under a key chosen by type: 225 uses cloudStorageReco,
     * 203 uses sdMoveMode and 209 uses sdCardReco. Any other code, such as 207, is sent with the
     * code alone. For example, setType(209, 1) sends {"code":209,"sdCardReco":1}. The bean is not
     * changed here; it changes when the device's update event comes back.
     */
    public void setType(int type, int mode) {
        showProgressDialog(getString(R.string.view_video_ap_45));
        JSONObject js = new JSONObject();
        try {
            js.put("code", type);
            if (type == 225) {//全云录像
                js.put("cloudStorageReco", mode);
            } else if (type == 203) {//检测录像 全天录像 sd卡录像
                js.put("sdMoveMode", mode);
            } else if (type == 209) {//高清 标清
                js.put("sdCardReco", mode);
            }
            devicePresenter.apiMqttSendSetting(Config.getToken(), devicesCode, js.toString());
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked, so nothing is sent.
            throw new RuntimeException(e);
        }

    }


    /**
     * Redraws the screen from the bean in a fixed order. Later checks override earlier ones, and
     * the final label check reads the visibilities set above, so the blocks cannot be reordered
     * freely. The numeric fields are expected to hold integer strings, because Integer.parseInt
     * throws on any other text.
     */
    @SuppressLint("SetTextI18n")
    public void upData() {
        // With no bean there is nothing to draw, so the screen closes before any field is read.
        if (remark == null) {
            ToastUtil.show(this, getString(R.string.NAX_text_283));
            finish();
            return;
        }

        // Entered when either the SD card or cloud storage reports a positive value. The progress
        // ring shows the SD capacity, or 0 when it is null. For example, sdCapacity "40" gives 40
        // and "40%".
        if ((remark.getSdCapacity() != null && Integer.parseInt(remark.getSdCapacity()) > 0) || (remark.getCloudStorage() != null && Integer.parseInt(remark.getCloudStorage()) > 0)) {
            int cloudCapacity = remark.getSdCapacity() != null ? Integer.parseInt(remark.getSdCapacity()) : 0;
            progressIndicator.setProgressCompat(cloudCapacity, true);
            percentage.setText(cloudCapacity + "%");

            progressIndicator.setVisibility(View.VISIBLE);
            ll_has_sd.setVisibility(View.VISIBLE);
            iv_no_sd.setVisibility(View.GONE);
            tv_no_sd.setVisibility(View.GONE);
            ll_has_sd_show.setVisibility(View.VISIBLE);

            // Cloud only, with no usable SD card, for example sdCapacity "0" and cloudStorage "1".
            // The SD ring is swapped for the no-SD views, but ll_has_sd_show stays visible so the
            // cloud options remain reachable.
            if (remark.getSdCapacity() == null || cloudCapacity <= 0) {
                progressIndicator.setVisibility(View.GONE);
                ll_has_sd.setVisibility(View.GONE);
                iv_no_sd.setVisibility(View.VISIBLE);
                tv_no_sd.setVisibility(View.VISIBLE);
            }

        } else {
            // An SD capacity of -1 gets its own message and dialog "18". Any dialog already
            // showing is dismissed first so only one stays open. Cancel closes the whole screen,
            // and the right button sends command 207.
            if (remark.getSdCapacity() != null && Integer.parseInt(remark.getSdCapacity()) == -1) {
                tv_no_sd.setText(getString(R.string.SDError));
                if (tipHomeCommonDialog != null && tipHomeCommonDialog.isShowing()) {
                    tipHomeCommonDialog.dismiss();
                }
                tipHomeCommonDialog = new TipHomeCommonDialog(mContext, "18");
                tipHomeCommonDialog.show();
                tipHomeCommonDialog.setListener(new TipHomeCommonDialog.ITipDialogListener() {
                    @Override
                    public void clickCancel(String code) {
                        finish();
                    }

                    @Override
                    public void clickRight(String code) {
                        setType(207, 1);

                    }

                });

            }
            // Neither storage is usable, so every SD view, including ll_has_sd_show, is hidden.
            progressIndicator.setVisibility(View.GONE);
            ll_has_sd.setVisibility(View.GONE);
            iv_no_sd.setVisibility(View.VISIBLE);
            tv_no_sd.setVisibility(View.VISIBLE);
            ll_has_sd_show.setVisibility(View.GONE);

        }

        //SD卡布局显示隐藏
        if (remark.getSdCapacity() != null && Integer.parseInt(remark.getSdCapacity()) > 0) {
            sd_card_layout.setVisibility(View.VISIBLE);
        } else {
            sd_card_layout.setVisibility(View.GONE);
        }


        // The SD tick shows for any sdMoveMode except 3, and is hidden when the field is null.
        if (remark.getSdMoveMode() != null && (Integer.parseInt(remark.getSdMoveMode()) != 3)) {
            iv_sd_select.setVisibility(View.VISIBLE);
        } else {
            iv_sd_select.setVisibility(View.GONE);
        }
        if (remark.getRecoVersion() != null && Integer.parseInt(remark.getRecoVersion()) == 1 && remark.getCloudStorageReco() != null && Integer.parseInt(remark.getCloudStorageReco()) == 1) {
            setType = 1;
        } else {
            setType = 0;
        }

        // A cloud state of 0 still shows the cloud row, so the click handler can offer the
        // purchase dialog. Negative or null values hide it unless the flag is 1.
        if ((remark.getCloudStorage() != null && Integer.parseInt(remark.getCloudStorage()) >= 0) || setType == 1) {
            cloud_layout.setVisibility(View.VISIBLE);
        } else {
            cloud_layout.setVisibility(View.GONE);
        }

        if ((remark.getCloudStorageReco() != null && Integer.parseInt(remark.getCloudStorageReco()) == 1) || setType == 1) {
            iv_cloud_select.setVisibility(View.VISIBLE);
            full_cloud.setVisibility(View.VISIBLE);
        } else {
            iv_cloud_select.setVisibility(View.GONE);
            full_cloud.setVisibility(View.GONE);
        }

        // sdCardReco 0 marks standard definition; any other value marks high definition.
        if (remark.getSdCardReco() == 0) {
            standardDefinitionTV.setVisibility(View.VISIBLE);
            highDefinitionIV.setVisibility(View.GONE);
        } else {
            standardDefinitionTV.setVisibility(View.GONE);
            highDefinitionIV.setVisibility(View.VISIBLE);
        }
        // Full-day recording is hidden when cloud recording is on or pirSysMode is 2.
        if ((remark.getCloudStorageReco() != null && Integer.parseInt(remark.getCloudStorageReco()) == 1) || (remark.getPirSysMode() != null && Integer.parseInt(remark.getPirSysMode()) == 2)) {
            full_day_recording_layout.setVisibility(View.GONE);
        } else {
            full_day_recording_layout.setVisibility(View.VISIBLE);
        }
        if (remark.getPriDevice() != null) {
            detection_pir_layout.setVisibility(View.VISIBLE);
        } else {
            detection_pir_layout.setVisibility(View.GONE);
        }
        // Detection recording needs a positive SD capacity, at least one of pirAlert or moveAlert,
        // and no cloudRecoModu field.
        if (remark.getCloudRecoModu() != null || (remark.getSdCapacity() == null || Integer.parseInt(remark.getSdCapacity()) <= 0) || (remark.getPirAlert() == null && remark.getMoveAlert() == null)) {
            detection_recording_layout.setVisibility(View.GONE);
        } else {
            detection_recording_layout.setVisibility(View.VISIBLE);
        }

        //全云录像
        if ((remark.getCloudRecoModu() != null && remark.getSdMoveMode() != null && (Integer.parseInt(remark.getSdMoveMode()) != 0)) || (remark.getCloudStorageReco() != null && Integer.parseInt(remark.getCloudStorageReco()) == 1) || setType == 1) {
            full_cloud_layout.setVisibility(View.VISIBLE);//全云录像时候
            tv_full_cloud.setVisibility(View.VISIBLE);
            detection_recording_layout.setVisibility(View.GONE);
        } else {
            full_cloud_layout.setVisibility(View.GONE);//全云录像时候
            tv_full_cloud.setVisibility(View.GONE);
        }

        // Only modes 0, 1 and 4 move the selection mark. Other values, such as 3, leave the marks
        // as the last redraw set them.
        if (remark.getSdMoveMode() != null) {
            if (Integer.parseInt(remark.getSdMoveMode()) == 0) {
                full_day_recording.setVisibility(View.VISIBLE);
                detection_recording.setVisibility(View.GONE);
                detection_pir.setVisibility(View.GONE);
            } else if (Integer.parseInt(remark.getSdMoveMode()) == 1) {
                full_day_recording.setVisibility(View.GONE);
                detection_recording.setVisibility(View.VISIBLE);
                detection_pir.setVisibility(View.GONE);
            } else if (Integer.parseInt(remark.getSdMoveMode()) == 4) {
                full_day_recording.setVisibility(View.GONE);
                detection_recording.setVisibility(View.GONE);
                detection_pir.setVisibility(View.VISIBLE);
            }
        }
        // With the flag at 1, the three SD rows are decided again from SD capacity alone,
        // overriding the cloud-based hiding above. For example, recoVersion "1", cloudStorageReco
        // "1", sdCapacity "50" and pirSysMode null hide full-day at the earlier check and show it
        // again here.
        if (setType == 1) {
            if ((remark.getSdCapacity() != null && Integer.parseInt(remark.getSdCapacity()) > 0) && (remark.getPirSysMode() == null || Integer.parseInt(remark.getPirSysMode()) != 2)) {
                full_day_recording_layout.setVisibility(View.VISIBLE);
            } else {
                full_day_recording_layout.setVisibility(View.GONE);
            }
            if (!((remark.getSdCapacity() != null && Integer.parseInt(remark.getSdCapacity()) > 0) && (remark.getPirAlert() != null || remark.getMoveAlert() != null))) {
                detection_recording_layout.setVisibility(View.GONE);
            } else {
                detection_recording_layout.setVisibility(View.VISIBLE);
            }

            if ((remark.getSdCapacity() != null && Integer.parseInt(remark.getSdCapacity()) > 0) && (remark.getPriDevice() != null)) {
                detection_pir_layout.setVisibility(View.VISIBLE);
            } else {
                detection_pir_layout.setVisibility(View.GONE);
            }
        }
        // The section label is hidden only when all three recording-mode rows ended up hidden, so
        // this check must stay after every visibility decision above.
        if (full_day_recording_layout.getVisibility() == View.GONE && detection_recording_layout.getVisibility() == View.GONE && detection_pir_layout.getVisibility() == View.GONE) {
            tv_full_day.setVisibility(View.GONE);
        } else {
            tv_full_day.setVisibility(View.VISIBLE);
        }

        // One result intent is reused across redraws, and RESULT_OK is set on each pass. The
        // caller of start therefore receives the bean as it stood at the last redraw.
        if (intentResult == null) {
            intentResult = new Intent();
        }
        intentResult.putExtra("r", "r");
        intentResult.putExtra("remark", remark);
        setResult(RESULT_OK, intentResult);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_recording_settings;
    }
}
