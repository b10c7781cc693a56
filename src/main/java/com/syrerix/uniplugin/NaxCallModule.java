/*
 * Reports the phone's call state to JavaScript in two ways. One is a persistent listener fed by a
 * broadcast receiver for PHONE_STATE intents. The other is a one-shot query of
 * TelephonyManager.getCallState(). Both reply with {code: state}, where state is a
 * TelephonyManager CALL_STATE_* value, or -1 when the broadcast state is unrecognised or
 * permission is refused. On Android S and later, the query first checks READ_PHONE_STATE. If that
 * permission is missing, it parks the callback in getStateJsCallback, requests the permission, and
 * answers later from onRequestPermissionsResult. The receiver is registered at most once until
 * destroy unregisters it.
 */
package com.syrerix.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

/**
 * @Description 来电控制
 */
public class NaxCallModule extends UniDestroyableModule {

    private static final String TAG = "Syrerix";

    /**
     * This is the key under which every reply, whether from a broadcast or a query, carries its
     * state code.
     */
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";

    /**
     * This holds the listener from the latest bind. It is invoked with invokeAndKeepAlive, so it
     * can fire on every later broadcast.
     */
    private UniJSCallback stateJsCallback;
    /**
     * This is non-null only while a permission request started by getState is pending. A second
     * getState in that window replaces it.
     */
    private UniJSCallback getStateJsCallback;

    /**
     * onRequestPermissionsResult compares against this code so that results of other permission
     * requests are ignored.
     */
    private static final int REQUEST_CODE_PHONE_STATE = 555;

    /**
     * This flag tracks registration so the receiver is never registered twice or unregistered when
     * absent. Unregistering an unknown receiver throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    public NaxCallModule() {

    }

    //定义广播接收器
    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -1 is what JS receives for a wrong action or a missing or unknown EXTRA_STATE. For
            // example, an intent with no state extra still produces {code: -1}.
            int callState = -1;
            if (!TextUtils.isEmpty(action) && action.equals("android.intent.action.PHONE_STATE")) {
                //获取当前电话的状态
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (!TextUtils.isEmpty(state)) {
                    UniLogUtils.d(TAG, "当前通话状态: " + state);
                    // The string extras are mapped to the same int constants that getCallState
                    // returns: idle 0, ringing 1, offhook 2. This lets both paths report the same
                    // codes.
                    if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        //挂断
                        callState = TelephonyManager.CALL_STATE_IDLE;

                    } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        //响铃
                        callState = TelephonyManager.CALL_STATE_RINGING;
                    } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        //接听
                        callState = TelephonyManager.CALL_STATE_OFFHOOK;
                    }
                }
            }

            // If no listener has been bound, the broadcast is dropped.
            if (null != stateJsCallback) {
                JSONObject data = new JSONObject();
                data.put(KEY_CODE, callState);
                stateJsCallback.invokeAndKeepAlive(data);
            }
        }
    };

    /**
     * 监听通话状态的变化
     */
    @UniJSMethod(uiThread = false)
    public void bindOnCallStateListener(final JSONObject param, UniJSCallback callback) {
        // Later binds skip registration and only swap the callback.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            mUniSDKInstance.getContext().registerReceiver(callStateReceiver, filter);
            receiverRegistered = true;
        }
        // The last bind wins, and earlier callbacks stop receiving events.
        stateJsCallback = callback;
    }

    @Override
    public void destroy() {
        // The flag is reset so that a later bind can register the receiver again.
        if (receiverRegistered) {
            mUniSDKInstance.getContext().unregisterReceiver(callStateReceiver);
            receiverRegistered = false;
        }
    }


    /**
     * 获取当前通话状态，必要时先申请权限
     */
    @UniJSMethod(uiThread = false)
    public void getState(final JSONObject param, UniJSCallback callback) {

        Context context = mUniSDKInstance.getContext();
        // Below Android S, no runtime check is made here, and the state is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int per = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (per != PermissionChecker.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                getStateJsCallback = callback;
                // The instance context must be an Activity, or the cast throws ClassCastException.
                // The reply comes later, from onRequestPermissionsResult.
                ActivityCompat.requestPermissions((Activity) context,permissions,REQUEST_CODE_PHONE_STATE);
                return;
            }
        }

        callbackGetCallState(context, callback);
    }

    /**
     * 获取通话状态
     */
    private void callbackGetCallState(Context context, UniJSCallback callback){
        // The application context is used for the system service, whatever context was passed in.
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int callState = tm.getCallState();
        // With a null callback, the state is read but delivered nowhere.
        if (null != callback) {
            JSONObject data = new JSONObject();
            data.put(KEY_CODE, callState);
            callback.invoke(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PHONE_STATE) {
            return;
        }
        // On a length mismatch, the stored callback is neither invoked nor cleared.
        if (permissions.length != grantResults.length) {
            UniLogUtils.e(TAG, "权限列表长度跟授权结果列表长度不一致");
            return;
        }

        // getState asks only for READ_PHONE_STATE, so this normally runs once. The callback is
        // cleared at the end of each pass, so only the first entry can reach JS.
        for (int i = 0; i < permissions.length; i++) {
            String curPermission = permissions[i];
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                UniLogUtils.d(TAG, "已授权");
                // A granted permission answers the pending request with a real query.
                callbackGetCallState(mUniSDKInstance.getContext(), getStateJsCallback);
            } else {
                UniLogUtils.d(TAG, "未授权,结果:" + grantResult );
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mUniSDKInstance.getContext(), curPermission)) {
                    UniLogUtils.d(TAG, "好好教育下用户，不给权限的结果");
                }

                if (null != getStateJsCallback) {
                    JSONObject data = new JSONObject();
                    // A denial reports -1, the same code a broadcast uses for an unknown state.
                    data.put(KEY_CODE, -1);
                    getStateJsCallback.invoke(data);
                }
            }
            // Clearing the callback here stops a later grant from answering an old request twice.
            getStateJsCallback = null;
        }
    }
}
