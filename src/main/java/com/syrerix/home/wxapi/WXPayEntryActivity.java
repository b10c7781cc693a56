/*
 * Handles WeChat payment results: onCreate hands the intent to MyApp.wxApi, which calls onResp
 * with the result of a request this app sent. onResp reads the pending type from
 * Config.GO_TO_WECHAT_TYPE and maps it with the success flag to an event code, the same mapping
 * WXEntryActivity uses, then posts an AnyEventType on EventBus and finishes. Requests started from
 * WeChat itself are ignored.
 */
package com.syrerix.home.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        String type = Config.GO_TO_WECHAT_TYPE;
        // The log tag is WXEntryActivity's simple name, so these lines share a tag with that
        // class.
        Log.i(WXEntryActivity.class.getSimpleName(),type + " :wechat res ...");
        String result = "ok";
        // event code for the WeChat action that was started, 0 if unknown
        int code = 0;
        AnyEventType event;
        // For example, "share" gives 373 on success and 374 on failure, "pay" 371 and 372, "login"
        // 375 and 376; any other type leaves 0.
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
            event = new AnyEventType(type,code,code,"ok");
        }else{
            if (type.equals("share")) {
                code = 373;
            }
            if (type.equals("pay")) {
                code = 371;
            }
            if (type.equals("login")) {
                // On a successful login the event text becomes the authorization code from
                // SendAuth.Resp instead of "ok".
                result = ((SendAuth.Resp) resp).code;
                code = 375;
            }
            event = new AnyEventType(type,code,code,result);
        }
        EventBus.getDefault().post(event);
        finish();
    }
}
