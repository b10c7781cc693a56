/*
 * Screen where the user picks or types a Wi‑Fi name and password and then passes them on to a
 * device-adding step. A scan-list dialog opens at start, and event-bus events refresh it or copy a
 * chosen network into the two fields. Pressing "next" checks the inputs and then shows a password
 * dialog, then a type-confirm dialog. That last dialog stores the pair in shared preferences and
 * launches ResetDeviceActivity or SearchDevicesActivity with the launcher registered in
 * initListener. When that activity returns result code 100, this one passes 100 back to its own
 * caller and closes.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.WifiInfoBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.ToastUtil;
import com.syrerix.home.dialog.WifiListDialog;
import com.syrerix.home.dialog.WifiPasswordDialog;
import com.syrerix.home.dialog.WifiTypeConfirmDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkSelectionActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox mute;

    private EditText passwordEditText;

    private ImageView togglePasswordVisibility;

    private TextView next;

    private ImageView wifiListBottom;

    private EditText wifiNameET;

    private WifiListDialog wifiListDialog;

    /**
     * Latest scan from Config.getWifiList. It is re-read each time the list is opened and on a
     * timeout event with msg_id 5000.
     */
    private List<ScanResult> mResultList;
    /**
     * Read from the "addType" extra with a default of 1. The values 3, 4 and 5 route to
     * SearchDevicesActivity, and every other value routes to ResetDeviceActivity.
     */
    private int addType;

    /**
     * Built lazily on the first confirm and reused afterwards; onDestroy dismisses it and clears
     * the reference.
     */
    private WifiTypeConfirmDialog wifiTypeConfirmDialog;


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(AnyEventType anyEventType) {
        // Every command, including the timeout, is ignored when the payload is null.
        if (anyEventType.getObj()==null){
            return;
        }
        switch (anyEventType.getCmd()){
            case "event_loading_timeout":
                dismissProgressDialog();
                // Every timeout dismisses the progress dialog, but only msg_id 5000 also re-reads
                // the scan list and pushes it into the open list dialog.
                if (anyEventType.msg_id==5000){
                    mResultList = Config.getWifiList(getContext());
                    wifiListDialog.initData(mResultList);
                }
                break;
            case "event_wifi_get_change":
                LogUtil.e("刷新wifi");
                // The progress dialog shown here is dismissed by the "event_loading_timeout"
                // branch above.
                showProgressDialog(getString(R.string.setTing_search));
                break;
            case "event_wifi_check":
                // The payload must be a WifiInfoBean, or the cast throws ClassCastException; its
                // name and password overwrite both fields.
                WifiInfoBean wifiInfo = (WifiInfoBean)anyEventType.getObj();
                wifiNameET.setText(wifiInfo.getWifiName());
                passwordEditText.setText(wifiInfo.getWifiPassword());
                if (wifiListDialog!=null&&wifiListDialog.isShowing()){
                    wifiListDialog.dismiss();
                }
                passwordEditText.requestFocus();

                break;
        }
    }

    private void  initInfo(){
        // The field starts hidden, and the toggle below compares against exactly this flag
        // combination.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 切换密码可见性
        togglePasswordVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the input type can move the cursor, so its position is saved here and
                // restored after the switch.
                int cursorPosition = passwordEditText.getSelectionStart(); // 保存光标位置
                // Any input type other than this exact hidden-password value falls to the else
                // branch, which hides the text again.
                if (passwordEditText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    // 显示密码
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    togglePasswordVisibility.setImageResource(R.drawable.ic_eye_open);
                } else {
                    // 隐藏密码
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    togglePasswordVisibility.setImageResource(R.drawable.ic_eye);
                }
                passwordEditText.setSelection(cursorPosition); // 恢复光标位置
            }
        });
    }
    private void openWifiList(List<ScanResult> datas){
        // The first call builds the dialog with the list. Later calls reuse it, showing it first
        // and then replacing its data.
        if (wifiListDialog==null){
            wifiListDialog = new WifiListDialog(this, datas);
            wifiListDialog.show();
        }else {
            wifiListDialog.show();
            wifiListDialog.initData(datas);
        }
    }
    @Override
    public void initData() {
        mResultList = Config.getWifiList(getContext());
        openWifiList(mResultList);
        // A missing extra gives 1, which leads to ResetDeviceActivity when the user confirms.
        addType = getIntent().getIntExtra("addType",1);
    }
    private ActivityResultLauncher launcher;
    @Override
    public void initListener() {

        // The launcher is created here and used later by the confirm dialog, so this must run
        // before any confirm click.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only code 100 is forwarded, as 100 with an empty intent, and this screen then
                // closes; any other result leaves the user here to retry.
                if (result.getResultCode()==100){
                    Intent intent=new Intent();
                    setResult(100,intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void initView() {
        mute=findView(R.id.mute);
        next=findView(R.id.next);
        passwordEditText = findViewById(R.id.passwordEditText);
        wifiNameET = findViewById(R.id.et_num2);
        togglePasswordVisibility = findViewById(R.id.togglePasswordVisibility);
        wifiListBottom = findViewById(R.id.wifi_list_bottom);
        findViewById(R.id.closeWebview).setOnClickListener(this);
        mute.setOnClickListener(this);
        next.setOnClickListener(this);
        wifiListBottom.setOnClickListener(this);

        setColorBar(R.color.white);

        initInfo();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v,int position) {
        switch (v.getId()){
            case R.id.closeWebview:
                finish();
                break;
            case R.id.wifi_list_bottom:
                mResultList = Config.getWifiList(getContext());
                openWifiList(mResultList);
                break;
            case R.id.mute:
                // The "next" view's selected state only mirrors the checkbox; the "next" branch
                // below checks mute itself rather than this state.
                if (mute.isChecked()){
                    next.setSelected(true);
                }else {
                    next.setSelected(false);
                }
                break;
            case R.id.next:
                // Checks run in order: an empty name stops first, then an unchecked box. An empty
                // password is allowed.
                if (wifiNameET.getText().toString().isEmpty()){
                    ToastUtil.show(getContext(),R.string.ADD_inputSsid);
                    return;
                }
                if (!mute.isChecked()){
                    ToastUtil.show(getContext(),R.string.ADD_CompleteOperation);
                    return;
                }

                WifiPasswordDialog wifiPasswordDialog=new WifiPasswordDialog(this,wifiNameET.getText().toString(),passwordEditText.getText().toString());
                wifiPasswordDialog.setOnConfirmListener(() -> showWifiTypeConfirmDialog());
                wifiPasswordDialog.show();
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_network_selection;
    }

    private void showWifiTypeConfirmDialog() {
        if (wifiTypeConfirmDialog == null) {
            // The listener reads both fields when clicked, not when the dialog is built, so edits
            // made after the first confirm are used by the reused dialog.
            wifiTypeConfirmDialog = new WifiTypeConfirmDialog(this,new NaxViewClickListener() {
                @Override
                public void onClick(View v, Object position) {
                    switch (v.getId()){
                        case R.id.btnConfirm:
                            // The pair is saved before the next screen opens, whatever that
                            // screen's result turns out to be.
                            setStorageWifiInfo(wifiNameET.getText().toString(),passwordEditText.getText().toString());
                            Intent intent = new Intent(getActivity(), ResetDeviceActivity.class);
                            if (addType == 3
                                    || addType == 4
                                    || addType == 5) {
                                intent = new Intent(getActivity(), SearchDevicesActivity.class);
                            }
                            intent.putExtra("addType",addType);
                            // The name and password travel as the extras "s" and "p", next to
                            // addType.
                            intent.putExtra("s",wifiNameET.getText().toString());
                            intent.putExtra("p",passwordEditText.getText().toString());
                            launcher.launch(intent);

                            break;
                    }
                }
            });
        }
        wifiTypeConfirmDialog.show();
    }
    /**
     * Keeps "wifi_list" as a JSON array of single-key objects mapping name to password. Example:
     * with [{"A":"1"}] stored, saving ("B","2") gives [{"A":"1"},{"B":"2"}], and then saving
     * ("A","3") rewrites the first entry in place to {"A":"3"}.
     */
    private void setStorageWifiInfo(String ssid,String pwd) {
        // An empty name saves nothing; a null or empty password is stored as "".
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            pwd = "";
        }

        if (mContext != null ) {
            String wifiList = SharedPreUtil.getString(mContext,"wifi_list", "");
            try {
                JSONArray jsonArray = null;
                if (!TextUtils.isEmpty(wifiList)) {
                    jsonArray = new JSONArray(wifiList);
                    int pos = -1;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The first object holding the name as a key is updated, and no duplicate
                        // entry is added.
                        if (jsonObject != null && jsonObject.has(ssid)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos >= 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(pos);
                        jsonObject.put(ssid, pwd);
                        jsonArray.put(pos,jsonObject);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(ssid, pwd);
                        jsonArray.put(jsonObject);
                    }
                } else {
                    jsonArray  = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(ssid, pwd);
                    jsonArray.put(jsonObject);
                }
                // Each call adds at most one entry, so dropping the oldest single entry keeps the
                // list at no more than 50.
                if (jsonArray.length() > 50) {
                    jsonArray.remove(0);
                }

                String result = jsonArray.toString();
                SharedPreUtil.saveString(mContext,"wifi_list", result);

            } catch (Exception e) {
                // On any error, such as unparsable stored text, the stored list is cleared and the
                // method calls itself once. With the empty string in place, that second call takes
                // the fresh-array branch.
                SharedPreUtil.saveString(mContext,"wifi_list", "");

                setStorageWifiInfo(ssid, pwd);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both dialogs are closed and released here, so the lazy checks above rebuild them if
        // needed.
        if (wifiTypeConfirmDialog != null) {
            wifiTypeConfirmDialog.dismiss();
        }
        wifiTypeConfirmDialog = null;

        if (wifiListDialog != null && wifiListDialog.isShowing()) {
            wifiListDialog.dismiss();
        }
        wifiListDialog = null;
    }
}
