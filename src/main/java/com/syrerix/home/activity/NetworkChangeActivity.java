/*
 * Changes the Wi-Fi network of the device passed in the "deviceBean" extra. The user types or
 * picks an SSID, enters a password and confirms it in WifiPasswordDialog. The values are then sent
 * by MQTTTools.sendCommand204 through a DevicePresenter. An HTTP success for id 114 swaps the
 * loading indicator for a progress dialog, which then waits on EventBus. The screen closes with a
 * success toast when an "event_mqttUpdateDevInfo" event reports the same device with the entered
 * SSID. A loading timeout dismisses the dialog. EventBus registration happens in initView and is
 * released in onDestroy.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.DeviceBean;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.bean.WifiInfoBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.MQTTTools;
import com.syrerix.home.dialog.WifiListDialog;
import com.syrerix.home.dialog.WifiPasswordDialog;
import com.syrerix.home.presenter.DevicePresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetworkChangeActivity extends BaseActivity implements View.OnClickListener {

  private EditText wifiNameET;
  private WifiListDialog wifiListDialog;
  private List<ScanResult> wifiLists;

  /**
   * Starts this screen for a result with request code 1, so the caller must be an Activity that
   * can receive it.
   */
  public static void start(Activity context, DeviceBean deviceBean) {
    Intent intent = new Intent();
    intent.putExtra("deviceBean", deviceBean);
    intent.setClass(context, NetworkChangeActivity.class);
    context.startActivityForResult(intent, 1);
  }

  /**
   * The password starts hidden. The eye icon toggles the field between the password and
   * visible-password input types, testing for the exact hidden-type combination.
   */
  private void initInfo() {
    // 隐藏密码
    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    // 操作事件
    togglePasswordVisibility.setOnClickListener(
        v -> {
          // The cursor position is saved before the input type changes and restored afterwards, so
          // toggling does not move the caret.
          int selection = passwordEditText.getSelectionStart();
          if (passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            // 密码不可见
            passwordEditText.setInputType(
                InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            togglePasswordVisibility.setImageResource(R.drawable.ic_eye_open); // 切换为眼睛图标
          } else {
            // 密码可见
            passwordEditText.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            togglePasswordVisibility.setImageResource(R.drawable.ic_eye); // 切换为密码图标
          }
          passwordEditText.setSelection(selection);
        });
  }

  /**
   * The list dialog is created once and reused. The scan list is reloaded on every open and pushed
   * into the dialog after it is shown.
   */
  private void openWifiList() {
    if (wifiListDialog == null) {
      wifiListDialog = new WifiListDialog(this);
    }
    wifiListDialog.show();
    wifiLists = Config.getWifiList(getContext());
    wifiListDialog.initData(wifiLists);
  }

  private DevicePresenter devicePresenter;

  /**
   * Shows loading before sending. The presenter is created on first use and reused for later
   * attempts.
   */
  private void setNetworkChangeValue() {
    showLoading();
    if (devicePresenter == null) {
      devicePresenter = new DevicePresenter(this);
    }
    MQTTTools.sendCommand204(
        devicePresenter, deviceBean.getDeviceId(), wifiNameET.getText().toString(), passwordEditText.getText().toString());
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void EventBus(AnyEventType event) {
    // Any event with a null payload is dropped before the switch, so a timeout event must carry a
    // non-null object to dismiss the progress dialog.
    if (event.getObj() == null) {
      return;
    }
    switch (event.getCmd()) {
      case "event_loading_timeout" -> { // loading超时
        dismissProgressDialog();
        // A msg_id of 15000 adds a specific toast after dismissal. Other ids only dismiss the
        // dialog.
        if (event.msg_id == 15000){
          showToast(getString(R.string.view_video_ap_46));
          return;
        }
      }
      case "event_wifi_get_change" -> {
        LogUtil.e("刷新wifi");
        // Refreshes the cached scan list and, if the dialog was ever created, its contents.
        wifiLists = Config.getWifiList(getContext());
        if (wifiListDialog != null) {
          wifiListDialog.initData(wifiLists);
        }
      }
      case "event_mqttUpdateDevInfo" -> {
        WebSocketBean webSocketBean = (WebSocketBean) event.getObj();
        // Success needs both matches. For example, devicesCode "A1" with wifiName "Home" finishes
        // the screen only if deviceBean's id is "A1" and the SSID field reads "Home".
        if (webSocketBean.getWifiName() == null) {
          return;
        }
        if (webSocketBean
                .getDevicesCode()
                .equals(deviceBean.getDeviceId())
            && webSocketBean.getWifiName()
            .equals(wifiNameET.getText().toString())) {
          dismissProgressDialog();
          showToast(getString(R.string.setTing_setSuccess));
          finish();
        }
      }
      case "event_wifi_check" -> {
        // Unlike onMessageEvent, this path fills in the password as well as the SSID, then closes
        // the list and moves focus to the password field.
        WifiInfoBean wifiInfoBean = (WifiInfoBean) event.getObj();
        wifiNameET.setText(wifiInfoBean.getWifiName());
        passwordEditText.setText(wifiInfoBean.getWifiPassword());
        if (wifiListDialog != null) {
          if (wifiListDialog.isShowing()) {
            wifiListDialog.dismiss();
          }
        }
        passwordEditText.requestFocus();
      }
    }
  }

  @Override
  public void initView() {
    passwordEditText = findViewById(R.id.passwordEditText);
    wifiNameET = findViewById(R.id.et_num2);
    togglePasswordVisibility = findViewById(R.id.togglePasswordVisibility);
    findViewById(R.id.next).setOnClickListener(this);
    findViewById(R.id.closeWebview).setOnClickListener(this);
    findViewById(R.id.wifi_list_bottom).setOnClickListener(this);
    setColorBar(R.color.white);
    // Registered while the views exist so that the subscriber methods can update them.
    // Unregistered in onDestroy.
    EventBus.getDefault().register(this);
    initInfo();
    // deviceBean is read here and used later, both when sending the command and when matching the
    // device in "event_mqttUpdateDevInfo".
    deviceBean = (DeviceBean) getIntent().getSerializableExtra("deviceBean");
  }

  @Override
  @SuppressLint("NonConstantResourceId")
  public void onClick(View view, int position) {
    switch (view.getId()) {
      case R.id.next -> {
        String wifiName = wifiNameET.getText().toString();
        String wifiPassword = passwordEditText.getText().toString();
        // The dialog is built with the current field texts before validation, so it shows exactly
        // the values that will be checked.
        WifiPasswordDialog dialog =
            new WifiPasswordDialog(this,wifiNameET.getText().toString(),passwordEditText.getText().toString());

        // The SSID is checked first, then the password. Either one empty shows its own toast and
        // stops before any dialog appears.
        if (TextUtils.isEmpty(wifiName)) {
          showToast(getString(R.string.setTing_SSID));
          return;
        } else if (TextUtils.isEmpty(wifiPassword)) {
          showToast(getString(R.string.setTing_wifiPwd));
          return;
        } else {
          dialog.setOnConfirmListener(
              () -> {
                setNetworkChangeValue();
              });
          dialog.show();
        }
      }
      case R.id.closeWebview -> finish();
      case R.id.wifi_list_bottom -> openWifiList();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onHttpError(int code, String msg, Object errorBean) {
    super.onHttpError(code, msg, errorBean);
    // Clears loading on any HTTP error and shows the server message when there is one. Id 114 is
    // additionally logged.
    hideLoading();
    if (!TextUtils.isEmpty(msg)) {
      showToast(msg);
    }
    switch (code) {
      case 114 -> {
        Log.i("TYPE_ApiMqttSendSetting", msg);
      }
    }
  }

  @Override
  public void onHttpSuccess(int msg_id, Message msg) {
    super.onHttpSuccess(msg_id, msg);
    hideLoading();
    switch (msg_id) {
      case 114 -> {
        // After the request for id 114 succeeds, a progress dialog stays up until the device's
        // update event or the timeout event arrives.
        showProgressDialog(getString(R.string.view_video_ap_45));
      }
    }
  }
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(WifiInfoBean wifiInfoBean) {
    if (wifiInfoBean == null){
      return;
    }
    if (wifiInfoBean.getWifiName() == null) {
      return;
    }
    NetworkChangeActivity.this.wifiNameET.setText(wifiInfoBean.getWifiName());
    if (wifiListDialog != null) {
      if (wifiListDialog.isShowing()) {
        wifiListDialog.dismiss();
      }
    }
    passwordEditText.requestFocus();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Assigned in initView and shared by initInfo, the click handler and both EventBus subscribers.
   */
  private EditText passwordEditText;
  private ImageView togglePasswordVisibility;
  private DeviceBean deviceBean;

  @Override
  public int getLayoutRes() {
    return R.layout.activity_network_change;
  }

  @Override
  public void initData() {

  }

  @Override
  public void initListener() {

  }
}
