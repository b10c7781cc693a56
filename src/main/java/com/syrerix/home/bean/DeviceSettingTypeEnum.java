/*
 * Four setting kinds; ordinals follow declaration order, so reordering changes them.
 */
package com.syrerix.home.bean;

public enum DeviceSettingTypeEnum {
    SettingType_real_time_display, SettingType_infrared_fill_light, SettingType_motion_detection, SettingType_forced_demolition_alarm
}
