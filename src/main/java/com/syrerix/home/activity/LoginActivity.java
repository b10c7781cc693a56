/*
 * Runs the login screen, where the user can sign in with a phone or email verification code,
 * through WeChat, through Google, or as a tourist. Every sign-in path first checks
 * isSelectedProtocol. If the flag is false, the path stores its type in LOGIN_TYPE and opens a
 * consent dialog, whose confirm button sets the flag and reruns that same path. Server replies
 * arrive in onHttpSuccess and onHttpError, keyed by a numeric source. Successful LoginBeans go to
 * setLoginData, which saves the session to shared preferences and the local database, then opens
 * MainActivity and closes this screen. A Timer counts down the resend delay and posts the button
 * label to a main-looper Handler.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.syrerix.home.R;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.LoginBean;
import com.syrerix.home.bean.ReqSetLanguageBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.FeedingPlanUtils;
import com.syrerix.home.common.util.LoginUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.common.view.CustomClickableCloudSpan;
import com.syrerix.home.dialog.LoginProtocolDialog;
import com.syrerix.home.dialog.LoginTipsDialog;
import com.syrerix.home.dialog.TipsDialog;
import com.syrerix.home.presenter.LoginPresenter;
import com.syrerix.home.presenter.SettingPresenter;
import com.syrerix.home.wxapi.WxUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 登录页面
 */
public class LoginActivity extends BaseActivity {
    private EditText etAccountNumber;
    private EditText etVerifyCode;
    private Button btnGetCode;
    private Button btnLogin;
    private ImageView ivWechatLogin;
    private Button btnGoogleLogin;
    private ImageView ivCheckbox;
    private LinearLayout llTouristLogin;
    private LinearLayout llChangeLanguage;
    private TextView tvProtocol;
    private TextView tvHint86;

    /**
     * Seconds left before another code may be requested. onHttpSuccess sets it to 60 for sources 6
     * and 7, the Timer thread decrements it, and getVerifyCode does nothing while it is above
     * zero.
     */
    private int countdown = 0;
    private Timer timer;
    private final int HANDLER_MSG_UPDATE_GET_CODE = 10;
    private SysLanguageHelper sysLanguageHelper = new SysLanguageHelper();
    private boolean isSelectedProtocol = false;//是否已同意协议
    private LoginProtocolDialog loginProtocolDialog;//隐私协议弹窗
    private LoginTipsDialog loginTipsDialog;//游客登录提示弹窗
    private final int LOGIN_TYPE_ACCOUNT = 1, LOGIN_TYPE_WECHAT = 2, LOGIN_TYPE_FACEBOOK = 3, LOGIN_TYPE_TOURIST = 4, LOGIN_TYPE_GOOGLE = 5;
    /**
     * Holds the sign-in path that is waiting for protocol consent. The consent dialog's listener
     * reads this field when the button is clicked, not when the dialog is built, so one cached
     * dialog always retries the path stored most recently.
     */
    private int LOGIN_TYPE = 0;
    private LoginPresenter loginPresenter;
    private ActivityResultLauncher launcher;
    private SettingPresenter settingPresenter;//设置语言

    private LoginUtil loginUtil;


