/*
 * Puts gallery, camera and album actions behind storage and camera permission checks. Each entry
 * point checks storage first and returns at once if it is missing, so at most one permission
 * request is made per call. Only when storage is held does it go on to the camera check. Only
 * openAlbum launches anything: it opens a system image picker. The other entry points end after
 * the checks.
 */
package com.syrerix.home.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.syrerix.home.R;
import com.syrerix.home.activity.BaseActivity;

public class PictureTools {

    public static void gallery(Activity activity){
        // The early return leaves the storage request pending; the caller has to invoke this again
        // once the user answers.
        if (!checkREADExternalStoragePermission(activity)) {
            return;
        }
        checkCamearPermission(activity);
    }

    public static void gallery(Activity activity,int pemissionType){
        if (!checkREADExternalStoragePermission(activity)) {
            return;
        }
        checkCamearPermission(activity);
    }

    public static void galleryVideo(Activity activity) {
        if (!checkREADExternalStoragePermission(activity)) {
            return;
        }
        checkCamearPermission(activity);
    }
    
    public static void camera(Activity activity){
        if (!checkREADExternalStoragePermission(activity)) {
            return;
        }
        checkCamearPermission(activity);
    }

    public static boolean checkCamearPermission(Activity activity){
        // Only a single permission is involved, so the rationale test has no AND/OR choice.
        if ((activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)) {
            // "cameraFirst" defaults to true, so the first call uses this branch.
            if (SharedPreUtil.getBoolean(activity , "cameraFirst" , true)){
                // The rationale is false before any request, so the popup appears on the first
                // attempt. On later attempts it is false only after "don't ask again", and then no
                // popup is shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.CAMERA)){
                    ((BaseActivity) activity).showPopWindow(R.layout.pop_permission_camera);
                }
            }else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity , Manifest.permission.CAMERA)){
                    ((BaseActivity) activity).showPopWindow(R.layout.pop_permission_camera);
                }
            }
            // Cleared before requesting, so every later call takes the else branch.
            SharedPreUtil.saveBoolean(activity , "cameraFirst" , false);
            // Request code 0, the same as the PermissionsUtil checks.
            activity.requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    0);
            return false;
        }else {
            return true;
        }
    }

    /**
     * 判断是否读/写权限
     * */
    public static boolean checkREADExternalStoragePermission(Activity activity) {
        // Matches PermissionsUtil's storage check and shares its "storageFirst" flag.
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

    public static void openAlbum( Activity activity) {
        if (!checkREADExternalStoragePermission(activity)) {
            return;
        }
        // Opening the album needs both storage and camera to be held; any missing permission stops
        // here after its request is issued.
        if (!checkCamearPermission(activity)){
            return;
        }
        // ACTION_GET_CONTENT with an image MIME type lets the user pick an image from any
        // provider.
        Intent i = new Intent(
                Intent.ACTION_GET_CONTENT);

        i.setType("image/*");
        // The chosen image comes back to the activity's onActivityResult with request code 100.
        activity.startActivityForResult(i, 100);
    }
    
}
