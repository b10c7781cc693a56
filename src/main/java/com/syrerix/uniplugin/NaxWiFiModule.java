/*
 * Exposes Wi-Fi operations to uni-app JavaScript: checking and requesting location permission,
 * scanning nearby networks, connecting to a network, removing a saved network, reading the current
 * connection, and listening for Wi-Fi availability. Scans register a receiver for the system
 * scan-results broadcast, then read the system's cached results into the shared scanResults list.
 * They convert that list to WifiBean objects and send it to JavaScript as a JSON array.
 * connectWifi looks up a bean from that list by exact field match. connectWifiX builds or finds a
 * ScanResult and runs a one-second timer, whose ticks mHandler counts against a timeout.
 * checkLocationPermission and onRequestPermissionsResult share callbackPermission, so the result
 * of a permission request reaches the JavaScript caller later.
 */
package com.syrerix.uniplugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.thanosfisherman.wifiutils.ConnectorUtils;
import com.thanosfisherman.wifiutils.WeakHandler;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.DisconnectCallbackHolder;
import com.thanosfisherman.wifiutils.wifiConnect.WifiConnectionCallback;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A destroyable uni-app module, so destroy() runs when the instance goes away and is the place
 * where the Wi-Fi network listener is released.
 */
public class NaxWiFiModule extends UniDestroyableModule {

    // 日志输出标签
    private static final String TAG = "jsLog";

    // 权限申请的key key request code
    private static final int REQUEST_CODE = 0x01;

    // 常见属性key
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";

    private static final String KEY_WIFI_SSID = "ssid";
    private static final String KEY_WIFI_NAME = "wifiName";
    private static final String KEY_FREQ = "freq";//频率，频段