    /**
     * Tied to the main looper so label changes made from the Timer's background thread are carried
     * out on the UI thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only messages tagged HANDLER_MSG_UPDATE_GET_CODE carry a label. The label text
            // travels in the message Bundle under the key "text".
            if (msg.what == HANDLER_MSG_UPDATE_GET_CODE) {
                String text = msg.getData().getString("text");
                btnGetCode.setText(text);
            }
        }
    };

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }

    @SuppressLint("CutPasteId")
    @Override
    public void initView() {
        // This runs before anything else because the Activity Result API needs launchers
        // registered before the activity is started.
        initLauncher();
        etAccountNumber = findView(R.id.etAccountNumber);
        etVerifyCode = findView(R.id.etVerifyCode);
        btnGetCode = findView(R.id.btnGetCode);
        btnLogin = findView(R.id.btnLogin);
        ivWechatLogin = findView(R.id.ivWechatLogin);
        btnGoogleLogin = findView(R.id.btnGoogleLogin);
        ivCheckbox = findView(R.id.ivCheckbox);
        llTouristLogin = findView(R.id.llTouristLogin);
        llChangeLanguage = findView(R.id.llChangeLanguage);
        tvProtocol = findView(R.id.tvProtocol);
        tvHint86 = findView(R.id.tvHint86);
        initProtocol();
        buildDialog();
        String packageType = getString(R.string.current_package_type);
        // An empty package type, or the value "china", shows the WeChat icon and hides Google
        // sign-in. Any other value does the reverse.
        if (!TextUtils.isEmpty(packageType) && !TextUtils.equals(packageType, "china")) {
            btnGoogleLogin.setVisibility(View.VISIBLE);
            ivWechatLogin.setVisibility(View.GONE);
        } else {
            btnGoogleLogin.setVisibility(View.GONE);
            ivWechatLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        loginPresenter = new LoginPresenter(this);
        loginUtil = new LoginUtil();
        // The LoginUtil instance built here serves input-type detection, phone validation and the
        // Google sign-in start. That is why initData must run before any listener that uses
        // loginUtil can fire.
        loginUtil.initGSO(this);
    }

    @Override
    public void initListener() {
        btnGetCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivWechatLogin.setOnClickListener(this);
        btnGoogleLogin.setOnClickListener(this);
        ivCheckbox.setOnClickListener(this);
        llTouristLogin.setOnClickListener(this);
        llChangeLanguage.setOnClickListener(this);
        etAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String accountNumber = s.toString();
                // The hint is shown only when the input is classed as a phone number, passes the
                // Chinese-number check, and the localized account hint contains one of two fixed
                // phrases. Input that passes both checks while the hint lacks both phrases leaves
                // the current visibility unchanged.
                if (loginUtil.detectInputType(accountNumber).equals("phone") && loginUtil.isChinesePhoneNumber(accountNumber)) {
                    String tip = getString(R.string.NAX_text_313);
                    if (tip.contains("手机号或邮箱地址") || tip.contains("手機號或郵箱地址")) {
                        tvHint86.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvHint86.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v, int position) {
        // Every handled view is registered in initListener with this activity as its listener. A
        // click on any other view falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.btnGetCode:
                getVerifyCode();
                break;
            case R.id.btnLogin:
                goToLogin();
                break;
            case R.id.ivWechatLogin:
                goToWechatLogin();
                break;
            case R.id.btnGoogleLogin:
                goToGoogleLogin();
                break;
            case R.id.ivCheckbox:
                changeProtocolSelectStatus();
                break;
            case R.id.llTouristLogin:
                goToTouristLogin();
                break;
            case R.id.llChangeLanguage:
                startActivity(new Intent(this, LanguageSettingActivity.class));
                break;
        }
    }

    @Override
    public void EventBus(AnyEventType event) {
        super.EventBus(event);
        // Events with a null obj are dropped before the switch, so even code 376, which never
        // reads obj, needs a non-null payload to show its toast.
        if (event.obj == null) return;
        switch (event.code) {
            case 375:
                showLoading();
                // The payload is turned into a string by concatenation, so any object type is
                // accepted. The loading indicator stays up until an HTTP callback hides it.
                loginUtil.getAccessToken(event.obj + "", this);
                break;
            case 376:
                showToast(getString(R.string.NAX_text_322));
                break;
        }
    }

    /**
     * Builds the consent line as the intro text followed by the two bracketed document titles.
     * Every single character gets its own clickable span, and the span's color decides whether a
     * tap opens a document.
     */
    private void initProtocol() {
        String tv1 = getString(R.string.NAX_text_141);
        String tv2 = "《" + getString(R.string.userAgreement) + "》";
        String tv3 = "《" + getString(R.string.privacyPolicy) + "》";

        SpannableString text = new SpannableString(tv1 + tv2 + tv3);
        // positions[0] is the combined length of the intro and the first title, which marks where
        // the second title starts. For example, an intro of 10 characters and a first title of 6
        // gives 16, so indexes 10 to 15 open the user agreement and index 16 onward opens the
        // privacy policy.
        int[] positions = {getProtocolTextLng(tv1, tv2), getProtocolTextLng(tv3)};
        // 设置每个字符的点击事件
        for (int i = 0; i < text.length(); i++) {
            final int charIndex = i;
            // Characters inside the intro get 0xFF333333 and all later characters get 0xFF3D5AFE.
            // onClick compares against the second value, so a tap on the intro only logs the
            // index.
            int color = getProtocolTextColorPosition(tv1, i);
            ClickableSpan clickableSpan = new CustomClickableCloudSpan(color) {
                @Override
                public void onClick(@NonNull View widget) {
                    // Among link-colored characters, those before positions[0] open the user
                    // agreement with its URL from SysLanguageHelper. The rest open the privacy
                    // policy.
                    if (color == 0xFF3D5AFE && charIndex < positions[0]) {
                        WebViewActivity.start(mContext, tv2, sysLanguageHelper.getUserProtocol());
                    } else if (color == 0xFF3D5AFE) {
                        WebViewActivity.start(mContext, tv3, sysLanguageHelper.getPrivacyProtocol());
                    }
                    Log.d("TextView", "Clicked character at index: " + charIndex);
                }
            };
            // Each span covers exactly one character, [i, i+1). SPAN_EXCLUSIVE_EXCLUSIVE keeps a
            // span from growing when text is inserted at its edges.
            text.setSpan(clickableSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 设置 TextView 文本
        tvProtocol.setText(text);
        // 设置 TextView 为可点击
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setHighlightColor(Color.TRANSPARENT); // 去掉点击时的高亮背景色
    }

    /**
     * Returns 0xFF333333 when index falls inside tv1 and 0xFF3D5AFE otherwise. The SpannableString
     * wrapper has the same length as tv1 itself.
     */
    private int getProtocolTextColorPosition(String tv1, int index) {
        int color;
        SpannableString text = new SpannableString(tv1);
        if (index < text.length()) {
            color = 0xFF333333;
        } else {
            color = 0xFF3D5AFE;
        }
        return color;
    }

    /**
     * Adds up the character lengths of all arguments and returns 0 when called with none. For
     * example, lengths 10 and 6 give 16.
     */
    private int getProtocolTextLng(String... tv) {
        int lng = 0;
        for (String s1 : tv) {
            SpannableString spannableString1 = new SpannableString(s1);
            lng = lng + spannableString1.length();
        }
        return lng;
    }

    /**
     * Flips the consent flag and swaps the checkbox image to match. Both the checkbox tap and the
     * consent dialog's confirm button go through here.
     */
    private void changeProtocolSelectStatus() {
        isSelectedProtocol = !isSelectedProtocol;
        if (isSelectedProtocol) {
            ivCheckbox.setImageResource(R.mipmap.fd_checkbox_on);
        } else {
            ivCheckbox.setImageResource(R.mipmap.fd_checkbox_off);
        }
    }

    @SuppressLint("SetTextI18n")
    private void getVerifyCode() {
        // A running countdown blocks a new request, so a tap during the countdown is silently
        // ignored.
        if (countdown > 0) {
            return;
        }
        String accountNumber = etAccountNumber.getText().toString();
        String tipsText = getString(R.string.NAX_text_313);
        // isShow is true when the localized account hint contains neither fixed phrase. In that
        // case phone input is rejected by showing the hint itself, and only email codes can be
        // requested.
        boolean isShow = !tipsText.contains("手机号或邮箱地址") && !tipsText.contains("手機號或郵箱地址");
        if (TextUtils.isEmpty(accountNumber)) {
            showToast(tipsText);
            return;
        }
        // The result is matched against "phone", "email" and "unknown". Any other string matches
        // no case, so nothing happens.
        String type = loginUtil.detectInputType(accountNumber);
        switch (type) {
            case "phone":
                if (isShow) {
                    showToast(tipsText);
                } else {
                    if (!loginUtil.isChinesePhoneNumber(accountNumber)) {
                        showUnChinesePhoneNumber();
                    } else {
                        showLoading();
                        // The countdown is not started here. It starts only when the send succeeds
                        // and onHttpSuccess receives source 6 or 7.
                        loginPresenter.sendMsgCode(accountNumber, "login", "芯动智家");
                    }
                }
                break;
            case "email":
                showLoading();
                loginPresenter.sendEmailCode(accountNumber, "login", "芯动智家");
                break;
            case "unknown":
                showToast(getString(R.string.NAX_text_721));
                break;
        }
    }

    private void goToWechatLogin() {
        if (!isSelectedProtocol) {
            showProtocolDialog(LOGIN_TYPE_WECHAT);
            return;
        }
        WxUtil.login();
    }

    private void goToGoogleLogin() {
        if (!isSelectedProtocol) {
            showProtocolDialog(LOGIN_TYPE_GOOGLE);
            return;
        }
        // GSC_SIGN_IN and the launcher are both passed along. A result can therefore come back
        // through the launcher callback in initLauncher or through onActivityResult, and both
        // routes lead to handleSignInResult.
        loginUtil.startGSO(this, this.launcher, GSC_SIGN_IN);
    }

    private void goToFacebookLogin() {
        if (!isSelectedProtocol) {
            showProtocolDialog(LOGIN_TYPE_FACEBOOK);
            return;
        }
        showToast("脸书账号登录中...");
        goToBindAccount(null);
    }

    private void goToTouristLogin() {
        if (!isSelectedProtocol) {
            showProtocolDialog(LOGIN_TYPE_TOURIST);
            return;
        }
        // Consent alone does not log in a tourist. The user must also confirm the tips dialog,
        // which registers or logs in.
        showTipsDialog();

    }

    /**
     * Checks in this order: consent, empty account, empty code, then input type. The first check
     * that fails shows its message and stops the method. Phone numbers get the same hint and
     * Chinese-number checks as getVerifyCode.
     */
    private void goToLogin() {
        if (!isSelectedProtocol) {
            showProtocolDialog(LOGIN_TYPE_ACCOUNT);
            return;
        }
        String accountNumber = etAccountNumber.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        String tipsText = getString(R.string.NAX_text_313);
        boolean isShow = !tipsText.contains("手机号或邮箱地址") && !tipsText.contains("手機號或郵箱地址");
        if (TextUtils.isEmpty(accountNumber)) {
            showToast(tipsText);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showToast(getString(R.string.NAX_text_315));
            return;
        }
        String type = loginUtil.detectInputType(accountNumber);
        switch (type) {
            case "email":
                showLoading();
                loginPresenter.emailMsgCodeLogin(accountNumber, verifyCode, "芯动智家");
                break;
            case "phone":
                if (isShow) {
                    showToast(tipsText);
                } else {
                    if (!loginUtil.isChinesePhoneNumber(accountNumber)) {
                        showUnChinesePhoneNumber();
                    } else {
                        showLoading();
                        loginPresenter.phoneMsgCodeLogin(accountNumber, verifyCode, "芯动智家");
                    }
                }
                break;
            case "unknown":
                showToast(getString(R.string.NAX_text_721));
                break;
        }
    }

    private GetCredentialRequest request;
    private GoogleApiClient googleApiClient;
    /**
     * The request code that onActivityResult matches to recognise a Google sign-in result.
     */
    private static final int GSC_SIGN_IN = 1000;
    private CancellationSignal cancellationSignal;

    private void googleLogin() throws PackageManager.NameNotFoundException, JSONException {

        CredentialManager credentialManager = CredentialManager.Companion.create(this);

        // The callback runs on a newly created single-thread executor, not on the main thread. Any
        // UI work done from it would have to be posted back to the main thread.
        credentialManager.getCredentialAsync(
                this,
                request,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                    }
                }
        );
    }

