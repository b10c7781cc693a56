/*
 * Runs the splash screen: it may refresh the login, walks a first-time user through the agreement
 * dialogs and a splash ad, and then moves on to the login or main screen. A saved token with a
 * stored portrait that reads back as null starts a background re-login. Its success handler saves
 * the returned profile to shared preferences and the database, fills in default switches, reports
 * the system language and records an app open. On first run, mHandler message codes chain the
 * dialogs to the ad load. The ad callbacks, onPause and onResume share canJump, so the screen is
 * left only while the activity is in the foreground.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adp.sdk.ADPSplashAdLoader;
import com.adp.sdk.dto.AdpError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrerix.home.R;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.LoginBean;
import com.syrerix.home.bean.ReqSetLanguageBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.StringUtil;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.dialog.AgreementDialog;
import com.syrerix.home.dialog.AgreementDialog2;
import com.syrerix.home.presenter.LoginPresenter;
import com.syrerix.home.presenter.SettingPresenter;

/**
 * 闪屏
 */
public class SplashActivity extends BaseActivity implements ADPSplashAdLoader.ADPSplashADListener {

    /**
     * Logo image, the ad container that receives the splash ad, and the skip text, which stays
     * hidden until an ad is received.
     */
    ImageView logo;
    private ViewGroup container;
    private TextView tv_ad_gone;


    /**
     * 开屏广告
     */
    private ADPSplashAdLoader splashAd;

    //记录是否可以跳转
    private boolean canJump = false;

    //设置语言Presenter
    private SettingPresenter presenter;
    private LoginPresenter loginPresenter;
    /**
     * Set on the first ad receipt so that showAD runs at most once.
     */
    private boolean isShow = false;
    /**
     * Limits the automatic re-login after an HTTP error to a single attempt per activity instance.
     */
    private boolean reLoaded = false;
    private SysLanguageHelper sysLanguageHelper;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        logo = findView(R.id.logo);
        tv_ad_gone = findView(R.id.tv_ad_gone);
        tv_ad_gone.setVisibility(View.GONE);
        tv_ad_gone.setOnClickListener(this);
        loginPresenter = new LoginPresenter(this);
        // A re-login only starts when a token is saved and the stored portrait reads back as null;
        // its result arrives in onHttpSuccess or onHttpError with request id 0 or 1.
        if (!StringUtil.isEmpty(SharedPreUtil.getString("tocket", ""))) {

            String tocket = SharedPreUtil.getString("tocket", "");

            String userPortrait = SharedPreUtil.getString("userPortrait", "");

            if (userPortrait == null) {

                loginPresenter.login(tocket, "芯动智家");

            }

        }
        container = findView(R.id.splashLayout);



        // createuserId is the only place that sets isFirst to true, after an agreement is
        // accepted, so a returning user navigates at once and a new user sees the first agreement
        // dialog after one second through message 2.
        if (SharedPreUtil.getBoolean(mContext, "isFirst", false)) {
            gotoMain();
        } else {
            mHandler.sendEmptyMessageDelayed(2, 1000);
        }

