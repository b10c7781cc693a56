/*
 * Activity base for runtime permissions. findDeniedPermissions picks out the permissions to
 * request, and the two checkPermissions overloads request them with code 0 or a caller-given code.
 * For code 0, the result handler posts "event_device_permission_change" on EventBus. isNeedShow
 * checks all-files access on Android 11 and later, and when it is missing shows a dialog that can
 * open this app's all-files-access settings page.
 */
package com.syrerix.home.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.syrerix.home.bean.AnyEventType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PermissionsActivity extends AppCompatActivity {
    /**
     * Only this request code is handled in onRequestPermissionsResult, so requests made with other
     * codes post no event here.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Default set requested from onCreate when checking is enabled.
     */
    protected String[] needPermissions = {
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.BLUETOOTH,
    };

    /**
     * 蓝牙及后台定位权限
     */
    protected String[] needPermissionsDev = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    };

    /**
     * 判断是否需要检测，防止不停的弹框
     */
    private boolean isNeedCheck = false;

    /**
     * For apps targeting Android 6.0 or later, looks up checkSelfPermission and
     * shouldShowRequestPermissionRationale on the runtime class by reflection. A permission is
     * kept if it is not granted, or if a rationale is suggested. Example: a granted CAMERA with no
     * rationale is skipped, while a once-denied RECORD_AUDIO with a rationale is kept. Any
     * Throwable ends the loop and returns what was collected so far.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
                        needRequestPermissionList.add(perm);
                    }
                }
            } catch (Throwable e) {
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionsActivity.this);
        builder.setTitle("提示");
        builder.setMessage("缺少必要权限.请点击 - 设置 - 打开所需权限。");
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        // The dialog cannot be dismissed by back or outside touch, so the user must press one of
        // the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens the all-files-access page for this package. The only caller path runs on Android
        // 11 or later.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    public void checkPermissions(String... permissions) {
        try {
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissionList = findDeniedPermissions(permissions);
                // An empty list means nothing is requested, and no result callback follows.
                if (null != needRequestPermissionList
                        && needRequestPermissionList.isEmpty() == false) {
                    ActivityCompat.requestPermissions(this,
                            needRequestPermissionList.toArray(
                                    new String[needRequestPermissionList.size()]),
                            PERMISSON_REQUESTCODE);
                }
            }
        } catch (Throwable e) {
        }
    }
    /**
     * Same as the overload above, but the caller's request code is used, so the result reaches
     * onRequestPermissionsResult without this class's event.
     */
    public void checkPermissions(int requestCode,String... permissions) {
        try {
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissionList = findDeniedPermissions(permissions);
                if (null != needRequestPermissionList
                        && needRequestPermissionList.isEmpty() == false) {
                    ActivityCompat.requestPermissions(this,
                            needRequestPermissionList.toArray(
                                    new String[needRequestPermissionList.size()]),
                            requestCode);
                }
            }
        } catch (Throwable e) {
        }
    }


    public void getApplistPackage(){

    }

    /**
     * Returns true and shows the dialog only on Android 11 or later when all-files access is
     * missing. It returns false otherwise, including when the check throws.
     */
    public boolean isNeedShow(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            try {
                boolean isExternalStorageManager = Environment.isExternalStorageManager();
                if (!isExternalStorageManager) {
                    showMissingPermissionDialog();
                    return true;
                }
            }catch (Exception e){

            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {//Android6.0
            if(isNeedCheck){
                checkPermissions(needPermissions);
            }
        }
    }

    //重写返回键，直接关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and consumes the key; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);// 回退
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {

        // The event is posted whether or not every permission was granted, so listeners must check
        // the grants again themselves.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(paramArrayOfInt)) {
                getApplistPackage();
                isNeedCheck = false;
            }
            EventBus.getDefault().post(new AnyEventType<>("event_device_permission_change",0,""));
        }
    }

    /**
     * 检测是否说有的权限都已经授权
     */
    protected boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
