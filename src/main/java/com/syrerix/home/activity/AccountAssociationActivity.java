/*
 * Shows and changes which third-party sign-ins (WeChat, Google, Facebook) are linked to the
 * current account. initData asks the server for the link status using the stored token, and the
 * reply (request code 17) fills statusBean and reveals the page. Tapping a provider row opens an
 * unbind confirmation if that provider is linked, or starts its authorization if not. WeChat
 * authorization comes back through EventBus and a token fetch, and Google through
 * onActivityResult; both end in a bind request. Each success response flips the matching flag in
 * statusBean and redraws the labels, and bind successes also rewrite the stored session data.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.syrerix.home.R;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.AuthorizeBindStatusBean;
import com.syrerix.home.bean.LoginBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.util.LoginUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.dialog.TipsDialog;
import com.syrerix.home.presenter.LoginPresenter;
import com.syrerix.home.wxapi.WxUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号关联解绑
 */
public class AccountAssociationActivity extends BaseActivity {

    /**
     * Status labels, one per provider, rewritten together by setBindStatus.
     */
    private TextView tvFacebookLoginStatus;
    private TextView tvWechatLoginStatus;
    private TextView tvGoogleLoginStatus;

    /**
     * Clickable provider rows; onClick tells them apart by view id.
     */
    private LinearLayout llFacebookLogin;
    private LinearLayout llWechatLogin;
    private LinearLayout llGoogleLogin;


    private LoginPresenter loginPresenter;
    private String token;
    /**
     * Null until the code-17 status response arrives; every row tap checks it first and shows a
     * toast instead of acting while it is missing.
     */
    private AuthorizeBindStatusBean statusBean;
    private LinearLayout llPage;
    private TipsDialog tipsDialog;
    /**
     * Which provider the open unbind dialog refers to; each unAuth method sets it before showing
     * the shared dialog, and the dialog's confirm handler reads it.
     */
    private int loginType = 1;
    private final int LOGIN_TYPE_WX = 1;
    private final int LOGIN_TYPE_GOOGLE = 2;
    private final int LOGIN_TYPE_FACEBOOK = 3;
    /**
     * Request code for the Google sign-in launch; onActivityResult matches it to route the result
     * to handleSignInResult.
     */
    private static final int GSC_SIGN_IN = 1000;
    private LoginUtil loginUtil;


