/*
 * Binds an account in two steps. btnGetCode asks for a verification code by SMS or e-mail,
 * depending on what LoginUtil detects in the account field. btnBind sends the account, the typed
 * code and the unionIdKey from the intent to the matching bind request. Replies 6 and 7 confirm
 * that a code was sent. Reply 10 hands the new login back to the caller and closes the screen. Any
 * error shows a message. The account field is read afresh on every click.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrerix.home.R;
import com.syrerix.home.bean.LoginBean;
import com.syrerix.home.common.util.LoginUtil;
import com.syrerix.home.presenter.LoginPresenter;

/**
 * Binds a phone number or e-mail to a WeChat/Google login that has none (flag "0").
 * Extra "data": that login's LoginBean (its unionIdKey names the account). A bound login
 * (reply 10) returns result 101 with the new LoginBean in "loginData".
 */
public class LoginBindAccountActivity extends BaseActivity {

    /**
     * The app name sent with every code and bind request.
     */
    private static final String APP = "芯动智家";

    private EditText etAccount;
    private EditText etCode;
    private LoginPresenter presenter;
    private final LoginUtil loginUtil = new LoginUtil();
    /**
     * Stays null when the intent lacks "data" or its inner data; the bind requests are then sent
     * with null.
     */
    private String unionIdKey;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login_bind_account;
    }

    @Override
    public void initView() {
        setColorBar(R.color.white);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.gate_bind_account_title));
        etAccount = findViewById(R.id.etAccount);
        etCode = findViewById(R.id.etCode);
    }

    @Override
    public void initListener() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.btnGetCode).setOnClickListener(this);
        findViewById(R.id.btnBind).setOnClickListener(this);
    }

    @Override
    public void initData() {
        presenter = new LoginPresenter(this);
        LoginBean data = (LoginBean) getIntent().getSerializableExtra("data");
        if (data != null && data.getData() != null) {
            unionIdKey = data.getData().getUnionIdKey();
        }
    }

    @Override
    public void onClick(View view, int position) {
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Read before the switch, so it is also read when back is tapped.
        String account = etAccount.getText().toString().trim();
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btnGetCode:
                // The detected type picks the channel; any answer other than "phone" or "email"
                // shows the invalid-account toast and sends nothing.
                switch (loginUtil.detectInputType(account)) {
                    case "phone":
                        showLoading();
                        // "bind" is passed as the purpose of the code.
                        presenter.sendMsgCode(account, "bind", APP);
                        break;
                    case "email":
                        showLoading();
                        presenter.sendEmailCode(account, "bind", APP);
                        break;
                    default:
                        showToast(getString(R.string.NAX_text_721));
                }
                break;
            case R.id.btnBind:
                String code = etCode.getText().toString().trim();
                // The code is checked first, so an empty code shows its toast even when the
                // account is also invalid.
                if (TextUtils.isEmpty(code)) {
                    showToast(getString(R.string.NAX_text_315));
                    return;
                }
                switch (loginUtil.detectInputType(account)) {
                    case "phone":
                        showLoading();
                        presenter.bindPhone(account, code, unionIdKey, APP);
                        break;
                    case "email":
                        showLoading();
                        // The e-mail path takes the same arguments as the phone path, in the same
                        // order.
                        presenter.wxbindEmail(account, code, unionIdKey, APP);
                        break;
                    default:
                        showToast(getString(R.string.NAX_text_721));
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(int reqCode, Message msg) {
        hideLoading();
        switch (reqCode) {
            // Both code-sent replies show the same toast and leave the screen open for the code to
            // be entered.
            case 6:
            case 7:
                showToast(getString(R.string.gate_bind_code_sent));
                break;
            case 10:
                Intent intent = new Intent();
                intent.putExtra("loginData", (LoginBean) msg.obj);
                // The caller reads result 101 and the "loginData" extra; finish follows so the
                // result is delivered at once.
                setResult(101, intent);
                finish();
                break;
        }
    }

    @Override
    public void onHttpError(int reqCode, String msg, Object data) {
        // Every error clears the loading state before its message is shown.
        hideLoading();
        // The server's wrong-code answer is shown in the app's own text, as on the sign-in screen.
        showToast("验证码错误或过期".equals(msg) ? getString(R.string.NAX_text_763) : msg);
    }
}