    // android location permission
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,

    };

    static {
        // A global fastjson setting applied once when the class loads; it affects how JSON keys
        // are matched to fields when params are parsed into WifiBean.
        TypeUtils.compatibleWithFieldName = true;
    }

    /**
     * Repeating timer started by connectWifiX; it posts one message per second to mHandler until
     * cancel() stops it.
     */
    private Timer timerWifi;
    /**
     * Last list read from the system's scan cache. connectWifi and findScanResultX look networks
     * up in it, and disconnectWifi empties it.
     */
    private List<ScanResult> scanResults;
    /**
     * Number of one-second ticks counted since the current connectWifiX started; cancel() resets
     * it to 0.
     */
    private int timeOut;
    /**
     * Connection time limit in milliseconds for connectWifiX, compared against the tick count
     * after dividing by 1000.
     */
    private long timeout;

    /**
     * Created lazily by getConnectivityManager and reused afterwards.
     */
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;


    public NaxWiFiModule() {
        // empty constructor
        // 空的无参数构造方法
    }

    /**
     * Stops the timeout machinery: drops queued tick messages, stops and forgets the timer, and
     * resets the counter. connectWifiX calls it before starting a new timer so an earlier timer
     * cannot keep counting into the new attempt.
     */
    public void cancel() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        if (timerWifi != null) {
            timerWifi.cancel();
            timerWifi = null;
        }
        timeOut = 0;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the module, and tick messages from the timer thread are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Each message with what 0 stands for one elapsed second. With timeout 6000
                    // the limit is 6, so the timeout fires on the seventh tick, about seven
                    // seconds after connectWifiX began.
                    timeOut++;
                    if (timeOut > timeout / 1000) {
                        // A null callbackScanX means the timeout was already reported, so later
                        // ticks do nothing.
                        if (callbackScanX != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(KEY_CODE, 500);
                            jsonObject.put(KEY_MSG, "连接超时");
                            callbackScanX.invoke(jsonObject);
                            callbackScanX = null;
                            cancel();
                            // From Android 10 the connection library works through a process
                            // binding, so the timeout path also releases that binding and
                            // disconnects.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                DisconnectCallbackHolder.getInstance().unbindProcessFromNetwork();
                                DisconnectCallbackHolder.getInstance().disconnect();
                            }
                        }

                    }

                }
                break;
            }
        }
    };

    /**
     * Holds the callback of a permission request until onRequestPermissionsResult delivers the
     * answer; only one request can be pending, and a new one overwrites it.
     */
    private UniJSCallback callbackPermission;

    /**
     * Reports 0 when both location permissions are granted. If one is missing and no rationale is
     * called for, it requests both and defers the answer to onRequestPermissionsResult. If a
     * rationale should be shown, it reports -1 at once without asking.
     */
    @UniJSMethod(uiThread = true)
    public void checkLocationPermission(UniJSCallback checkPermissionCallback) {
        UniLogUtils.d(TAG, "native-WiFi check location permission");
        int code = 0; // 权限申请响应结果
        Context context = mUniSDKInstance.getContext();
        // The instance context must be an Activity, because permission requests and rationale
        // checks need one.
        Activity activitySelf = (Activity) context;
        for (String permission : NEEDED_PERMISSIONS) { // 循环遍历需要申请的权限列表
            // -1 is PackageManager.PERMISSION_DENIED; the loop stops at the first permission that
            // is not granted.
            if (-1 == ContextCompat.checkSelfPermission(context, permission)) { // 检查权限，未授予的尝试申请
                // 用户是否拒绝过这个权限请求
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activitySelf, permission);
                if (!showRequestPermission) {
                    // 申请权限
                    ActivityCompat.requestPermissions(activitySelf, NEEDED_PERMISSIONS, REQUEST_CODE);
                    // 暂存回调
                    callbackPermission = checkPermissionCallback;
                    return;
                }
                code = -1;
                break;
            }
        }

        if (checkPermissionCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, code);
            checkPermissionCallback.invoke(ret);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes belong to other modules and are ignored.
        if (REQUEST_CODE != requestCode) {
            return;
        }

        // The loop overwrites this starting value whenever results exist, so it only matters for
        // an empty result array.
        int code = grantResults.length == 0 ? PackageManager.PERMISSION_DENIED : 0; // 权限申请响应结果

        // Reports 0 only if every permission was granted, and stops at the first -1. An empty
        // result, as when the request is interrupted, reports -1.
        for (int index = 0; index < permissions.length; index++) {
            code = grantResults[index];
            if (-1 == code) { // 用户拒绝的是这个权限
                break;
            }
        }

        if (callbackPermission != null) {
            // 构造返回值字符串
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, code);

            // 回调js方法
            callbackPermission.invoke(ret);

            callbackPermission = null;
        }

    }

    /**
     * 判断手机是否开启WiFi功能
     * @return true开启
     * @return false未开启
     */
    @UniJSMethod(uiThread = false)
    public boolean isWiFiEnable() {
        WifiManager manager = getWiFiManager();

        return manager.isWifiEnabled();
    }

    /**
     * 搜索附近WiFi
     */
    @UniJSMethod(uiThread = false)
    public void startScanApLink(JSONObject params, UniJSCallback startScanCallback) {
        UniLogUtils.d(TAG, "native-开始搜索附近WiFi ApLink");

        // A null params object is the only input rejected here; ssid may be absent, and it then
        // skips the retry logic.
        if (params != null) {
        } else {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -1);
            ret.put(KEY_MSG, "params invalid");
            if (startScanCallback != null) startScanCallback.invoke(ret);
            return;
        }

        //躁动时间 delay
        long timeAfter=5000L;
        if (params.containsKey("timeAfter")) {
            timeAfter = params.getLong("timeAfter");
        }
        //效验wifi是否存在
        String wifiName=params.getString("ssid") ;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UniLogUtils.d(TAG, "native-接收器返回搜索消息");
                intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                // Any broadcast re-arms the single retry for the next refused scan.
                isFirst = true;
                BroadcastReceiver this_receiver = this;
                // Waits one second after the broadcast before reading the cache, then reports and
                // unregisters this receiver from the context that delivered it.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    scanResults = getWiFiScanResult();
                    JSONArray scanResult = (JSONArray) JSON.toJSON(sortScanResult(scanResults));

                    if (startScanCallback != null) startScanCallback.invoke(scanResult);

                    try {
                        context.unregisterReceiver(this_receiver);
                    } catch (IllegalArgumentException e) {}
                }, 1000);

            }
        };

        // 尝试注销接收器
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught so that registration can proceed.
            getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {

        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // 注册接收器
        getApplicationContext().registerReceiver(receiver, filter);
        WifiManager wifiManager = getWiFiManager();
        // startScan can return false when the system throttles or refuses scans; then no broadcast
        // is expected, so the receiver is removed and the cache is used instead.
        boolean bScan = wifiManager.startScan();
        if (!bScan) {
            UniLogUtils.d(TAG, "native-搜索附近WiFi，调用失败");
            try {
                getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {}
            // With no ssid, a refused scan reports the cached results at once.
            if(wifiName!=null) {
                scanResults = getWiFiScanResult();
                // A successful scan does not reach this check; only a refused scan with a missing
                // name schedules the delayed retry, and only while isFirst is true.
                if (!containName(scanResults,wifiName)&&isFirst) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        startScanApLink(params, startScanCallback);
                    }, timeAfter);
                    isFirst = false;
                }else{
                    isFirst = true;
                    JSONArray scanResult = (JSONArray) JSON.toJSON(sortScanResult(scanResults));
                    if (startScanCallback != null) startScanCallback.invoke(scanResult);
                }
            } else {
                scanResults = getWiFiScanResult();
                JSONArray scanResult = (JSONArray) JSON.toJSON(sortScanResult(scanResults));
                if (startScanCallback != null) startScanCallback.invoke(scanResult);
            }
        }
    }
    /**
     * Shared across calls of startScanApLink; it limits each chain of refused scans with a missing
     * ssid to one delayed retry.
     */
    boolean isFirst = true;
    /**
     * 搜索附近WiFi
     */
    @UniJSMethod(uiThread = false)
    public void startScan(UniJSCallback startScanCallback) {
        UniLogUtils.d(TAG, "native-开始搜索附近WiFi");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UniLogUtils.d(TAG, "native-接收器返回搜索消息");
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    UniLogUtils.d(TAG, "native-搜索附近WiFi，有更新");
                    scanResults = getWiFiScanResult();
                    JSONArray scanResult = (JSONArray) JSON.toJSON(sortScanResult(scanResults));

                    if (startScanCallback != null) startScanCallback.invoke(scanResult);

                } else {
                    UniLogUtils.d(TAG, "native-搜索附近WiFi，不成功");
                    scanResults = getWiFiScanResult();
                    JSONArray scanResult = (JSONArray) JSON.toJSON(sortScanResult(scanResults));
                    if (startScanCallback != null) startScanCallback.invoke(scanResult);
                }
                BroadcastReceiver this_receiver = this;
                // The receiver is unregistered one second after it handles a broadcast, not
                // immediately.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        context.unregisterReceiver(this_receiver);
                    } catch (IllegalArgumentException e) {}
                }, 1000);

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // 注册接收器
        getApplicationContext().registerReceiver(receiver, filter);
        WifiManager wifiManager = getWiFiManager();
        boolean bScan = wifiManager.startScan();
        // A refused scan reports the cached results at once and unregisters the receiver.
        if (!bScan) {
            UniLogUtils.d(TAG, "native-搜索附近WiFi，调用失败");
            try {
                getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {}
            scanResults = getWiFiScanResult();
            JSONArray scanResult = (JSONArray) JSON.toJSON(sortScanResult(scanResults));

            if (startScanCallback != null) startScanCallback.invoke(scanResult);
        }
    }

    /**
     * Produces the ScanResult that connectWifiX passes to the connection library. On Android 11
     * and later it is always a new object filled from the bean. Below that, it is a cached entry
     * with the same SSID, or a filled copy of the first cached entry, and it is null only when the
     * cache is empty.
     */
    private ScanResult findScanResultX(WifiBean wifiBean) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            //构造要连接的Wi-Fi的网络信息
            ScanResult wifiNetworkSpecifier = ScanResultFactory.create();
            wifiNetworkSpecifier.capabilities=wifiBean.capabilities;
            wifiNetworkSpecifier.SSID=wifiBean.SSID;
            wifiNetworkSpecifier.BSSID=wifiBean.BSSID;
            wifiNetworkSpecifier.level=wifiBean.level;
            wifiNetworkSpecifier.frequency=wifiBean.frequency;
            return wifiNetworkSpecifier;
        }else {
            // Below Android 11 the cache is loaded on demand if no scan has filled it yet.
            if(scanResults==null){
                scanResults = getWiFiScanResult();
            }
        }
        if(scanResults!=null&&!scanResults.isEmpty()) {
            for (ScanResult scanResult : scanResults) {
                String ssid = scanResult.SSID;
                // The first entry whose SSID equals the bean's exactly is returned as is, so its
                // BSSID and other fields come from the scan, not from params.
                if (ssid.equals(wifiBean.SSID)) {
                    return scanResult;
                }
            }
            // When no SSID matches, a copy of the first cached entry is filled with the bean's
            // fields and returned. The cached list keeps its original entries.
            Parcel parcel = Parcel.obtain();
            scanResults.get(0).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ScanResult scanResult = ScanResult.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            scanResult.capabilities=wifiBean.capabilities;
            scanResult.SSID=wifiBean.SSID;
            scanResult.BSSID=wifiBean.BSSID;
            scanResult.level=wifiBean.level;
            scanResult.frequency=wifiBean.frequency;
            return scanResult;
        }else{
            return null;
        }
    }
    /**
     * Exact, case-sensitive SSID comparison; entries with a null or empty SSID are skipped.
     */
    private boolean containName(List<ScanResult> scanResults,String wifiName) {
        for(ScanResult scanResult:scanResults){
            if(TextUtils.isEmpty(scanResult.SSID)){
                continue;
            }
            if(scanResult.SSID.equals(wifiName)){
               return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no scan has filled the cache yet or when it was emptied by disconnectWifi.
     */
    private ScanResult findScanResult(WifiBean wifiBean) {
        if(scanResults==null){
            return null;
        }
        for (ScanResult scanResult : scanResults) {
            String ssid = scanResult.SSID;
            // All five fields must equal a cached result. level changes from scan to scan, so the
            // bean has to come from the latest results produced by sortScanResult. When nothing
            // matches, connectWifi reports -1 to its callback.
            if (ssid.equals(wifiBean.SSID) && scanResult.BSSID.equals(wifiBean.BSSID) && scanResult.level == wifiBean.level && scanResult.capabilities.equals(wifiBean.capabilities) && scanResult.frequency == wifiBean.frequency) {
                return scanResult;
            }
        }
        return null;
    }

    /**
     * Callback of the connectWifiX attempt in progress. The timeout path reports code 500 through
     * it and clears it, and each new connectWifiX replaces it.
     */
    private UniJSCallback callbackScanX;
    /**
     * At most one listener registered by connectWifiQ is kept here; registering a new one or
     * destroy() removes it.
     */
    private ConnectivityManager.NetworkCallback wifiQCallback;

    /**
     * 连接WiFi
     */
    @UniJSMethod(uiThread = false)
    public void connectWifiQ(JSONObject params, final UniJSCallback connectWifiCallback) {
        UniLogUtils.d(TAG, "native-开始连接WiFi Q");
        if (params != null) {
        } else {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -1);
            ret.put(KEY_MSG, "params invalid");
            if (connectWifiCallback != null) connectWifiCallback.invoke(ret);
            return;
        }
        // Any exception while registering the listener is reported as code -2.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Listens for any Wi-Fi network, not one chosen by params. Each availability binds the
            // whole process to that network, and each loss unbinds it. The callback is invoked on
            // every such event, with 0 for available and -1 for lost, until a later call or
            // destroy() unregisters the listener.
            if (wifiQCallback != null) connectivityManager.unregisterNetworkCallback(wifiQCallback);
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), wifiQCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectivityManager.bindProcessToNetwork(network);
                    JSONObject ret = new JSONObject();
                    ret.put(KEY_CODE, 0);
                    ret.put(KEY_MSG, "");
                    connectWifiCallback.invoke(ret);
                }

                @Override
                public void onLost(Network network) {
                    connectivityManager.bindProcessToNetwork(null);
                    JSONObject ret = new JSONObject();
                    ret.put(KEY_CODE, -1);
                    ret.put(KEY_MSG, "");
                    connectWifiCallback.invoke(ret);
                }
            });

        } catch (Exception e) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -2);
            ret.put(KEY_MSG, "");
            connectWifiCallback.invoke(ret);

        }
    }
    /**
     * Connects with a one-second timeout counter. The callback gets 0 on success, 1000 plus the
     * library's error ordinal on failure, -1 for bad input or no ScanResult, -2 without fine
     * location permission, or 500 from mHandler on timeout. Every outcome except the timeout calls
     * cancel() to stop the timer.
     */
    @UniJSMethod(uiThread = false)
    public void connectWifiX(JSONObject params, final UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-开始连接WiFi");
        if (params != null) {
        } else {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -1);
            ret.put(KEY_MSG, "params invalid");
            if (callback != null) callback.invoke(ret);
            return;
        }
        // fastjson maps params keys onto WifiBean fields; absent int fields stay 0 and absent
        // timeout stays null.
        WifiBean wifiBean=JSON.parseObject(params.toJSONString(),WifiBean.class);
        if(TextUtils.isEmpty(wifiBean.SSID)){
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -1);
            ret.put(KEY_MSG, "SSID empty");
            if (callback != null) callback.invoke(ret);
            return;
        }
        callbackScanX=callback;
        // Default limit of 6000 ms; a timeout of 3000 in params makes the limit 3 ticks, so the
        // timeout fires on the fourth tick.
        timeout=6000;
        if(wifiBean.timeout!=null){
            timeout=wifiBean.timeout;
        }
        // Clears any earlier timer before the new one is created, because cancel() also nulls
        // timerWifi.
        cancel();
        // 每秒发送一次超时计数消息
        timerWifi = new Timer();
        // First tick after one second, then every second, each posted to mHandler on its looper.
        timerWifi.schedule(new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
        }, 1000, 1000);
        //先搜索网络
        ScanResult scanResult = findScanResultX(wifiBean);
        // Reached only below Android 11 when the scan cache is empty; the timer just started is
        // stopped again.
        if(scanResult==null){
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put(KEY_CODE, -1);
                ret.put(KEY_MSG, "scanResult empty");
                callback.invoke(ret);
            }
            cancel();
            return;
        }
        WeakHandler handler = new WeakHandler();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ConnectorUtils.connectToWifi(getApplicationContext(), getWiFiManager(), getConnectivityManager(), handler, scanResult, wifiBean.password, new WifiConnectionCallback() {
                @Override
                public void errorConnect(@NonNull ConnectionErrorCode code) {
                    JSONObject ret = new JSONObject();
                    // The code depends on the order of ConnectionErrorCode's constants; for
                    // example the first constant gives 1000.
                    ret.put(KEY_CODE, code.ordinal() + 1000);
                    ret.put(KEY_MSG, code.toString());
                    callback.invoke(ret);
                    cancel();


                }

                @Override
                public void successfulConnect() {
                    JSONObject ret = new JSONObject();
                    ret.put(KEY_CODE, 0);
                    ret.put(KEY_MSG, "");
                    callback.invoke(ret);
                    cancel();
                }
            }, false, wifiBean.SSID);
        }else{
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -2);
            ret.put(KEY_MSG, "没有定位权限");
            callback.invoke(ret);
            cancel();
        }
    }
    /**
     * 连接WiFi
     */
    @UniJSMethod(uiThread = false)
    public void connectWifi(JSONObject params, final UniJSCallback callback) {
        UniLogUtils.d(TAG, "native-开始连接WiFi");
        if (params != null) {
        } else {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -1);
            ret.put(KEY_MSG, "params invalid");
            if (callback != null) callback.invoke(ret);
            return;
        }
        WifiBean wifiBean=JSON.parseObject(params.toJSONString(),WifiBean.class);
        if(TextUtils.isEmpty(wifiBean.SSID)){
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -1);
            ret.put(KEY_MSG, "SSID empty");
            if (callback != null) callback.invoke(ret);
            return;
        }

        ScanResult scanResult = findScanResult(wifiBean);
        if(scanResult==null){
            if (callback != null) {
                JSONObject ret = new JSONObject();
                ret.put(KEY_CODE, -1);
                ret.put(KEY_MSG, "scanResult empty");
                callback.invoke(ret);
            }
            return;
        }
        WeakHandler handler = new WeakHandler();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ConnectorUtils.connectToWifi(getApplicationContext(), getWiFiManager(), getConnectivityManager(), handler, scanResult, wifiBean.password, new WifiConnectionCallback() {
                @Override
                public void errorConnect(@NonNull ConnectionErrorCode code) {
                    JSONObject ret = new JSONObject();
                    ret.put(KEY_CODE, code.ordinal() + 1000);
                    ret.put(KEY_MSG, code.toString());
                    callback.invoke(ret);


                }

                @Override
                public void successfulConnect() {
                    JSONObject ret = new JSONObject();
                    ret.put(KEY_CODE, 0);
                    ret.put(KEY_MSG, "");
                    callback.invoke(ret);
                }
            }, false, wifiBean.SSID);
        }else{
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -2);
            ret.put(KEY_MSG, "没有定位权限");
            callback.invoke(ret);
        }

     
    }

    /**
     * 断开WiFi连接
     */
    @UniJSMethod(uiThread = false)
    public void disconnectWifi(JSONObject params, final UniJSCallback disconnectWifiCallback) {
        UniLogUtils.d(TAG, "native-断开WiFi连接");

        if (params != null && params.containsKey(KEY_WIFI_SSID)) {
        } else {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -1);
            ret.put(KEY_MSG, "params invalid");
            if (disconnectWifiCallback != null) disconnectWifiCallback.invoke(ret);
            return;
        }

        String ssid = params.getString(KEY_WIFI_SSID);
        if (TextUtils.isEmpty(ssid)) {
            JSONObject ret = new JSONObject();
            ret.put(KEY_CODE, -1);
            ret.put(KEY_MSG, "SSID empty");
            if (disconnectWifiCallback != null)
                disconnectWifiCallback.invoke(ret);
            return;
        }

        WifiUtils.withContext(getApplicationContext())
                .remove(ssid,
                        new RemoveSuccessListener() {
                            @Override
                            public void success() {
                                // The cache is emptied on both outcomes, so connectWifi needs a
                                // fresh scan before it can find any network again.
                                if(scanResults!=null){
                                    scanResults.clear();
                                }
                                if (disconnectWifiCallback != null) {
                                    JSONObject ret = new JSONObject();
                                    ret.put(KEY_CODE, 0);
                                    ret.put(KEY_MSG, "");
                                    disconnectWifiCallback.invoke(ret);

                                }

                            }

                            @Override
                            public void failed(@NonNull RemoveErrorCode errorCode) {
                                if(scanResults!=null){
                                    scanResults.clear();
                                }
                                if (disconnectWifiCallback != null) {
                                    JSONObject ret = new JSONObject();
                                    ret.put(KEY_CODE, -1);
                                    ret.put(KEY_MSG, "WiFi disconnect failed:" + errorCode);
                                    disconnectWifiCallback.invoke(ret);
                                }
                            }
                        });
    }

    /**
     * 获取当前已连接WiFi信息
     */
    @UniJSMethod(uiThread = false)
    public void connectedWifiInfo(UniJSCallback connectedWifiInfoCallback) {
        WifiManager wifiManager = getWiFiManager();
        WifiInfo info = wifiManager.getConnectionInfo();

        Log.d(TAG, "native-WiFi connect info: " + info.toString());

        JSONObject wifiInfo = new JSONObject();

        int freq = info.getFrequency();//连接频率
        // Frequency of the current link in MHz, as reported by WifiInfo.
        wifiInfo.put(KEY_FREQ,freq);

        if (info.getSSID() != null) {
            // Android returns the SSID wrapped in double quotes when it can decode it as text, so
            // every quote character is stripped before reporting.
            wifiInfo.put(KEY_WIFI_NAME, info.getSSID().replace("\"", "").replace("\"", ""));
        } else {
            wifiInfo.put(KEY_WIFI_NAME, "<<None>>");
        }

        // 通过回调输出结果
        if (connectedWifiInfoCallback != null) {
            connectedWifiInfoCallback.invoke(wifiInfo);
        }

    }

    /**
     * Created on first use from the instance context and reused for all later calls.
     */
    private WifiManager getWiFiManager() { // 获取WiFi管理器
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        return wifiManager;
    }

    private ConnectivityManager getConnectivityManager() { // 获取连接状态管理器
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return connectivityManager;
    }

    /**
     * Returns the uni-app instance's context, not Context.getApplicationContext(), so receivers
     * registered through it are tied to that context. It throws a RuntimeException when the
     * instance has no context.
     */
    private Context getApplicationContext() { // 获取应用上下文
        Context context = mUniSDKInstance.getContext();
        if (context == null) {
            throw new RuntimeException("please init first");
        }

        return context;
    }

    /**
     * 包含有SSID，接收信号强度等等信息
     *
     * @return 可用的WIFI列表
     */
    private List<ScanResult> getWiFiScanResult() {
        List<ScanResult> scanResults = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 没有定位权限时直接返回空列表
            return scanResults;
        }

        WifiManager manager = getWiFiManager();
        List<ScanResult> results = manager.getScanResults();

        return results;
    }
    /**
     * Returns a new list holding only the entries with a non-empty SSID, in the original order;
     * entries that share a name are all kept.
     */
    private List<ScanResult> noSameName(List<ScanResult> scanResults) {
        List<ScanResult> results = new ArrayList<>();

        for (ScanResult scanResult : scanResults) {
            if (!TextUtils.isEmpty(scanResult.SSID)) {
                results.add(scanResult);
            }
        }
        return results;
    }
    /**
     * Buckets signal strength by its absolute value, where a smaller number means a stronger
     * signal. For example, -45 dBm gives 1, -60 gives 2, -80 gives 3, and -95 gives 4.
     */
    private int getSignalLevel(int signalStrength) {
        int i = Math.abs(signalStrength);
        if (i < 50) {
            return 1;
        } else if (i < 75) {
            return 2;
        } else if (i < 90) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * @param scanResults 需要转换的数据
     * @return 转换之后的数据
     */
    private List<WifiBean> sortScanResult(List<ScanResult> scanResults) {
        List<WifiBean> wifiBeens = new ArrayList<>();


        for (ScanResult result : scanResults) {

            WifiBean wifiBean = new WifiBean();

            String name = result.SSID;

            wifiBean.SSID=name;

            wifiBean.wifiName=name;
            wifiBean.BSSID=result.BSSID;
            wifiBean.capabilities=result.capabilities;
            wifiBean.level=result.level;
            wifiBean.frequency=result.frequency;

            wifiBeens.add(wifiBean);
        }

        return wifiBeens;

    }


    @Override
    public void destroy() {
        UniLogUtils.w(TAG, "native-WiFi模块销毁");
        if (wifiQCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(wifiQCallback);
            connectivityManager.bindProcessToNetwork(null);
            wifiQCallback = null;
        }
    }

    /**
     * Shape used both for beans sent to JavaScript by sortScanResult and for params parsed in
     * connectWifi and connectWifiX.
     */
    private static class WifiBean {
        public String wifiName;
        public String SSID;
        public String BSSID;

        public String password;
        public  String capabilities;
        public  int frequency;

        /**
         * Boxed so that an absent timeout stays null and connectWifiX keeps its 6000 ms default.
         */
        public  Long timeout;
        /**
         * Signal strength in dBm copied from the scan; findScanResult compares it exactly, so a
         * value from an older scan will not match.
         */
        public  int level;
    }
}