    private void handleSignIn(GetCredentialResponse result) throws GoogleIdTokenParsingException {
        Credential credential = result.getCredential();

        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getPassword();
            String password = ((PasswordCredential) credential).getId();
        } else if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.Companion.createFrom(
                        ((CustomCredential) credential).getData());
                String idToken = googleIdTokenCredential.getIdToken();
                try {
                    String id = googleIdTokenCredential.getId();
                    String username = googleIdTokenCredential.getDisplayName();
                    String email = googleIdTokenCredential.getId();
                } catch (Exception e) {
                }
            }
        }

    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed. Only its status code is logged,
            // and no loading indicator is shown on that path.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String email = account.getEmail();
            String id = account.getId();

            Log.d("GoogleAuth", "signInResult:{ email:" + email + " ,id:" + id + "}");

            showLoading();
            // The account id is passed in both of the first two positions, with the email third.
            loginPresenter.googleLogin(id, id, email, "芯动智家");
        } catch (ApiException e) {
            Log.d("GoogleAuth", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Fills in request and cancellationSignal, which googleLogin reads. This method has to run
     * before googleLogin, or googleLogin gets null for both.
     */
    private void initGoogleLogin() {
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(true)
                .setServerClientId("")
                .setAutoSelectEnabled(true)
                .build();

        // Set up a GetCredentialRequest for Google Sign-In
        request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // Set up a CancellationSignal if you want to provide the ability to cancel the request
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                // This will be called if the CancellationSignal is canceled
            }
        });
    }

    private void showProtocolDialog(int loginType) {
        LOGIN_TYPE = loginType;
        if (loginProtocolDialog == null) {
            // The dialog is built once and then reused. Because the listener reads LOGIN_TYPE at
            // click time, later calls that only change LOGIN_TYPE retarget the confirm button.
            loginProtocolDialog = new LoginProtocolDialog(mContext, new NaxViewClickListener() {
                @Override
                public void onClick(View view, Object data) {
                    if (view.getId() == R.id.btnConfirm) {
                        // Every caller reaches this dialog only while isSelectedProtocol is false,
                        // so the toggle sets it to true. The retried path then gets past its
                        // consent check instead of reopening this dialog.
                        changeProtocolSelectStatus();
                        if (LOGIN_TYPE == LOGIN_TYPE_ACCOUNT) {
                            goToLogin();
                        }
                        if (LOGIN_TYPE == LOGIN_TYPE_WECHAT) {
                            goToWechatLogin();
                        }
                        if (LOGIN_TYPE == LOGIN_TYPE_FACEBOOK) {
                            goToFacebookLogin();
                        }
                        if (LOGIN_TYPE == LOGIN_TYPE_TOURIST) {
                            goToTouristLogin();
                        }

                        if (LOGIN_TYPE == LOGIN_TYPE_GOOGLE) {
                            goToGoogleLogin();
                        }
                    }
                }
            }, this);
        }
        loginProtocolDialog.show();
    }

    private void showTipsDialog() {
        if (loginTipsDialog == null) {
            loginTipsDialog = new LoginTipsDialog(mContext, new NaxViewClickListener() {
                @Override
                public void onClick(View view, Object data) {
                    if (view.getId() == R.id.btnConfirm) {
                        showLoading();
                        // A stored tourist token means the device logs in with it again; without
                        // one the device registers. setLoginData stores the token it receives
                        // under "touristToken" when source is 0 or 1.
                        String token = SharedPreUtil.getString("touristToken", "");
                        if (TextUtils.isEmpty(token)) {
                            loginPresenter.register("芯动智家");
                        } else {
                            loginPresenter.login(token, "芯动智家");
                        }
                    }
                }
            });
        }
        loginTipsDialog.show();
    }

    /**
     * 显示弹窗提示框
     */
    private void showUnChinesePhoneNumber() {
        // A new dialog is created on every call. It gets a null listener and the localized text
        // for a number that fails the Chinese-number check.
        TipsDialog tipsDialog = new TipsDialog(LoginActivity.this, null);
        tipsDialog.show();
        tipsDialog.setContext(getString(R.string.NAX_text_757), Gravity.CENTER);
    }

    @Override
    public void onHttpSuccess(int source, Message msg) {
        super.onHttpSuccess(source, msg);
        hideLoading();
        // Sources 0 to 3 go straight to setLoginData. Sources 4 and 12 first check the bind flag.
        // Sources 6 and 7 start the resend countdown. Source 117 and any unlisted source only hide
        // the loading indicator.
        switch (source) {
            case 0:
            case 1:
            case 2:
            case 3:
                setLoginData((LoginBean) msg.obj, source);
                break;
            case 4:
            case 12:
                LoginBean bean2 = (LoginBean) msg.obj;
                // A flag of "0" sends the user to LoginBindAccountActivity. Its result comes back
                // through the launcher as code 101 with the final LoginBean.
                if (bean2.getData().getFlag().equals("0")) {//未绑定手机号，跳转绑定页面
                    goToBindAccount(bean2);
                } else {
                    setLoginData(bean2, source);
                }
                break;
            case 375:
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    // Reads three fields from the JSON reply. If any field is missing, a
                    // JSONException lands in the catch and the whole object is logged, so no login
                    // request is sent.
                    String wxToken = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    String wxId = jsonObject.getString("unionid");

                    showLoading();
                    loginPresenter.wxAppAuthorizeLogin(openId, wxId, wxToken, "芯动智家");
                } catch (Exception exception) {
                    Log.i("NAX_WX", jsonObject.toString());
                }


                break;
            case 6:
            case 7:
                // Starts the countdown at 60 and shows "60s" at once. The Timer then replaces the
                // label once a second.
                countdown = 60;
                btnGetCode.setText(countdown + "s");
                startTimer();
                break;
            case 117:
                break;
        }
    }

    @Override
    public void onHttpError(int source, String errmsg, Object data) {
        super.onHttpError(source, errmsg, data);
        hideLoading();
        // Errors from source 117 stay silent. Every other source shows a toast whenever errmsg is
        // non-empty.
        if (source == 117) {
            return;
        }
        if (!TextUtils.isEmpty(errmsg)) {
            // One fixed server message is swapped for a localized string, and all other messages
            // are shown as received.
            if (errmsg.equals("验证码错误或过期")) {
                showToast(getString(R.string.NAX_text_763));
            } else {
                showToast(errmsg);
            }
            if (source == 1) {
                switch (errmsg) {
                    case "未登录或登录已过期":
                        Log.i(errmsg, "1");
                        break;
                }
            }
        }
    }

    private void setLoginData(LoginBean bean, int type) {
        // Only a non-null bean with code 200 counts as success. Anything else shows the failure
        // toast and the user stays on this screen.
        if (bean != null && bean.getCode() == 200) {
            showToast(getString(R.string.NAX_text_321));
            SharedPreUtil.saveString(this, "userid", bean.getData().getUserId());
            // The same token is saved under two keys, "tocket" and "token".
            SharedPreUtil.saveString(this, "tocket", bean.getData().getToken());
            SharedPreUtil.saveString(this, "token", bean.getData().getToken());
            SharedPreUtil.saveString(this, "phone", bean.getData().getPhone());
            SharedPreUtil.saveString(this, "userName", bean.getData().getUserName());
            SharedPreUtil.saveString(this, "userPortrait", bean.getData().getUserPortrait());
            SharedPreUtil.saveString(this, "wxName", bean.getData().getWxName());
            SharedPreUtil.saveString(this, "isBindWx", bean.getData().getIsBindWx());
            SharedPreUtil.saveString(this, "flag", bean.getData().getFlag());

            // Only sources 0 and 1 save the token as the tourist token. Calls from the
            // bind-account result pass 101, so they never overwrite it.
            if (type == 0 || type == 1) {
                SharedPreUtil.saveString(this, "touristToken", bean.getData().getToken());//游客token
            }

            LoginBean.UserDataBean userDataBean = new LoginBean.UserDataBean();
            userDataBean.setToken(bean.getData().getToken());
            userDataBean.setUserName(bean.getData().getUserName());
            userDataBean.setUserId(bean.getData().getUserId());
            userDataBean.setPhone(bean.getData().getPhone());

            // "1" is written only when Config reports nothing for the setting, so a value that is
            // already stored is kept.
            if (Config.getAdpState() == null || Config.getAdpState().isEmpty()) {
                SharedPreUtil.saveString(this, "adpState", "1");
            }

            if (Config.getBluetoothState() == null || Config.getBluetoothState().isEmpty()) {
                SharedPreUtil.saveString(this, "bluetoothState", "1");
            }

            // The language and time-zone requests use the new token directly, not a value read
            // back from preferences.
            setAppLanguage(bean.getData().getToken());
            setTimeZone(bean.getData().getToken());
            loginPresenter.AppOpenRecord(bean.getData().getToken());
            MyDbHelper.insertOrUpdateUser(userDataBean);
            MyApp app = (MyApp) MyApp.app;
            app.initPushManager("login");
            // finish removes this screen, so going back from MainActivity does not return to
            // login.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            showToast(getString(R.string.NAX_text_322));
        }
    }

    @SuppressLint("SetTextI18n")
    private void startTimer() {
        // Any earlier Timer is cancelled first, so two timers never decrement countdown at the
        // same time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first run comes after one second and then repeats every second. Starting from 60,
        // labels "59s" through "1s" appear, and the 60th run shows the resend text.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread. The label is therefore handed to the
                // main-looper handler instead of being set on the button here.
                countdown--;
                String text = "";
                if (countdown > 0) {
                    text = countdown + "s";
                } else {
                    text = getString(R.string.NAX_text_316);
                    // Cancelling from inside run stops later runs, and the current run still posts
                    // the final label.
                    stopTimer();
                }


                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("text", text);
                message.setData(bundle);
                message.what = HANDLER_MSG_UPDATE_GET_CODE;
                handler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    private void stopTimer() {
        // Setting timer to null makes repeated calls, such as a stop from the last tick followed
        // by onDestroy, harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initLauncher() {
        this.launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Code 101 comes from the bind-account screen, and the final LoginBean is read
                    // from the "loginData" extra.
                    if (result.getResultCode() == 101) {
                        showToast(getString(R.string.NAX_text_321));
                        Intent data = result.getData();
                        LoginBean bean = (LoginBean) data.getSerializableExtra("loginData");
                        setLoginData(bean, 101);
                    }
                    Log.d("GoogleAuth", "requestCode:" + result.getResultCode() + "--//");
                    // RESULT_OK is treated as a Google sign-in result and passed to
                    // handleSignInResult.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // The Task returned from this call is always completed, no need to attach
                        // a listener.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        handleSignInResult(task);
                    }
                });
    }

    private void goToBindAccount(LoginBean data) {
        // A null bean means there is nothing to bind, so the method returns without opening any
        // screen.
        if (data == null) return;
        Intent intent = new Intent(mContext, LoginBindAccountActivity.class);
        intent.putExtra("data", data);
        // Launching through the registered launcher sends the bind screen's result to the callback
        // set up in initLauncher.
        this.launcher.launch(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no more ticks post labels after the activity is destroyed.
        stopTimer();
    }


    private void setTimeZone(String token) {
        if (settingPresenter == null) {
            settingPresenter = new SettingPresenter(this);
        }

        FeedingPlanUtils feedingPlanUtils = new FeedingPlanUtils();
        // The time-zone value from FeedingPlanUtils is sent as an int, and only when the token is
        // non-empty.
        int date = feedingPlanUtils.getTimeZone();
        if (!TextUtils.isEmpty(token))
            settingPresenter.setTimeZone(token, date);
    }

    private void setAppLanguage(String token) {
        if (settingPresenter == null) {
            settingPresenter = new SettingPresenter(this);
        }

        if (sysLanguageHelper == null) {
            sysLanguageHelper = new SysLanguageHelper();
        }

        // The system language is read in its underscore-separated form. It is sent twice, once as
        // a plain argument and once inside ReqSetLanguageBean.
        String language = sysLanguageHelper.getSysLanguageUnderline();
        ReqSetLanguageBean bean1 = new ReqSetLanguageBean();
        bean1.setLangage(language);

        if (!TextUtils.isEmpty(token))
            settingPresenter.setLangage(token, language, bean1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GoogleAuth", "requestCode:" + requestCode + ")))");


        // Handles the request code that goes to the Google sign-in client. The steps match the
        // RESULT_OK branch of the launcher callback.
        if (requestCode == GSC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
}
