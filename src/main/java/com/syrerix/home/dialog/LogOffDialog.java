/*
 * Asks the user to confirm account cancellation with a verification code sent to the account's
 * email or phone, then hands the code field to a caller-supplied listener. setAccount supplies the
 * account text and the channel. Tapping the code link sends a request through LoginPresenter,
 * which answers through the BaseView callbacks onHttpSuccess and onHttpError. A success starts a
 * 60-second countdown driven by a Timer, whose background ticks become label updates on the main
 * thread through the handler. isSending and countdown together block repeat requests while one is
 * in flight or the countdown runs.
 */
package com.syrerix.home.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrerix.home.R;
import com.syrerix.home.base.BaseView;
import com.syrerix.home.common.listener.NaxViewClickListener;
import com.syrerix.home.common.view.Global;
import com.syrerix.home.presenter.LoginPresenter;

import java.util.Timer;
import java.util.TimerTask;

public class LogOffDialog extends Dialog implements View.OnClickListener, BaseView {
    private final Context context;
    private EditText etVerifyCode;
    private TextView tvVerifyCode;
    private TextView tvAccountNumber;
    /**
     * Selects the sending channel in getVerifyCode: "email" and "phone" send a code, "unknown"
     * shows a toast, and any other value, including this empty default, does nothing.
     */
    private String loginOutType = "";

    private final NaxViewClickListener listener;


    private LoginPresenter loginPresenter;


    // 定义一个变量，用于记录剩余的时间和一个Handler对象
    private int countdown = 0;
    private Timer timer;
    private final int HANDLER_MSG_UPDATE_GET_CODE = 10;
    private boolean isSending = false;


    /**
     * Bound to the main looper so that text produced on the timer thread is applied to the view on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_MSG_UPDATE_GET_CODE) {//更新获取验证码按钮文字
                String text = msg.getData().getString("text");
                tvVerifyCode.setText(text);
            }
        }
    };

    public LogOffDialog(@NonNull Context context, NaxViewClickListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    private void getVerifyCode() {
        // Rejects taps while a request awaits its reply or while the countdown is still above
        // zero.
        if (isSending) {
            return;
        }
        if (countdown > 0) {
            return;
        }
        // Set before dispatch and cleared by either presenter callback; the branches that send
        // nothing clear it here, because no callback will follow.
        isSending = true;
        String account = tvAccountNumber.getText().toString();
        switch (loginOutType) {
            case "unknown":
                isSending = false;
                Global.showToast(context.getString(R.string.NAX_text_313));
                break;
            case "email":
                loginPresenter.sendEmailCode(account, "unBindPhone", "示例应用");
                break;
            case "phone":
                loginPresenter.sendMsgCode(account, "unBindPhone", "示例应用");
                break;
            default:
                isSending = false;
                break;
        }
    }

    private void startTimer() {
        // Cancelling any earlier timer keeps a single countdown running if a second success
        // arrives.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms. From 60 the label reads 59s,
        // 58s, ... 1s; on the tick that reaches 0 it shows the resend text and the timer stops
        // itself.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                String text;
                if (countdown > 0) {
                    text = countdown + "s";
                } else {
                    text = context.getString(R.string.NAX_text_316);
                    stopTimer();
                }
                // This runs on the Timer's own thread, so the text goes through the handler
                // instead of touching tvVerifyCode directly.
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
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.tvVerifyCode:
                getVerifyCode();
                break;
            case R.id.btnCancel:
                this.dismiss();
                break;
            case R.id.btnConfirm:
                // An empty code shows a toast and keeps the dialog open. Otherwise the EditText
                // itself is passed on, so the listener reads the code from it before the dialog
                // closes.
                if (TextUtils.isEmpty(etVerifyCode.getText().toString())) {
                    Global.showToast(context.getString(R.string.NAX_text_315));
                    return;
                }
                if (listener != null) {
                    listener.onClick(etVerifyCode, etVerifyCode.getId());
                }
                this.dismiss();
                break;
        }
    }

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_log_off);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Back and outside taps cannot close it; only the cancel and confirm buttons dismiss it.
        setCancelable(false); // 禁止取消Dialog
        setCanceledOnTouchOutside(false); // 禁止点击外部区域隐藏Dialog

        etVerifyCode = findViewById(R.id.etVerifyCode);
        tvVerifyCode = findViewById(R.id.tvVerifyCode);
        tvVerifyCode.setOnClickListener(this);

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        TextView tvDialogContent = findViewById(R.id.tvDialogContent);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        tvDialogContent.setText(context.getString(R.string.NAX_text_439));

        // Created here, so code requests work only after the dialog has been shown.
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    public void onHttpError(int code, String msg, Object data) {
        isSending = false;
        if (!TextUtils.isEmpty(msg)) {
            Global.showToast(msg);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onHttpSuccess(int code, Message msg) {
        isSending = false;
        // 6、7 为发送邮箱/短信验证码成功
        if (code == 6 || code == 7) {
            countdown = 60;
            tvVerifyCode.setText(countdown + "s");
            startTimer();
        }
    }

    /**
     * tvAccountNumber is assigned in onCreate, so call this after show(); the account text set
     * here is the address getVerifyCode sends the code to.
     */
    public void setAccount(String account, String loginOutType) {
        tvAccountNumber.setText(account);
        this.loginOutType = loginOutType;
    }
}
