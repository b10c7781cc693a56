/*
 * Runs the about screen, which shows the app icon and version, opens the agreement, privacy and
 * record pages, checks for a newer version, stores two on/off switches and opens four setting
 * screens. initView binds the views and routes every click to onClick, initData then fills the
 * switches and labels from Config, and initListener registers the launcher that the four setting
 * rows use. The version check goes through PointsPresenter, and its reply comes back through
 * onHttpSuccess or onHttpError, which both hide the loading indicator. Switch changes are saved as
 * "0" or "1" strings and announced on EventBus.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.VersionUpdateBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.LanguageLocaleManage;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.common.util.SystemUtil;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.dialog.VersionUpdateDialog;
import com.syrerix.home.presenter.PointsPresenter;

import org.greenrobot.eventbus.EventBus;

public class AboutActivity extends BaseActivity {

    /**
     * Supplies the addresses handed to WebViewActivity for the user agreement and privacy policy
     * pages.
     */
    private final SysLanguageHelper sysLanguageHelper = new SysLanguageHelper();
    private MySwitch switch_adp;
    private MySwitch switch_bluetooth;
    private VersionUpdateDialog versionUpdateDialog;
    private PointsPresenter presenter;
    /**
     * Four setting rows whose visibility is toggled together by the rl_show_adp row; each one
     * opens its own screen through launcher.
     */
    private  RelativeLayout rlFindNewDevice, rlSystemLanguage, rlSystemPower, rlSystemSuggest;

    /**
     * tvFndSwitch shows the stored Bluetooth state as open or close text, and tvSlSwitch shows the
     * current language name.
     */
    private TextView tvFndSwitch,tvSlSwitch;

    /**
     * Registered in initListener and null before that, so the setting rows depend on initListener
     * having run.
     */
    private ActivityResultLauncher launcher;

    /**
     * Shows the loading indicator, then sends the version request; the presenter is created on
     * first use and reused on later clicks.
     */
    private void getVersionUpdateInfo() {
        showLoading();
        if (mContext != null) {
            if (presenter == null)
                presenter = new PointsPresenter(this);
            String versionName = SystemUtil.getVersionName(mContext);
            // Sends the stored "tocket" string (empty if unset), an app label, the installed
            // version name and the platform string "android".
            presenter.appVersionGetNewVersion(SharedPreUtil.getString("tocket", ""), "X Smart Home", versionName, "android");
        }
    }


    /**
     * Uses views bound in initView, so it needs initView to run first; any stored value other than
     * "1" counts as off.
     */
    @Override
    public void initData() {
        switch_adp.setChecked(Config.getAdpState().equals("1"));
        switch_bluetooth.setChecked(Config.getBluetoothState().equals("1"));
        switch_adp.setChecked(Config.getAdpState().equals("1"));

        // Stored "1" shows the open text, and any other value shows the close text.
        if (Config.getBluetoothState().equals("1")){
            tvFndSwitch.setText(R.string.indexDiscoverBlueOpen);
        }else {
            tvFndSwitch.setText(R.string.close);
        }

        tvSlSwitch.setText(LanguageLocaleManage.getLanguageName(this));
    }



    @Override
    public void initListener() {
        // registerForActivityResult has to be called before the activity reaches STARTED, so it is
        // done here and not inside a click handler.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>(){
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only a canceled result refreshes the label, re-reading Config so the text
                // matches the stored Bluetooth state after the opened screen closes; the language
                // label is not refreshed here.
                if (result.getResultCode()==Activity.RESULT_CANCELED){
                    if (tvFndSwitch!=null) {
                        if (Config.getBluetoothState().equals("1")) {
                            tvFndSwitch.setText(R.string.indexDiscoverBlueOpen);
                        } else {
                            tvFndSwitch.setText(R.string.close);
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        setColorBar(R.color.white);

        ImageView appIcon         = findViewById(R.id.app_icon);
        TextView  appVersion      = findViewById(R.id.appversion);
        switch_adp                = findViewById(R.id.switch_adp);
        RelativeLayout rl_adb     = findViewById(R.id.rl_adp);
        RelativeLayout rl_show_adp= findViewById(R.id.rl_show_adp);
        RelativeLayout rl_bluetooth     = findViewById(R.id.rl_bluetooth);
        switch_bluetooth          = findViewById(R.id.switch_bluetooth);

        findViewById(R.id.top_bar).setOnClickListener(this);
        findViewById(R.id.record_number).setOnClickListener(this);
        TextView terms = findViewById(R.id.terms_and_conditions);
        terms.setOnClickListener(this);
        // The title is wrapped in 《》 for display, and onClick strips those marks again before
        // using it as the page title.
        terms.setText("《" + getString(R.string.userAgreement) + "》");
        TextView private_policy = findViewById(R.id.privacy_policy);
        private_policy.setOnClickListener(this);
        private_policy.setText("《" + getString(R.string.privacyPolicy) + "》");
        findViewById(R.id.feedback_button).setOnClickListener(this);
        rl_show_adp.setOnClickListener(this);
        switch_adp.setOnClickListener(this);
        switch_bluetooth.setOnClickListener(this);
        setColorBar(R.color.white);
//        glide为app图标设置圆角
        Glide.with(this).load(R.mipmap.logo).apply(RequestOptions.bitmapTransform(new RoundedCorners(60))).into(appIcon);

        appVersion.setText(getString(R.string.version) + SystemUtil.getVersionName(mContext));

        // 返回
        findViewById(R.id.ll_back).setOnClickListener(this);
        TextView mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(getString(R.string.about));

        // findView returns a general view type, hence the casts to the concrete widget types.
        rlFindNewDevice=(RelativeLayout) findView(R.id.rlFindNewDevice);
        rlFindNewDevice.setOnClickListener(this);

        rlSystemLanguage=(RelativeLayout) findView(R.id.rlSystemLanguage);
        rlSystemLanguage.setOnClickListener(this);

        rlSystemPower=(RelativeLayout) findView(R.id.rlSystemPower);
        rlSystemPower.setOnClickListener(this);

        rlSystemSuggest=(RelativeLayout) findView(R.id.rlSystemSuggest);
        rlSystemSuggest.setOnClickListener(this);

        //选择标记
        tvFndSwitch=(TextView) findView(R.id.tvFndSwitch);
        tvSlSwitch=(TextView) findView(R.id.tvSlSwitch);


        buildDialog();
    }

    @Override
    public void onClick(View v, int position) {

    }

    @Override
    public void onHttpError(int requestType, String message, Object json) {
        // The base handler runs first; the loading indicator is hidden on every error, and an
        // empty or null message skips the toast.
        super.onHttpError(requestType, message, json);
        hideLoading();
        if (TextUtils.isEmpty(message))
            return;
        showToast(message);
    }

    @Override
    public void onHttpSuccess(int requestCode, Message msg) {
        // The base handler runs and the loading indicator is hidden before the request code is
        // checked.
        super.onHttpSuccess(requestCode, msg);
        hideLoading();
        switch (requestCode) {
            case 260:
                // The 260 reply carries a VersionUpdateBean; when its data is null the method
                // returns without any dialog or toast.
                VersionUpdateBean versionUpdateBean = (VersionUpdateBean) msg.obj;
                try {
                    if (versionUpdateBean.getData() == null)
                        return;
                    // The dialog appears only when the update flag is true and the platform is
                    // exactly "android"; otherwise a toast says the version is current. The dialog
                    // is created once, and its content is set after each show.
                    if (versionUpdateBean.getData().isUpdate() && versionUpdateBean.getData().getPlatform().equals("android")) {
                        if (versionUpdateDialog == null)
                          versionUpdateDialog = new VersionUpdateDialog(mContext, mContext.getApplication());
                        versionUpdateDialog.show();
                        versionUpdateDialog.setUpdateContent(versionUpdateBean.getData());
                    } else {
                        showToast(getString(R.string.setTing_newest));
                    }
                } catch (Exception exception) {
                }
                break;
            default:
                break;
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; only one branch runs for each click.
        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.terms_and_conditions) {
            // When canStartLauncher returns false the click is dropped; web links pass
            // "WebViewActivity" and the setting rows pass "fi".
            if (!canStartLauncher("WebViewActivity")){
                return;
            }
            //用户协议
            WebViewActivity.start(getActivity(), getString(R.string.userAgreement).replace("《", "").replace("》", ""),  sysLanguageHelper.getUserProtocol());
        } else if (v.getId() == R.id.record_number) {
            if (!canStartLauncher("WebViewActivity")){
                return;
            }
            // Opens the record page in an outside app through ACTION_VIEW instead of
            // WebViewActivity.
            Uri uri = Uri.parse("https://beian.miit.gov.cn/#/Integrated/recordQuery");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (v.getId() == R.id.privacy_policy) {
            if (!canStartLauncher("WebViewActivity")){
                return;
            }
            WebViewActivity.start(getActivity(), getString(R.string.privacyPolicy).replace("《", "").replace("》", ""),  sysLanguageHelper.getPrivacyProtocol());
        } else if (v.getId() == R.id.feedback_button) {
            getVersionUpdateInfo();
        } else if (v.getId() == R.id.rl_show_adp) {
            // Rows change only when Config.TenChick() is true. Each row flips on its own, so the
            // four stay matched only if they start with the same visibility.
            if (Config.TenChick()){
                rlFindNewDevice.setVisibility(rlFindNewDevice.getVisibility()==View.VISIBLE ?View.GONE : View.VISIBLE);
                rlSystemLanguage.setVisibility(rlSystemLanguage.getVisibility()==View.VISIBLE ?View.GONE : View.VISIBLE);
                rlSystemPower.setVisibility(rlSystemPower.getVisibility()==View.VISIBLE ?View.GONE : View.VISIBLE);
                rlSystemSuggest.setVisibility(rlSystemSuggest.getVisibility()==View.VISIBLE ?View.GONE : View.VISIBLE);
            }
        } else if (v.getId() == R.id.switch_adp) {
            // The new state comes from the stored value, not from the widget: stored "1" writes
            // "0" and unchecks, and anything else writes "1" and checks. Saving under "adpState"
            // is what Config.getAdpState reads back in initData.
            if (Config.getAdpState().equals("1")) {
                switch_adp.setChecked(false);
                SharedPreUtil.saveString(mContext, "adpState", "0");
            } else {
                switch_adp.setChecked(true);
                SharedPreUtil.saveString(mContext, "adpState", "1");
            }

            // Both switches post the same event name; the number tells them apart, 0 for adp and 1
            // for Bluetooth.
            EventBus.getDefault().post(new AnyEventType<>("event_adp_bluetooth_update", 0, "000"));
        } else if (v.getId() == R.id.switch_bluetooth) {
            // Same toggle as the adp switch, stored under "bluetoothState", the key whose value
            // initData and the result callback use for the label.
            if (Config.getBluetoothState().equals("1")) {
                switch_bluetooth.setChecked(false);
                SharedPreUtil.saveString(mContext, "bluetoothState", "0");
            } else {
                switch_bluetooth.setChecked(true);
                SharedPreUtil.saveString(mContext, "bluetoothState", "1");
            }

            EventBus.getDefault().post(new AnyEventType<>("event_adp_bluetooth_update", 1, "000"));
        }else if (v.getId() == R.id.rlFindNewDevice){
            if (!canStartLauncher("fi"))
            {
                return;
            }
            // Opened through launcher, not startActivity, so closing the screen triggers the label
            // refresh set up in initListener.
            Intent intent = new Intent(this, FindNewDeviceManageActivity.class);
            launcher.launch(intent);
        }else if (v.getId() == R.id.rlSystemLanguage){
            if (!canStartLauncher("fi"))
            {
                return;
            }
            Intent intent = new Intent(this, LanguageSettingActivity.class);
            launcher.launch(intent);
        }
        else if (v.getId() == R.id.rlSystemPower){
            if (!canStartLauncher("fi"))
            {
                return;
            }
            Intent intent = new Intent(this, SystemPowerActivity.class);
            launcher.launch(intent);
        }
        else if (v.getId() == R.id.rlSystemSuggest){
            if (!canStartLauncher("fi"))
            {
                return;
            }
            Intent intent = new Intent(this, PersonalizationManageActivity.class);
            launcher.launch(intent);
        }
    }

    @Override
    public int getLayoutRes() {
        // Layout that supplies every id looked up in initView.
        return R.layout.activity_about;
    }
}
