/*
 * Shows the settings screen, or only an account removal button when opened without settingType
 * "setting". Sign-out and removal share one dialog entry point that chooses by mode and account.
 * It uses a plain confirm dialog for signing out or removing a tourist account, and a
 * verification-code dialog for a phone or email account. Server successes for codes 2, 3 and 8 all
 * end in loginOut, which asks the server to delete Config.CID for the current token, clears the
 * stored login keys and returns to the login screen. The other rows open sub-screens through one
 * shared result launcher.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrerix.home.R;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.LanguageLocaleManage;
import com.syrerix.home.common.util.LoginUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.dialog.LogOffDialog;
import com.syrerix.home.dialog.TipsDialog;
import com.syrerix.home.presenter.LoginPresenter;
import com.syrerix.home.presenter.SettingPresenter;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Empty unless the intent passes settingType; "setting" selects the full settings mode.
     */
    private String settingType = "";
    private ActivityResultLauncher launcher;
    private LogOffDialog logOffDialog;//账号注销
    private TipsDialog tipsDialog;//tips
    private LoginPresenter loginPresenter;
    private LoginUtil loginUtil;
    private SettingPresenter settingPresenter;
    private TextView tvSlSwitch;

    public static void start(Activity activity) {
        Intent register = new Intent();
        register.setClass(activity, SettingActivity.class);
        activity.startActivityForResult(register, 1);
    }

    public static void start(Activity activity, String nickName, String userAvatarUrl) {
        Intent register = new Intent();
        register.setClass(activity, SettingActivity.class);
        register.putExtra("nickName", nickName);
        register.putExtra("userAvatarUrl", userAvatarUrl);
        activity.startActivityForResult(register, 1);
    }


    /**
     * Clearing local data and leaving do not wait for the delCID reply.
     */
    private void loginOut() {
        if (settingPresenter == null) {
            settingPresenter = new SettingPresenter(SettingActivity.this);
        }
        settingPresenter.delCID(Config.getToken(), Config.CID);

        showToast(getString(R.string.NAX_text_438));
        // Both the "tocket" and "token" keys are removed here; the tourist token is removed only
        // on the code-8 path before this call.
        SharedPreUtil.removeNode(mContext, "userid");
        SharedPreUtil.removeNode(mContext, "tocket");
        SharedPreUtil.removeNode(mContext, "token");
        SharedPreUtil.removeNode(mContext, "phone");
        SharedPreUtil.removeNode(mContext, "userName");
        SharedPreUtil.removeNode(mContext, "userPortrait");
        SharedPreUtil.removeNode(mContext, "wxName");
        SharedPreUtil.removeNode(mContext, "isBindWx");
        SharedPreUtil.removeNode(mContext, "flag");
        startActivity(new Intent(mContext, LoginActivity.class));
        logOutFinish();
    }

    @Override
    public void initData() {
        loginPresenter = new LoginPresenter(this);
        loginUtil = new LoginUtil();
        // tvSlSwitch is assigned in initView, so initView must run before this.
        tvSlSwitch.setText(LanguageLocaleManage.getLanguageName(this));
    }

    @Override
    public void initListener() {
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        result.getResultCode();
                    }
                });
    }

    @Override
    public void initView() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        setWhiteBar();
        buildDialog();
        Button btnSignOut = (Button) findViewById(R.id.btnSignOut);
        btnSignOut.setOnClickListener(this);
        Button btnRemoveAccount = findViewById(R.id.btnRemoveAccount);
        btnRemoveAccount.setOnClickListener(this);
        ScrollView scrollView = findViewById(R.id.scrollView);

        RelativeLayout rlFindNewDevice = (RelativeLayout) findView(R.id.rlFindNewDevice);
        rlFindNewDevice.setOnClickListener(this);
        RelativeLayout rlSystemLanguage = (RelativeLayout) findView(R.id.rlSystemLanguage);
        rlSystemLanguage.setOnClickListener(this);
        RelativeLayout rlSystemPower = (RelativeLayout) findView(R.id.rlSystemPower);
        rlSystemPower.setOnClickListener(this);
        RelativeLayout rlSystemSuggest = (RelativeLayout) findView(R.id.rlSystemSuggest);
        rlSystemSuggest.setOnClickListener(this);
        tvSlSwitch = (TextView) findView(R.id.tvSlSwitch);

        // A missing extra becomes empty, which selects the account-removal mode.
        settingType = getIntent().getStringExtra("settingType");
        if (settingType == null) {
            settingType = "";
        }
        // Settings mode shows the sign-out button and the option list; the other mode shows only
        // the removal button and hides the list.
        if (settingType.equals("setting")) {
            btnSignOut.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            btnRemoveAccount.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view, int pos) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btnSignOut:
                //注销账号
                showLoginOutDialog();
                break;
            // Both buttons reach showLoginOutDialog, which decides what happens from settingType
            // and the stored phone.
            case R.id.btnRemoveAccount://注销客户端的账号
                showLoginOutDialog();
                break;
            case R.id.rlFindNewDevice://查找新设备
                // Each sub-screen opens only if canStartLauncher allows it, and all of them share
                // the same launcher.
                if (canStartLauncher("fi")) {
                    Intent intent = new Intent(this, FindNewDeviceManageActivity.class);
                    launcher.launch(intent);
                }
                break;
            case R.id.rlSystemLanguage://语言
                if (canStartLauncher("fi")) {
                    Intent intent = new Intent(this, LanguageSettingActivity.class);
                    launcher.launch(intent);
                }
                break;
            case R.id.rlSystemPower://系统权限
                if (canStartLauncher("fi")) {
                    Intent intent = new Intent(this, SystemPowerActivity.class);
                    launcher.launch(intent);
                }
                break;
            case R.id.rlSystemSuggest://个性化建议
                if (canStartLauncher("fi")) {
                    Intent intent = new Intent(this, PersonalizationManageActivity.class);
                    launcher.launch(intent);
                }
                break;
        }
    }

    @Override
    public void onHttpError(int msgTask, String msg, Object objTag) {
        super.onHttpError(msgTask, msg, objTag);
        hideLoading();
        // Any non-empty error message is shown, whatever the request task.
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    public void onHttpSuccess(int msgTask, Message msg) {
        super.onHttpSuccess(msgTask, msg);
        hideLoading();
        // Codes 2 and 3 sign out at once; code 8 first drops the stored tourist token.
        if (msgTask == 2
                || msgTask == 3) {
            loginOut();
        } else if (msgTask == 8) {
            SharedPreUtil.removeNode(mContext, "touristToken");
            loginOut();
        }
    }

    @SuppressLint("RtlHardcoded")
    private void showLoginOutDialog() {
        String token = SharedPreUtil.getString("tocket", "");

        String phone = SharedPreUtil.getString("phone", "");
        // A stored phone value containing "tourist" marks a tourist account.
        boolean tourist = phone.contains("tourist");

        // Decides whether the account is a phone number or an email, which picks the removal
        // request below.
        String loginType = loginUtil.detectInputType(phone);
        // Settings mode wins over the tourist check; in settings mode, confirming only signs out
        // locally, with no server request.
        if (settingType.equals("setting") || tourist) {
            // Built only on the first call, so its listener keeps the token, phone and tourist
            // flag read at that time.
            if (tipsDialog == null) {
                tipsDialog = new TipsDialog(mContext, new NaxViewClickListener() {
                    @Override
                    public void onClick(View view, Object tag) {
                        if (view.getId() == R.id.btnConfirm) {
                            if (settingType.equals("setting")) {
                                loginOut();
                            } else if (tourist) {
                                showLoading();
                                loginPresenter.touristoffAccount(token, phone);
                            }
                        }
                    }
                });
            }
            if (settingType.equals("setting")) {
                tipsDialog.show();
                // setContext runs after show, with centred text for sign-out and left-aligned text
                // for tourist removal.
                tipsDialog.setContext(getString(R.string.NAX_text_436), Gravity.CENTER);
            } else if (tourist) {
                tipsDialog.show();
                tipsDialog.setContext(getString(R.string.NAX_text_437), Gravity.LEFT);
            }
        } else {
            if (logOffDialog == null) {
                logOffDialog = new LogOffDialog(mContext, new NaxViewClickListener() {
                    @Override
                    public void onClick(View view, Object tag) {
                        // The dialog reports the code-entry view itself, so the typed code is read
                        // from it and sent with the account and a fixed app label.
                        if (view.getId() == R.id.etVerifyCode) {
                            showLoading();
                            EditText editText = (EditText) view;
                            if (loginType.equals("phone")) {
                                loginPresenter.offAccount(phone, editText.getText().toString(), "示例应用");
                            } else {
                                loginPresenter.offEmailAccount(phone, editText.getText().toString(), "示例应用");
                            }
                        }
                    }
                });
            }
            logOffDialog.show();
            // setAccount runs on every call, so the dialog shows the current account even though
            // its listener was built earlier.
            logOffDialog.setAccount(phone, loginType);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_setting;
    }
}