        Glide.with(this).load(R.mipmap.logo).apply(RequestOptions.bitmapTransform(new RoundedCorners(160))).into(logo);

    }

    @Override
    public void initListener() {

    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showAgreementDialog2();
                    break;
                case 2:
                    showAgreementDialog();
                    break;
                case 3:
                    // handleMessage already runs on the main thread, so runOnUiThread here runs
                    // the ad load straight away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadLuoY(mContext);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 第一次
     */
    private void createuserId() {

        SharedPreUtil.saveBoolean(this, "isFirst", true);
    }


    @Override
    public void initData() {
        // Sends the system language to the server only when a token is already saved, because
        // setAppLanguage skips the request for an empty token.
        setAppLanguage(SharedPreUtil.getString("tocket", ""));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(Config.X_SMART_HOME_TAG+"_life", "SplashActivity onCreate");
    }

    @Override
    protected void onPause() {
        // Clearing canJump while paused makes an ad finishing in the background defer navigation
        // until onResume.
        super.onPause();
        /**
         * 是否可以跳转
         */
        canJump = false;
        Log.i(Config.X_SMART_HOME_TAG+"_life", "SplashActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 如果canJump为真，调用next()跳转
         */
        if (canJump) {
            next();
        }
        canJump = true;
        Log.i(Config.X_SMART_HOME_TAG+"_life", "SplashActivity onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(Config.X_SMART_HOME_TAG+"_life", "SplashActivity onDestroy");
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

    /**
     * 跳转到MainActivity或LoginActivity
     */
    private void gotoMain() {
        // Does nothing at all unless Config.notShowDoubleChick() returns true; otherwise it stamps
        // adModeUpdate with the current time and picks the next screen.
        if (Config.notShowDoubleChick()) {
            SharedPreUtil.saveLong(SplashActivity.this, "adModeUpdate", System.currentTimeMillis());
            Intent intent;
            // An empty saved token leads to the login screen; otherwise the main screen opens,
            // unless isStartedMainInstance() reports one exists, in which case the splash only
            // closes.
            if (StringUtil.isEmpty(SharedPreUtil.getString("tocket", ""))) {
                intent = new Intent(this, LoginActivity.class);

            } else {
                if (isStartedMainInstance()) {
                    finish();
                    return;
                }
                intent = new Intent(this, MainActivity.class);

            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses skip the base handling, while every other key still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadLuoY(Activity activity) {
        // This activity is passed as the listener, so the onAD callbacks below receive load, show,
        // dismiss and error events for the ad drawn into container.
        splashAd = new ADPSplashAdLoader(activity, "adp-unit-9924090379", container, 5000, true,R.drawable.icon, R.drawable.icon,this);
        splashAd.loadAD();
    }




    /**
     * 开屏跳转
     */
    public void next() {
        // Example: the ad dismisses while the activity is resumed, so canJump is true and gotoMain
        // runs; while paused, canJump is false, is set true here, and onResume then calls next
        // again.
        if (canJump) {
            SplashActivity.this.gotoMain();

        } else {
            canJump = true;
        }
    }

    @Override
    public void onHttpError(int fun, String err, Object obj) {
        super.onHttpError(fun, err, obj);
    if (fun == 0 || fun == 1) {
            // Retries only for request ids 0 and 1 and only once, when the error text starts with
            // either listed prefix or the extra object reads as the number 1200.
            if (!reLoaded && (err.startsWith("手机号已注册") || err.startsWith("未登录或登录已过期") || (obj != null && Integer.parseInt(obj.toString()) == 1200))) {
                reLoaded = true;
                reLoad();

            }

        }
    }

    public void reLoad() {

        String tocket = SharedPreUtil.getString("tocket", "");

        loginPresenter.login(tocket, "芯动智家");

    }

    @Override
    public void onHttpSuccess(int fun, Message msg) {
        super.onHttpSuccess(fun, msg);
        if (fun == 0 || fun == 1) {
            LoginBean bean = (LoginBean) msg.obj;
            // Only a body with code 200 updates the stored session; the new token replaces the old
            // one before it is used for the language and app-open requests below.
            if (bean != null && bean.getCode() == 200) {
                SharedPreUtil.saveString(this, "userid", bean.getData().getUserId());
                SharedPreUtil.saveString(this, "tocket", bean.getData().getToken());
                SharedPreUtil.saveString(this, "phone", bean.getData().getPhone());
                SharedPreUtil.saveString(this, "userName", bean.getData().getUserName());
                SharedPreUtil.saveString(this, "userPortrait", bean.getData().getUserPortrait());
                SharedPreUtil.saveString(this, "wxName", bean.getData().getWxName());
                SharedPreUtil.saveString(this, "isBindWx", bean.getData().getIsBindWx());
                SharedPreUtil.saveString(this, "flag", bean.getData().getFlag());

                //保存到本地-数据库
                LoginBean.UserDataBean userData1 = new LoginBean.UserDataBean();
                userData1.setToken(bean.getData().getToken());
                userData1.setUserName(bean.getData().getUserName());
                userData1.setUserId(bean.getData().getUserId());
                userData1.setPhone(bean.getData().getPhone());

                MyDbHelper.insertOrUpdateUser(userData1);


                // A null or empty setting defaults to "1"; values already stored are left
                // unchanged.
                if (Config.getAdpState() == null || Config.getAdpState().isEmpty()) {
                    SharedPreUtil.saveString(this, "adpState", "1");
                }
                if (Config.getBluetoothState() == null || Config.getBluetoothState().isEmpty()) {
                    SharedPreUtil.saveString(this, "bluetoothState", "1");
                }
                if (Config.getPersonalRecommend() == null || Config.getPersonalRecommend().isEmpty()) {
                    SharedPreUtil.saveString(this, "PersonalRecommend", "1");
                }

                setAppLanguage(bean.getData().getToken());
                loginPresenter.AppOpenRecord(bean.getData().getToken());


            }

        }

    }

    @Override
    public void onClick(View view, int pos) {
        if (view.getId() == R.id.tv_ad_gone) {
            // Taps count only after onADReceive has made the skip text visible; it then navigates
            // without waiting for the ad to end.
            if (tv_ad_gone.getVisibility() == View.VISIBLE) {
                gotoMain();
            }

        }

    }


    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onADError(AdpError error) {
        next();
    }

    @Override
    public void onADReceive(long expirationTimestamp) {
        // The skip text becomes visible on every receipt, while isShow makes sure showAD is called
        // only the first time.
        tv_ad_gone.setVisibility(View.VISIBLE);
        if (!isShow) {
            isShow = true;
            splashAd.showAD();
        }

    }

    @Override
    public void onADPresent() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    /**
     * The presenter and language helper are created lazily and reused across calls; the request
     * carries the system language both as an argument and in the body.
     */
    private void setAppLanguage(String token) {

        if (presenter == null) {

            presenter = new SettingPresenter(this);
        }

        if (sysLanguageHelper == null) {
            sysLanguageHelper = new SysLanguageHelper();

        }
        String sysLanguage = sysLanguageHelper.getSysLanguageUnderline();
        ReqSetLanguageBean reqSetLanguageBean = new ReqSetLanguageBean();
        reqSetLanguageBean.setLangage(sysLanguage);
        if (!TextUtils.isEmpty(token)) {
            presenter.setLangage(token, sysLanguage, reqSetLanguageBean);

        }
    }

    private void showAgreementDialog() {
        // The activity can be finishing by the time the delayed message 2 arrives, so the dialog
        // is not built for a dead window; the check repeats before show.
        if (mContext == null || isFinishing() || isDestroyed()) {
            return;
        }
        AgreementDialog dialog = new AgreementDialog(this);
        dialog.setOnItemClickListener(new AgreementDialog.OnItemClickListener() {
            @Override
            public void cancel() {
                // Declining the first agreement opens the second dialog after 100 ms via message
                // 1.
                mHandler.sendEmptyMessageDelayed(1, 100);
            }

            @Override
            public void insure() {
                // Accepting marks the agreement as done through createuserId and schedules the ad
                // load two seconds later via message 3.
                MyApp.getMSg(SplashActivity.this.getApplication());
                createuserId();
                mHandler.sendEmptyMessageDelayed(3, 2000);


            }
        });
        if (mContext == null || isFinishing() || isDestroyed()) {
            return;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showAgreementDialog2() {
        AgreementDialog2 dialog = new AgreementDialog2(this);
        dialog.setOnItemClickListener(new AgreementDialog2.OnItemClickListener() {
            @Override
            public void cancel() {
                // Declining the second agreement closes the splash without navigating anywhere.
                finish();
            }

            @Override
            public void insure() {
                MyApp.getMSg(SplashActivity.this.getApplication());
                createuserId();
                mHandler.sendEmptyMessageDelayed(3, 2000);


            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


}
