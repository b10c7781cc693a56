/*
 * Receives calls from the WeChat app: onCreate hands the launching intent to MyApp.wxApi, which
 * calls back into onReq for requests sent from WeChat or onResp for results of login, pay or share
 * requests this app started. onReq reads the JSON ext info of a shown message and routes to login,
 * share details, the message centre or the main screen. For answerable "inform" messages it sends
 * an answer request through DevicePresenter with this activity as its view, and keeps the parsed
 * JSON in myExtInfo so onHttpSuccess can choose the next screen. onResp turns the result into an
 * AnyEventType posted on EventBus. Every path ends in finish().
 */
package com.syrerix.home.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.syrerix.home.activity.LoginActivity;
import com.syrerix.home.base.BaseView;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.ExecutorManager;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.Utils;
import com.syrerix.home.presenter.DevicePresenter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, BaseView {
    /**
     * Parsed ext info of the message being handled; set in handleWechatLaunch and read later by
     * answerRecord and onHttpSuccess.
     */
    private JSONObject myExtInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatches the intent to onReq or onResp on this handler; the activity does nothing else
        // of its own.
        MyApp.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Only show-message requests carrying a ShowMessageFromWX.Req are routed by content; any
        // other request just opens the main screen.
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req reqMsg = (ShowMessageFromWX.Req) req;
            String extInfo = reqMsg.message.messageExt;
            Log.i("extInfo", extInfo);
            handleWechatLaunch(extInfo);
        } else {
            WxUtil.goToMainActivity(this);
            finish();
        }
    }

    private void handleWechatLaunch(String extInfo) {
        try {
            // An empty stored token under the key "tocket" means no login; the ext info is then
            // kept under "wechatExtInfo" and the login screen is opened instead.
            String token = SharedPreUtil.getString(this, "tocket", "");
            if (TextUtils.isEmpty(token)) {
                startActivity(new Intent(this, LoginActivity.class));
                SharedPreUtil.saveString(this, "wechatExtInfo", extInfo);
                finish();
            } else {
                // With a token present, any ext info saved by an earlier logged-out launch is
                // cleared before this one is handled.
                SharedPreUtil.saveString(this, "wechatExtInfo", "");

                // A null or malformed string throws here and lands in the catch below, which falls
                // back to the main screen.
                myExtInfo = new JSONObject(extInfo);
                if (myExtInfo.has("type")) {
                    String type = myExtInfo.getString("type");
                    switch (type) {
                        case "share":
                            WxUtil.goToShareDetailActivity(this, myExtInfo);
                            finish();
                            break;
                        case "inform":
                            // getString throws when "title" is missing, which also falls back to
                            // the main screen; answerable titles leave the activity open until the
                            // network callback finishes it.
                            if (WxUtil.isToPlayTitle(myExtInfo.getString("title"))) {
                                answerRecord();            //接受来电
                            } else {
                                WxUtil.goToMessageActivity(this);
                                finish();
                            }
                            break;
                        default:
                            WxUtil.goToMainActivity(this);
                            finish();
                            break;
                    }
                } else {
                    WxUtil.goToMainActivity(this);
                    finish();
                }
            }
        } catch (Exception e) {
            WxUtil.goToMainActivity(this);
            finish();
        }
    }


    /**
     * Uses Config.getToken() rather than the "tocket" preference; an empty token skips the request
     * and opens the main screen.
     */
    private void answerRecord() {
        String token = Config.getToken();
        if (!TextUtils.isEmpty(token)) {
            DevicePresenter presenter = new DevicePresenter(this);
            try {
                // A missing "id" in the ext info throws before any request is sent and falls back
                // to the main screen.
                presenter.alertRecordAnswerRecord(token, myExtInfo.getString("id"));
            } catch (Exception e) {
                WxUtil.goToMainActivity(this);
                finish();
            }
        } else {
            WxUtil.goToMainActivity(this);
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // The pending action type was recorded by WxUtil.login, pay or shareToWechatSession, so
        // this reads whichever of those ran last.
        String type = Config.GO_TO_WECHAT_TYPE;
        Log.i(WXEntryActivity.class.getSimpleName(), type + " :wechat res ...");
        String result = "ok";
        // event code for the WeChat action that was started, 0 if unknown
        int code = 0;
        AnyEventType event;
        // For example, type "pay" gives code 371 on ERR_OK and 372 otherwise, share gives 373 and
        // 374, login 375 and 376, and any other type leaves code at 0.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (type.equals("share")) {
                code = 374;
            }
            if (type.equals("pay")) {
                code = 372;
            }
            if (type.equals("login")) {
                code = 376;
            }
            // A failure event still carries "ok" as its text; the same code fills both numeric
            // arguments.
            event = new AnyEventType(type, code, code, "ok");
        } else {
            if (type.equals("share")) {
                code = 373;
            }
            if (type.equals("pay")) {
                code = 371;
            }
            if (type.equals("login")) {
                // The cast relies on the type being "login" only while a SendAuth request is
                // outstanding; the event then carries WeChat's authorization code in place of
                // "ok".
                result = ((SendAuth.Resp) resp).code;
                code = 375;
            }
            event = new AnyEventType(type, code, code, result);
        }
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * 获取openid accessToken值用于后期操作
     */
    private void getAccessToken(String code) {
        ExecutorManager.getInstance().request(() -> {
            try {
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=你的AppID&secret=你的AppSecret&code=" + code + "&grant_type=authorization_code";
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    JSONObject jsonObject = new JSONObject(res);
                    String accessToken = jsonObject.getString("access_token");
                    String openid = jsonObject.getString("openid");
                    getUserInfo(accessToken, openid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void getUserInfo(String accessToken, String openid) {
        ExecutorManager.getInstance().request(() -> {
            try {
                String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    JSONObject jsonObject = new JSONObject(res);
                    Log.i("wx", jsonObject.toString());
                    runOnUiThread(() -> {

                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onHttpSuccess(int what, Message message) {
        // Only the response with what 231 gets content-based routing; any other value opens the
        // main screen.
        if (what == 231) {
            try {
                // Each term is integer-divided by 1000 separately before adding, so both are
                // truncated first.
                long ct = Utils.getCurrentTimestamp() / 1000 + Config.diffTimestamp / 1000;
                // Concatenating with "" lets createTime be a JSON number or a numeric string;
                // anything else throws and falls back to the main screen.
                long devCt = Long.parseLong("" + myExtInfo.get("createTime")) / 1000;
                String createTime = "" + (ct - devCt);
                String devImg = SharedPreUtil.getString(this, "DevicesImg", "");
                String img = "";
                if (myExtInfo.has("content")) {
                    JSONObject object = myExtInfo.getJSONObject("content");
                    if (object.has("img")) {
                        JSONArray array = object.getJSONArray("img");
                        if (array.length() > 0) {
                            // Only the first entry of content.img is used; a missing content, img
                            // key or empty array leaves img empty.
                            img = "" + array.get(0);
                        }
                    }
                }

                // Example: ct 1000 and devCt 970 give 30, within 38, so a new image opens the
                // device screen; 39 or more, or the same image as the stored "DevicesImg", opens
                // the message centre.
                if (!img.equals(devImg) && Long.parseLong(createTime) <= 38) {
                    WxUtil.goToUdpDeviceActivity(this, img, myExtInfo);
                } else {
                    WxUtil.goToMessageActivity(this);
                }
            } catch (Exception e) {
                WxUtil.goToMainActivity(this);
            }
        } else {
            WxUtil.goToMainActivity(this);
        }
        // Runs after every branch above, including the catch, so the activity closes once the
        // response is handled.
        finish();
    }

    @Override
    public void onHttpError(int what, String tips, Object code) {
        WxUtil.goToMainActivity(this);
        finish();
    }
}
