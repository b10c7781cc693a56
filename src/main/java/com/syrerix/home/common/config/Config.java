package com.syrerix.home.common.config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.syrerix.home.bean.DeviceUnShowAdBean;
import com.syrerix.home.bean.MessageRecordBean;
import com.syrerix.home.common.holder.TempDataHolder;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's shared settings and small helpers: log tag, file paths, flags shared between screens,
 * the stored switches, permission and network checks, click debouncing, time formats and the
 * top-activity tracking.
 */
public class Config {

    public static final String X_SMART_HOME_TAG = "X_SMART_HOME";

    // Server addresses. Each has one setting: a Java system property read once here, or the field
    // set before the first request. The defaults are the addresses the code names.
    /** Cloud API host (Retrofit, uploads). */
    public static String HOME_URL = System.getProperty("app.url.home", "https://home.vendor.example/");
    /** Ad/stats host (getHttpServiceAd with an empty address). */
    public static String STATS_URL = System.getProperty("app.url.stats", "https://stats.vendor.example/");
    /** Pay host that DynamicBaseUrlInterceptor moves pay requests to. */
    public static String PAY_URL = System.getProperty("app.url.pay", "https://pay.example/");
    /** Crash-log host. */
    public static String ERROR_LOG_URL = System.getProperty("app.url.errlog", "http://applog.example/");
    /** Host of the call-voice PCM files; the voice id is appended. */
    public static String MEDIA_URL = System.getProperty("app.url.media", "https://media.example/");
    /** Host of the message thumbnails (image id appended). */
    public static String FILE_URL = System.getProperty("app.url.file", "https://home.file.vendor.example/");
    /** Host of the message photos (image id appended). */
    public static String PHOTO_URL = System.getProperty("app.url.photo", "https://files.media-host.example/");
    /** Host of the caller picture shown while a call waits (image id appended). */
    public static String IMAGE_URL = System.getProperty("app.url.image", "https://home.file.example/");
    /** Old and new host of the alert videos; a video under the old host is retried on the new one. */
    public static String VIDEO_HOST_OLD = System.getProperty("app.url.video-old", "https://old.video-host.example");
    public static String VIDEO_HOST_NEW = System.getProperty("app.url.video-new", "http://new.video-host.example");
    /** WebSocket endpoint; "?token=" is appended. */
    public static String WEBSOCKET_URL = System.getProperty("app.url.websocket", "wss://home.vendor.example/app/api/webSocket");
    /** WeChat's OAuth API (the access token for a WeChat sign-in code). */
    public static String WECHAT_API_URL = System.getProperty("app.url.wechat", "https://api.weixin.qq.com/");

    /** Push client id; the sentinel means none was received yet. */
    public static String CID = "0xff0000";
    /** Server time minus local time, in ms. */
    public static long diffTimestamp = 0;
    /** What the WeChat round trip was for: "login", "pay" or "share". */
    public static String GO_TO_WECHAT_TYPE = "";
    public static boolean cancelDeviceTime = false;
    public static String cancelDeviceId = "";
    /** Days of cloud service of the current device (alerts older than this count as read). */
    public static int userServiceDays = 3;
    public static int currentSelectYear = 0;
    public static int currentSelectMonth = 0;
    public static int currentSelectDay = 0;

    // Folders, set by FileTools.initializeNaxDir (each ends with "/").
    public static String SdRootPath = "";
    public static String CACHE_IMG_PATH = "";
    public static String DOWNLOAD_VIDEO_PATH = "";
    public static String VideoSavePath = "";
    public static String VideoThumbnailPath = "";
    public static String PictureSavePath = "";

