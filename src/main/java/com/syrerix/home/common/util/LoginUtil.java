/*
 * Gathers login helpers: classifying a typed account as phone or email, exchanging a WeChat
 * authorization code for an access token, and preparing and launching Google sign-in.
 * getAccessToken makes its HTTP call on an ExecutorManager worker and posts every callback through
 * a main-looper Handler, so callers receive results on the main thread. initGSO must run before
 * startGSO, because startGSO does nothing until initGSO has built the Google sign-in client, and
 * that happens only for the unChina package type. The phone and email checks keep no state.
 */
package com.syrerix.home.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.syrerix.home.R;
import com.syrerix.home.base.BaseProtocol;
import com.syrerix.home.common.config.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginUtil {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * 判断输入类型的通用方法
     */
    public String detectInputType(String input) {
        // The phone test runs first, so input that both checks would accept is reported as phone.
        if (isPossiblePhoneNumber(input)) {
            return "phone";
        } else if (isEmailOfficial(input)) {
            return "email";
        }
        return "unknown";
    }

    public void getAccessToken(String code, BaseProtocol.OnHttpCallback onHttpCallback) {
        ExecutorManager.getInstance().request(() -> {
            // Each call builds a new client with 15-second connect, read and write timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            try {
                String apiUrl = Config.WECHAT_API_URL + "sns/oauth2/access_token?" +
                        "appid=YOUR_WECHAT_APP_ID" +
                        "&secret=YOUR_WECHAT_APP_SECRET" +
                        "&code=" + code +
                        "&grant_type=authorization_code";

                Request request = new Request.Builder()
                        .url(apiUrl)
                        .build();

                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx status or a missing body goes to onHttpError with 376. A body that
                    // isn't JSON throws and reaches the outer catch, which also reports 376.
                    if (response.isSuccessful() && response.body() != null) {
                        String responseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseBody);
                        Message message = new Message();
                        // The parsed JSONObject travels in Message.obj and is passed to
                        // onHttpSuccess together with the value 375.
                        message.obj = jsonObject;
                        handler.post(() -> onHttpCallback.onHttpSuccess(375, message));
                    } else {
                        handler.post(() -> onHttpCallback.onHttpError(376, "wechat auth un data", ""));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> onHttpCallback.onHttpError(376, "wechat auth error", ""));
            }
        });
    }

    public void initGSO(Activity activity) {
        if (activity == null) return;
        String appFlag = activity.getString(R.string.current_package_type);
        // Any other package type returns early and leaves mGoogleSignInClient null, which turns
        // startGSO into a no-op.
        if (!appFlag.equals("unChina")) return;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        Log.d("GoogleAuth", "Web client ID: " + activity.getString(R.string.server_client_id));
    }

    /**
     * 判断是否为中国大陆手机号
     * 支持以下格式：
     * 1. 13812345678
     * 2. 138 1234 5678
     * 3. 138-1234-5678
     * 4. +86 13812345678
     * 5. 86 13812345678
     * 6. (+86) 138 1234 5678
     *
     * @param phoneNumber 手机号字符串
     * @return true 如果是有效手机号，false 如果不是
     */
    public boolean isChinesePhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        // 移除所有空格、横线和括号（验证时先标准化）
        String cleaned = phoneNumber.replaceAll("[\\s\\-\\(\\)]", "");

        // 移除国际区号前缀（+86 或 86）
        if (cleaned.startsWith("+86")) {
            cleaned = cleaned.substring(3);
        } else if (cleaned.startsWith("86")) {
            // A bare leading 86 is stripped too, and the remaining digits must still form the
            // 11-digit pattern below.
            cleaned = cleaned.substring(2);
        }

        // 中国大陆手机号规则：
        // 1. 第一位必须是 1
        // 2. 第二位可以是 3,4,5,6,7,8,9
        // 3. 总共11位数字
        String chineseMobileRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
        // Exactly 11 digits must remain after prefix removal, so a 10-digit or 12-digit result
        // fails.
        return cleaned.matches(chineseMobileRegex);
    }

    /**
     * 使用正则表达式验证邮箱
     */
    public boolean isEmail(String email) {
        String regex = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
        return email.matches(regex);
    }

    /**
     * 使用官方邮箱验证器
     */
    public boolean isEmailOfficial(String email) {
        // detectInputType reaches this check only after the phone check has rejected the input.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 判断输入是否可能是电话号码
     */
    public boolean isPossiblePhoneNumber(String input) {
        return PhoneNumberUtils.isGlobalPhoneNumber(input);
    }

    public void startGSO(Activity activity, ActivityResultLauncher launcher, int googleLogin) {
        if (activity != null && mGoogleSignInClient != null) {
            // The googleLogin request code identifies the result when it reaches the activity's
            // onActivityResult. Without a built client, nothing starts.
            activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), googleLogin);
        }
    }
}
