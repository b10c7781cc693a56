/*
 * Static helpers for the WeChat integration: screen routing used by WXEntryActivity, and the calls
 * that start WeChat login, payment and sharing. Each routing method does nothing unless
 * Config.isGoToNewActivity() returns true. When the stored "tocket" token is set, each one starts
 * MainActivity with extInfo "" and launch "inform", and all but goToMainActivity then start a
 * target screen over it. login, pay and shareToWechatSession record Config.GO_TO_WECHAT_TYPE after
 * sending, so the entry activities' onResp can tell which action a response belongs to.
 */
package com.syrerix.home.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.syrerix.home.activity.LoginActivity;
import com.syrerix.home.activity.MainActivity;
import com.syrerix.home.activity.MessageCenterActivity;
import com.syrerix.home.activity.SharingMessageActivity;
import com.syrerix.home.activity.UdpDeviceActivity;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.WxPayResBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.ExecutorManager;
import com.syrerix.home.common.util.GsonUtil;
import com.syrerix.home.common.util.ShareUtil;
import com.syrerix.home.common.util.SharedPreUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WxUtil {

    public static void goToMainActivity(Context mContext) {
            // An empty stored token opens the login screen instead of MainActivity.
            if (Config.isGoToNewActivity()) {
                String token = SharedPreUtil.getString(mContext, "tocket", "");
                if (TextUtils.isEmpty(token)) {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    Intent mainIntent = new Intent(mContext, MainActivity.class);
                    mainIntent.putExtra("extInfo", "");
                    mainIntent.putExtra("launch", "inform");
                    mContext.startActivity(mainIntent);
                }
            }
    }

    public static void goToMessageActivity(Context mContext) {
            if (Config.isGoToNewActivity()) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("extInfo", "");
                intent.putExtra("launch", "inform");
                mContext.startActivity(intent);

                // MessageCenterActivity is started right after MainActivity, so it opens on top
                // showing alarm messages.
                Intent messageIntent = new Intent(mContext, MessageCenterActivity.class);
                messageIntent.putExtra("messageType", "alarmMessage");
                mContext.startActivity(messageIntent);
            }
    }

    public static void goToShareDetailActivity(Context mContext, JSONObject myExtInfo) {
            if (Config.isGoToNewActivity()) {
                Intent intent = new Intent(mContext, SharingMessageActivity.class);
                try {
                    Intent mainIntent = new Intent(mContext, MainActivity.class);
                    mainIntent.putExtra("extInfo", "");
                    mainIntent.putExtra("launch", "inform");
                    mContext.startActivity(mainIntent);

                    // MainActivity is already started here, so if decoding or any getString below
                    // throws, the user stays on the main screen and the error is swallowed; for
                    // example, a name of "a%20b" decodes to "a b".
                    String name = URLDecoder.decode(myExtInfo.getString("name"), "UTF-8");
                    intent.putExtra("shareCode", myExtInfo.getString("code"));
                    intent.putExtra("userName", name);
                    intent.putExtra("deviceType", myExtInfo.getString("deviceType"));
                    mContext.startActivity(intent);
                } catch (Exception e) {

                }
            }
    }

    public static void goToUdpDeviceActivity(Context mContext, String img, JSONObject myExtInfo) {
            if (Config.isGoToNewActivity()) {
                try {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("extInfo", "");
                    intent.putExtra("launch", "inform");
                    mContext.startActivity(intent);

                    DeviceListBean.DeviceDataBean dataBean = new DeviceListBean.DeviceDataBean();
                    dataBean.setDevicesCode(myExtInfo.getString("devicesCode"));
                    dataBean.setDevicesName("");
                    dataBean.setDevicesType("");
                    // The message title is carried to UdpDeviceActivity in the deleteFlag field,
                    // and the name and type are left empty.
                    dataBean.setDeleteFlag(myExtInfo.getString("title"));
                    // Stores the image so WXEntryActivity.onHttpSuccess can see it; a later
                    // message with the same image then opens the message centre instead.
                    SharedPreUtil.saveString(mContext, "DevicesImg", img);
                    Intent udpIntent = new Intent(mContext, UdpDeviceActivity.class);
                    udpIntent.putExtra("data", GsonUtil.get().toJson(dataBean));
                    udpIntent.putExtra("udpType", 1);
                    mContext.startActivity(udpIntent);
                } catch (Exception ignored) {

                }
            }
    }

    public static boolean isToPlayTitle(String title) {

        // Null or empty titles are not answerable; titles containing either of the two fixed
        // phrases below are not either, and any other title is.
        if (TextUtils.isEmpty(title)) {
            return false;
        }

        if (title.contains("检测到设备发生脱落")) {
            return false;
        }
        return !title.contains("粮仓余量已不足");

    }

    public static boolean login() {
        // Returns false without sending anything when WeChat is not installed; otherwise the type
        // is set after sendReq.
        if (!MyApp.wxApi.isWXAppInstalled()) {
            return false;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        MyApp.wxApi.sendReq(req);
        Config.GO_TO_WECHAT_TYPE = "login";
        return true;
    }

    public static boolean pay(Activity mActivity, WxPayResBean.WxPayBean wxPayResBean) {
        // A null bean returns false before anything is sent; the true return reflects only this
        // check.
        if (null == wxPayResBean) {
            return false;
        }

        // The calling activity is used only to log its class name.
        String className = mActivity.getClass().getSimpleName();
        Log.i(WxUtil.class.getSimpleName(), className);

        final PayReq req = new PayReq();
        req.appId = wxPayResBean.getAppid();
        req.partnerId = wxPayResBean.getPartnerid();
        req.prepayId = wxPayResBean.getPrepayid();
        req.packageValue = wxPayResBean.getPackageX();
        req.nonceStr = wxPayResBean.getNoncestr();
        req.timeStamp = wxPayResBean.getTimestamp();
        req.sign = wxPayResBean.getSign();
        MyApp.wxApi.sendReq(req);
        Config.GO_TO_WECHAT_TYPE = "pay";
        return true;
    }

    public static void shareToWechatSession(String bTitle,String content, String websiteUrl, Bitmap thumb) {
        try {
            // Runs on the ExecutorManager worker, so the type is set there after sendReq, not
            // before the method returns.
            ExecutorManager.getInstance().request(() -> {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = websiteUrl;

                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = bTitle;
                msg.description = content;
                // The thumbnail is scaled to a fixed 100 by 100 pixels, ignoring its aspect ratio,
                // before conversion to bytes.
                Bitmap middle = Bitmap.createScaledBitmap(thumb, 100, 100, true);
                msg.thumbData = ShareUtil.bmpToByteArray(middle, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = ShareUtil.buildTransaction("webpage");
                req.message = msg;
                // WXSceneSession sends the page to a chat.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                MyApp.wxApi.sendReq(req);
                Config.GO_TO_WECHAT_TYPE = "share";
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