    public static final ThreadLocal<DateFormat> DATE_FORMATTER =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER_YMD =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));

    private static String appVersionName = "";
    private static boolean scanQRCodeRes = false;

    // ---------------------------------------------------------------- stored values

    /** The login token (pref "tocket"). */
    public static String getToken() {
        return StringUtil.getToken();
    }

    public static String getUserid() {
        return SharedPreUtil.getString("userid", "");
    }

    /** "1" ads on, "0" switched off in About, "" not set yet. */
    public static String getAdpState() {
        return SharedPreUtil.getString("adpState", "");
    }

    /** "1" look for new devices over Bluetooth, "0" off, "" not set yet. */
    public static String getBluetoothState() {
        return SharedPreUtil.getString("bluetoothState", "");
    }

    /** "1" personalised ads allowed, "0" not, "" not set yet. */
    public static String getPersonalRecommend() {
        return SharedPreUtil.getString("PersonalRecommend", "");
    }

    public static String getUnShowAdpState(Context context) {
        return SharedPreUtil.getString(context, "adpUnShowState", "");
    }

    /** Whether the server lists this device batch as one that shows no ads. */
    public static boolean getUnShowAdpState(Context context, String batch) {
        DeviceUnShowAdBean bean = SharedPreUtil.getUnShowAdSource(context);
        return batch != null && bean != null && bean.getData() != null && bean.getData().contains(batch);
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static void setAppVersionName(String versionName) {
        appVersionName = versionName;
    }

    public static List<MessageRecordBean.RecordBean.RecordItemBean> getMessages() {
        return TempDataHolder.getInstance().getMessages();
    }

    public static void setMessages(List<MessageRecordBean.RecordBean.RecordItemBean> messages) {
        TempDataHolder.getInstance().setMessages(messages);
    }

    public static boolean isScanQRCodeRes() {
        return scanQRCodeRes;
    }

    public static void setIsScanQRCodeRes(boolean res) {
        scanQRCodeRes = res;
    }

    // ---------------------------------------------------------------- top activity

    private static final List<String> openActivities = new ArrayList<>();

    /** Screens showing a live device; nothing else is opened over them. */
    private static final String[] LIVE_ACTIVITIES = {"UdpDeviceActivity", "ApDeviceActivity", "ApRotateDeviceActivity"};

    public static synchronized void setOpenActivity(String name) {
        openActivities.add(name);
    }

    public static synchronized void setCloseActivity(String name) {
        openActivities.remove(name);
    }

    /** False while a live device screen is on top. */
    public static synchronized boolean isGoToNewActivity() {
        if (openActivities.isEmpty()) {
            return true;
        }
        String top = openActivities.get(openActivities.size() - 1);
        for (String live : LIVE_ACTIVITIES) {
            if (live.equals(top)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- click debouncing

    private static long lastClick, lastShowClick, lastCentralClick, lastBlueToothClick;
    private static long tenFirstClick;
    private static int tenCount;

    private static synchronized boolean pass(int which, long interval) {
        long now = System.currentTimeMillis();
        long last = which == 0 ? lastClick : which == 1 ? lastShowClick : which == 2 ? lastCentralClick : lastBlueToothClick;
        if (now - last < interval) {
            return false;
        }
        if (which == 0) lastClick = now;
        else if (which == 1) lastShowClick = now;
        else if (which == 2) lastCentralClick = now;
        else lastBlueToothClick = now;
        return true;
    }

    /** True unless the last click was less than a second ago. */
    public static boolean notDoubleChick() {
        return pass(0, 1000);
    }

    public static boolean notShowDoubleChick() {
        return pass(1, 1000);
    }

    public static boolean notCentralDoubleChick() {
        return pass(2, 1000);
    }

    /** At most one new-device prompt every 3 s. */
    public static boolean notBlueToothChick() {
        return pass(3, 3000);
    }

    /** True on the tenth tap within 3 s; the count then starts again. */
    public static synchronized boolean TenChick() {
        long now = System.currentTimeMillis();
        if (tenCount == 0 || now - tenFirstClick > 3000) {
            tenFirstClick = now;
            tenCount = 0;
        }
        tenCount++;
        if (tenCount >= 10) {
            tenCount = 0;
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- permissions

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkBluetooth(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return granted(context, Manifest.permission.BLUETOOTH_SCAN) && granted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return granted(context, Manifest.permission.BLUETOOTH) && granted(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    /** Fine or coarse location. */
    public static boolean checkLocation(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkRecord(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkCamera(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    /** The permissions the callers ask for: all-files access after Android 11, else read and write. */
    public static boolean checkStorage(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The same check as PermissionsUtil.checkNotificationPermission; before Android 13, whether notifications are enabled. */
    public static boolean checkNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return granted(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Opens the system notification settings of this app. */
    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** SSID of the connected Wi-Fi without quotes, or null when none. */
    public static String getConnectWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    /** The last Wi-Fi scan, with each name once and hidden networks left out. */
    public static List<ScanResult> getWifiList(Context context) {
        List<ScanResult> list = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return list;
        }
        List<String> names = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (r.SSID != null && !r.SSID.isEmpty() && !names.contains(r.SSID)) {
                    names.add(r.SSID);
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** The local name (AD type 0x09, else 0x08) in a BLE advertisement, or null. */
    public static String getBluetoothName(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String shortName = null;
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x09 || type == 0x08) {
                String name = new String(scanRecord, i + 2, len - 1, StandardCharsets.UTF_8).trim();
                if (type == 0x09) {
                    return name;
                }
                shortName = name;
            }
            i += len + 1;
        }
        return shortName;
    }

    // ---------------------------------------------------------------- screen

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenWidthInDp(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    // ---------------------------------------------------------------- formats

    private static String minSec(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Recording time "mm:ss"; "" from one hour on, which ends the recording. */
    public static String getStartTime(int seconds) {
        if (seconds < 0 || seconds >= 3600) {
            return "";
        }
        return minSec(seconds);
    }

    /** Play time "mm:ss"; "" from one hour on, which ends a live view. */
    public static String getPlayTime(int seconds) {
        if (seconds < 0 || seconds >= 3600) {
            return "";
        }
        return minSec(seconds);
    }

    /** Elapsed time "HH:mm:ss". */
    public static String getW1StartTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The time now, "HH:mm:ss". */
    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** A byte rate as "n KB/s". */
    public static String getBps(int bytesPerSecond) {
        return Math.max(bytesPerSecond, 0) / 1024 + "KB/s";
    }

    /**
     * Lamp brightness level (0..7) of a bar position (0..100): the bar shows level n at
     * 10 * (n + 1), and 80 or more is the top level.
     */
    public static int getT1level(int progress) {
        return Math.max(0, Math.min(7, progress / 10 - 1));
    }
}
