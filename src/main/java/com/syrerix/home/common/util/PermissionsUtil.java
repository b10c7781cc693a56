/*
 * Checks, and where needed requests, runtime permissions for calendar, location, storage, camera
 * and notifications. The calendar, location and storage checks share one pattern. When access is
 * missing they read a per-permission "first time" flag from SharedPreUtil and decide whether to
 * show an explanation popup on the activity. They then clear that flag, request the permissions
 * with request code 0 and return false, and the user's answer arrives later in the activity's
 * permission callback. Those three methods cast the activity to BaseActivity when showing the
 * popup, so they need a BaseActivity subclass.
 */
package com.syrerix.home.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.syrerix.home.R;
import com.syrerix.home.activity.BaseActivity;

public class PermissionsUtil {

    /**
     * 判断是否有读写日历权限
     */
    public static boolean checkCalendarPermission(Activity activity) {
        // Both calendar permissions must be held; a check that is not DENIED is GRANTED.
        if ((activity.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_DENIED) && (activity.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_DENIED)) {
            return true;
        } else {
            // Defaults to true, so the first call after install takes this branch.
            if (SharedPreUtil.getBoolean(activity , "calendarFirst" , true)){
                // Before the first request the system returns false for both rationale checks, so
                // !(false && false) is true and the popup is shown.
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.READ_CALENDAR) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.WRITE_CALENDAR))){
                    ((BaseActivity) activity).showPopWindow(R.layout.pop_permission_calendar);
                }
            }else {
                // On later calls a true rationale means the user has denied before but can still
                // be asked, so the popup explains why. When both return false, for example after
                // "don't ask again", no popup is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.READ_CALENDAR) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.WRITE_CALENDAR)){
                    ((BaseActivity) activity).showPopWindow(R.layout.pop_permission_calendar);
                }
            }
            // Cleared before the request, so every later call uses the else branch.
            SharedPreUtil.saveBoolean(activity , "calendarFirst" , false);
            // Request code 0 is also used by the location and storage checks and by PictureTools.
            activity.requestPermissions(
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                    0);
            // The result is false even if the user grants access in the dialog; callers must check
            // again after the callback.
            return false;
        }
    }


    public static boolean checkLocationPermission(Activity activity) {
        // Returns true when either location permission is held: with coarse granted and fine
        // denied the condition is false, so the else branch returns true.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED && PackageManager.PERMISSION_DENIED
                == ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Uses the same popup logic as the calendar check, keyed by "locationFirst".
            if (SharedPreUtil.getBoolean(activity , "locationFirst" , true)){
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.ACCESS_FINE_LOCATION) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(activity ,Manifest.permission.ACCESS_COARSE_LOCATION))){
                    ((BaseActivity) activity).showPopWindow(R.layout.pop_permission_location);
                }
            }else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity ,Manifest.permission.ACCESS_COARSE_LOCATION)){
                    ((BaseActivity) activity).showPopWindow(R.layout.pop_permission_location);
                }
            }
            SharedPreUtil.saveBoolean(activity , "locationFirst" , false);
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否有读写权限
     */
    public static boolean checkREADExternalStoragePermission(Activity activity) {
        // Uses the "storageFirst" key, which PictureTools also reads and writes, so a storage
        // request made by either class moves both to the later-call branch.
        if ((activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) && (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)) {
            return true;
        } else {
            if (SharedPreUtil.getBoolean(activity , "storageFirst" , true)){
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.WRITE_EXTERNAL_STORAGE))){
                    ((BaseActivity) activity).showPopWindow(R.layout.pop_permission_storage);
                }
            }else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    ((BaseActivity) activity).showPopWindow(R.layout.pop_permission_storage);
                }
            }
            SharedPreUtil.saveBoolean(activity , "storageFirst" , false);
            activity.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
            return false;
        }
    }
    
    
    
    /**
     * 判断是否有相机权限
     */
    public static boolean checkCameraPermission(Activity activity, int pemissionType) {
        // Only reports whether CAMERA is held; it shows no popup and makes no request.
        if ((activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED)) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * 请求POST_NOTIFICATION权限
     */
    public static void showPostNotificationPermission(Activity activity) {
        // Requests only when notifications are not granted, using request code 10011, and returns
        // nothing; the answer comes through the activity's permission callback.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    10011);
        }
    }
    
    
    
    /**
     * 判断是否有通知权限
     */
    public static boolean checkNotificationPermission(Activity activity) {
        // Before Android 13 there is no runtime notification permission, so the user's
        // notification switch for the app decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
        // From Android 13 on, the result depends only on the POST_NOTIFICATIONS grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else {
            return false;
        }
        
    }
    

}
