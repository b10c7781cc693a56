/*
 * Integer codes that name permission groups. PermissionType marks int parameters that must be one
 * of these nine codes, and because its retention is SOURCE the check exists only at build time.
 */
package com.syrerix.home.common.util;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Permission {

    public static final int PERMISSION_BLUETOOTH = 0x2;
    public static final int PERMISSION_LOCATION = 0x4;//定位
    public static final int PERMISSION_STORAGE = 0x11;
    public static final int PERMISSION_SCAN = 0x14;
    public static final int PERMISSION_CAMERA = 0x15;
    public static final int PERMISSION_MEDIA = 0x16;
 
    /**
     * Three microphone and feedback codes are declared here but come after MEDIA in the IntDef
     * list.
     */
    public static final int PERMISSION_MEDIA_FEEDBACK = 0x1a;//反馈界面的权限
    public static final int PERMISSION_MICROPHONE_INTERCOM = 0x19;//对讲麦克风权限
    public static final int PERMISSION_MICROPHONE_RECORD_AUDIO = 0x18;//录音的权限


    /**
     * Each constant has to be listed here for lint to accept it where PermissionType is required.
     */
    @IntDef({
            PERMISSION_BLUETOOTH,
            PERMISSION_LOCATION,
            PERMISSION_STORAGE,
            PERMISSION_SCAN,
            PERMISSION_CAMERA,
            PERMISSION_MEDIA,
            PERMISSION_MICROPHONE_RECORD_AUDIO,
            PERMISSION_MICROPHONE_INTERCOM,
            PERMISSION_MEDIA_FEEDBACK,
            
            
    })
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface PermissionType {
    }
}