    /**
     * Events with a null payload are dropped before the switch. For 375 the payload is stringified
     * with + "" and passed to getAccessToken with this activity, and loading stays visible until
     * an HTTP callback hides it.
     */
    @Override
    public void EventBus(AnyEventType anyEvent) {
        super.EventBus(anyEvent);
        if (anyEvent.obj==null){
            return;
        }
        switch (anyEvent.code) {
            case 376:
                showToast(getString(R.string.NAX_text_322));
                break;
            case 375://微信授权返回
                showLoading();
                loginUtil.getAccessToken((anyEvent.obj + ""), this);
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_account_assosiation;
    }

    /**
     * Row visibility depends on the current_package_type string resource. If it is empty or
     * exactly "china", the WeChat row and divider v1 show while the Google row and v3 hide; any
     * other value does the reverse. The Facebook row is never toggled here, and v2 is always
     * hidden.
     */
    @Override
    public void initView() {
        setColorBar(R.color.white);
        buildDialog();
        LinearLayout back = findViewById(R.id.ll_back);
        back.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvWechatLoginStatus = findViewById(R.id.tvWechatLoginStatus);
        tvFacebookLoginStatus = findViewById(R.id.tvFacebookLoginStatus);
        tvGoogleLoginStatus = findViewById(R.id.tvGoogleLoginStatus);

        llWechatLogin = findViewById(R.id.llWechatLogin);
        llWechatLogin.setOnClickListener(this);

        llFacebookLogin = findViewById(R.id.llFacebookLogin);
        llFacebookLogin.setOnClickListener(this);

        llGoogleLogin = findViewById(R.id.llGoogleLogin);
        llGoogleLogin.setOnClickListener(this);

        tvTitle.setText(getString(R.string.NAX_text_327));

        llPage = findViewById(R.id.llPage);
        View v1 = findViewById(R.id.v1);
        View v2 = findViewById(R.id.v2);
        v2.setVisibility(View.GONE);
        View v3 = findViewById(R.id.v3);

        String currentPackageType = getString(R.string.current_package_type);
        if (!TextUtils.isEmpty(currentPackageType) && !TextUtils.equals(currentPackageType, "china")) {
            llWechatLogin.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
            llGoogleLogin.setVisibility(View.VISIBLE);
            v3.setVisibility(View.VISIBLE);
        } else {
            llWechatLogin.setVisibility(View.VISIBLE);
            v1.setVisibility(View.VISIBLE);
            llGoogleLogin.setVisibility(View.GONE);
            v3.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {

    }

    /**
     * The presenter must exist before the status request, and the token comes from shared
     * preferences, defaulting to "". loginUtil is built and its Google options initialised here,
     * before any Google row tap can call startGSO.
     */
    @Override
    public void initData() {
        loginPresenter = new LoginPresenter(this);
        token = SharedPreUtil.getString("token", "");
        loginPresenter.authorizeBindStatus(token);

        tipsDialog = new TipsDialog(AccountAssociationActivity.this, new NaxViewClickListener() {
            @Override
            public void onClick(View v, Object data) {
                // Only the confirm button triggers an unbind; any other dialog view id does
                // nothing. Each branch shows loading, and the matching success or error callback
                // hides it.
                if (v.getId() == R.id.btnConfirm) {
                    switch (loginType) {
                        case LOGIN_TYPE_WX:
                            showLoading();
                            // The same fixed literal is passed to every bind and unbind call in
                            // this class.
                            loginPresenter.unBindWx("芯动智家");
                            break;
                        case LOGIN_TYPE_GOOGLE:
                            showLoading();
                            loginPresenter.unBindGoogle("芯动智家");
                            break;
                        case LOGIN_TYPE_FACEBOOK:
                            showLoading();
                            loginPresenter.unBindFaceBook("芯动智家");
                            break;
                    }
                }
            }
        });

        loginUtil = new LoginUtil();
        loginUtil.initGSO(this);

    }

    @Override
    public void onClick(View v, int pos) {

    }

    /**
     * All three provider cases follow the same order: require loaded status data, then pass the
     * canStartLauncher("Auth") gate, then unbind if linked or authorize if not. A failed check
     * returns without further action.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.llWechatLogin:

                if (statusBean == null || statusBean.getData() == null) {
                    showToast(getString(R.string.messageLog_CountlessData));
                    return;
                }

                if (!canStartLauncher("Auth")) return;

                if (statusBean.getData().isWx()) {
                    unAuthWx();
                } else {
                    goToAuthWx();
                }
                break;
            case R.id.llFacebookLogin:

                if (statusBean == null || statusBean.getData() == null) {
                    showToast(getString(R.string.messageLog_CountlessData));
                    return;
                }

                if (!canStartLauncher("Auth")) return;

                if (statusBean.getData().isFacebook()) {
                    unAuthFacebook();
                } else {
                    goToAuthFacebook();
                }
                break;
            case R.id.llGoogleLogin:

                if (statusBean == null || statusBean.getData() == null) {
                    showToast(getString(R.string.messageLog_CountlessData));
                    return;
                }

                if (!canStartLauncher("Auth")) return;

                if (statusBean.getData().isGoogle()) {
                    unAuthGoogle();
                } else {
                    goToAuthGoogle();
                }
                break;
        }
    }

    /**
     * loginType is set before the dialog opens so that a confirm sends the WeChat unbind. The
     * message text is applied after show().
     */
    private void unAuthWx() {
        loginType = LOGIN_TYPE_WX;
        tipsDialog.show();
        tipsDialog.setContext(getString(R.string.NAX_text_445), Gravity.CENTER);
    }

    /**
     * Same pattern as unAuthWx, selecting the Google unbind and its prompt text.
     */
    private void unAuthGoogle() {
        loginType = LOGIN_TYPE_GOOGLE;
        tipsDialog.show();
        tipsDialog.setContext(getString(R.string.NAX_text_447), Gravity.CENTER);
    }

    /**
     * Same pattern as unAuthWx, selecting the Facebook unbind and its prompt text.
     */
    private void unAuthFacebook() {
        loginType = LOGIN_TYPE_FACEBOOK;
        tipsDialog.show();
        tipsDialog.setContext(getString(R.string.NAX_text_446), Gravity.CENTER);
    }

    /**
     * Only shows a toast; no request is sent and statusBean is unchanged.
     */
    private void goToAuthFacebook(){
        showToast("Facebook授权");
    }

    /**
     * Launches Google sign-in with request code GSC_SIGN_IN; the account arrives later in
     * onActivityResult.
     */
    private void goToAuthGoogle(){
        loginUtil.startGSO(this, null, GSC_SIGN_IN);
    }

    /**
     * The authorization result comes back as an EventBus event with code 375, not through a return
     * value.
     */
    private void goToAuthWx() {
        WxUtil.login();
    }

    /**
     * Results with any other request code are left to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GoogleAuth", "requestCode:" + requestCode + ")))");
        if (requestCode == GSC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when sign-in did not succeed; that case is only logged, and
     * since loading was not yet shown, nothing needs hiding. On success the account id fills both
     * of the first two bind arguments, alongside the email and the stored phone ("" if absent).
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String accessId = account.getId();
            String mail = account.getEmail();

            Log.d("GoogleAuth", "signInResult:{ email:" + mail + " ,id:" + accessId + "}");
            showLoading();
            loginPresenter.bindGoogle(accessId, accessId, mail, SharedPreUtil.getString("phone", ""), "芯动智家");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.d("GoogleAuth", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Loading is hidden first for every code, so follow-up requests must show it again. Codes
     * 10/11 are the WeChat bind/unbind, 13/14 Google, 15/16 Facebook, 17 is the status fetch and
     * 375 is the WeChat token JSON. Unbind cases only clear a flag, while bind cases also save the
     * returned login data before setting the flag.
     */
    @Override
    public void onHttpSuccess(int requestCode, Message msg) {
        super.onHttpSuccess(requestCode, msg);
        hideLoading();
        switch (requestCode) {
            case 17:
                statusBean = (AuthorizeBindStatusBean) msg.obj;
                setBindStatus(statusBean);
                break;
            case 11:
                statusBean.getData().setWx(false);
                setBindStatus(statusBean);
                break;
            case 10:
                LoginBean bean = (LoginBean) msg.obj;
                setLoginData(bean, requestCode);
                statusBean.getData().setWx(true);
                setBindStatus(statusBean);
                break;

            case 14:
                statusBean.getData().setGoogle(false);
                setBindStatus(statusBean);
                break;
            case 13:
                LoginBean loginBeanGoogle = (LoginBean) msg.obj;
                setLoginData(loginBeanGoogle, requestCode);
                statusBean.getData().setGoogle(true);
                setBindStatus(statusBean);
                break;

            case 16:
                statusBean.getData().setFacebook(false);
                setBindStatus(statusBean);
                break;
            case 15:
                LoginBean loginBeanFacebook = (LoginBean) msg.obj;
                setLoginData(loginBeanFacebook, requestCode);
                statusBean.getData().setFacebook(true);
                setBindStatus(statusBean);
                break;

            // A missing access_token, openid or unionid makes getString throw, and the
            // JSONException is rethrown unchecked. Loading is shown again because it was hidden
            // above while the bind request is still pending.
            case 375:// 获得微信授权access_token成功
                JSONObject json = (JSONObject) msg.obj;
                try {
                    String accessToken = json.getString("access_token");
                    String openId = json.getString("openid");
                    String uniondId = json.getString("unionid");

                    showLoading();
                    loginPresenter.bindWx(openId, uniondId, accessToken, SharedPreUtil.getString("phone", ""), "芯动智家");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                break;
        }
    }

    /**
     * Making llPage visible here means the page stays in its layout state until the first status
     * arrives. Each label gets one of two strings, chosen by its provider's flag.
     */
    private void setBindStatus(AuthorizeBindStatusBean bean) {
        llPage.setVisibility(View.VISIBLE);
        tvWechatLoginStatus.setText(bean.getData().isWx() ? getString(R.string.NAX_text_331) : getString(R.string.NAX_text_332));
        tvGoogleLoginStatus.setText(bean.getData().isGoogle() ? getString(R.string.NAX_text_331) : getString(R.string.NAX_text_332));
        tvFacebookLoginStatus.setText(bean.getData().isFacebook() ? getString(R.string.NAX_text_331) : getString(R.string.NAX_text_332));
    }

    /**
     * Acts only when the response code is 200; otherwise it just logs the request code. The token
     * is saved under both "tocket" and "token", so later reads of "token" (as in initData) see the
     * new session. This class calls it only with 10, 13 or 15, so the touristToken branch for 0 or
     * 1 is not taken from here.
     */
    private void setLoginData(LoginBean loginBean, int requestCode) {
        if (loginBean != null && loginBean.getCode() == 200) {
            SharedPreUtil.saveString(this, "userid", loginBean.getData().getUserId());
            SharedPreUtil.saveString(this, "tocket", loginBean.getData().getToken());
            SharedPreUtil.saveString(this, "token", loginBean.getData().getToken());
            SharedPreUtil.saveString(this, "phone", loginBean.getData().getPhone());
            SharedPreUtil.saveString(this, "userName", loginBean.getData().getUserName());
            SharedPreUtil.saveString(this, "userPortrait", loginBean.getData().getUserPortrait());
            SharedPreUtil.saveString(this, "wxName", loginBean.getData().getWxName());
            SharedPreUtil.saveString(this, "isBindWx", loginBean.getData().getIsBindWx());
            SharedPreUtil.saveString(this, "flag", loginBean.getData().getFlag());
            if (requestCode == 0 || requestCode == 1) {
                SharedPreUtil.saveString(this, "touristToken", loginBean.getData().getToken());
            }
            // The user row in the local database gets the same token, name, id and phone just
            // stored in preferences.
            LoginBean.UserDataBean bean = new LoginBean.UserDataBean();
            bean.setToken(loginBean.getData().getToken());
            bean.setUserName(loginBean.getData().getUserName());
            bean.setUserId(loginBean.getData().getUserId());
            bean.setPhone(loginBean.getData().getPhone());
            MyDbHelper.insertOrUpdateUser(bean);
            // adpState and bluetoothState default to "1" only when Config reports them null or
            // empty, so existing values are kept.
            if (Config.getAdpState() == null || Config.getAdpState().isEmpty()) {
                SharedPreUtil.saveString(this, "adpState", "1");
            }
            if (Config.getBluetoothState() == null || Config.getBluetoothState().isEmpty()) {
                SharedPreUtil.saveString(this, "bluetoothState", "1");
            }
        } else {
            Log.i("setLoginData", requestCode + "");
        }
    }

    /**
     * When data's trimmed string form is "1000", the bind requests (10, 13, 15) get
     * provider-specific toasts and other codes fall back to the server message. For example,
     * errorCode 13 with data " 1000" shows the Google toast. Otherwise the message is shown for
     * every code except 117, and an empty message never produces a toast.
     */
    @Override
    public void onHttpError(int errorCode, String msg, Object data) {
        super.onHttpError(errorCode, msg, data);
        hideLoading();
        if (data != null && ("" + data).trim().equals("1000")) {
            switch (errorCode) {
                case 10:
                    showToast(getString(R.string.NAX_text_759));
                    break;
                case 13:
                    showToast(getString(R.string.NAX_text_760));
                    break;
                case 15:
                    showToast(getString(R.string.NAX_text_761));
                    break;
                default:
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                    }
                    break;
            }
        } else {
            if (errorCode != 117) {
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                }
            }
        }
    }
}
