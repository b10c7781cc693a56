/*
 * Answers model-string questions about devices with static methods. It decides which product
 * family a model belongs to, which feature entries to show, and what localized display name to
 * use. Most checks upper-case the model and match it exactly or by prefix against fixed lists;
 * null usually yields false. isDeviceTypeSettingItem picks a list per setting type and routes it
 * through two shared comparison helpers, one treating the list as allowed models and one as
 * excluded models.
 */
package com.syrerix.home.common.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syrerix.home.R;
import com.syrerix.home.bean.DeviceConfig;
import com.syrerix.home.bean.DeviceSettingTypeEnum;

import java.util.Map;

public class ConfigDevice {
    /**
     * Builds a new DeviceConfig for the model on every call and returns its map.
     */
    public static Map<String, Object> getDeviceConfig(String model){
        DeviceConfig deviceConfig = new DeviceConfig(model);
        return deviceConfig.getDeviceConfig();
    }

    /**
     * Turns a stored description into a localized name. If the trimmed description equals one of
     * four Chinese prefixes followed by the model without its trailing "C", it returns the
     * matching string resource, a space and that model. Otherwise it returns the trimmed
     * description unchanged. The model must be non-null and non-empty, since its last character is
     * read.
     */
    public static String getXSmartName(String description, String model, Context context){

        /*
           * 去掉型号末尾的C
           * */
        String model1;
        // Example: "T1C" becomes "T1", so a description written with the base model still matches;
        // "T1" is kept as is.
        if (model.substring(model.length() - 1).equals("C")) {
            model1 = model.substring(0, model.length() - 1);
        } else {
            model1 = model;
        }


        // Leading and trailing whitespace is stripped so that padded descriptions still compare
        // equal.
        description = description.replaceAll("^\\s+|\\s+$", "");

        // The prefix has no surrounding spaces, so this trim only removes whitespace left at the
        // end of the model.
        String gemenLin = "智能门铃" + model1;

        gemenLin = gemenLin.replaceAll("^\\s+|\\s+$", "");

        String gemenTai = "智能台灯" + model1;
        gemenTai = gemenTai.replaceAll("^\\s+|\\s+$", "");

        String potDeviceName = "宠物投喂器" + model1;
        potDeviceName = potDeviceName.replaceAll("^\\s+|\\s+$", "");

        String sheXiangTou = "宠物摄像头" + model1;
        sheXiangTou = sheXiangTou.replaceAll("^\\s+|\\s+$", "");

        if (description.equals(gemenLin)) {
            String s = context.getString(R.string.NAX_text_722);
            return s + " " + model1;
        }
        if (description.equals(gemenTai)) {
            String s = context.getString(R.string.NAX_text_723);
            return s + " " + model1;
        }

        if (description.equals(potDeviceName)) {
            String s = context.getString(R.string.NAX_text_724);
            return s + " " + model1;
        }
        if (description.equals(sheXiangTou)) {
            String s = context.getString(R.string.NAX_text_725);
            return s + " " + model1;
        }

        //"智能门铃"且型号为"XX"时替换为本地化名称
        if (description.equals("智能门铃")) {
            if (model1.equals("XX")) {
                String gemenLing = context.getString(R.string.NAX_text_722);
                return gemenLing;
            }
        }

        return description;
    }

    /**
     * Returns "" when either argument is null or empty. This also keeps getXSmartName from reading
     * a character of an empty model.
     */
    public static String internationalXSmartName(String dp, String model,Context context) {
        if (TextUtils.isEmpty(dp) || TextUtils.isEmpty(model)) {
            return "";
        }
        return getXSmartName(dp, model,context);
    }

    /**
     * True for the string "true" (case-sensitive) or for models T1, T1C and W1 in any case. A null
     * or empty tag is replaced with "" so the equals call cannot throw.
     */
    public static boolean isAlertDevice(String alertTag, String model) {
        if (null == model) return false;
        if (TextUtils.isEmpty(alertTag)) {
            alertTag = "";
        }
        model = model.toUpperCase();
        return alertTag.equals("true")
                || model.equals("T1") || model.equals("T1C") || model.equals("W1");
    }

    /**
     * Exact, case-insensitive match against nine models; "m6c" becomes "M6C" and returns true.
     */
    public static boolean isCaiDeviceShow(String model) {
        if (null == model) return false;
        model = model.toUpperCase();
        if (model.equals("X5PRO") || model.equals("M6") || model.equals("M14PRO")
                || model.equals("K1") || model.equals("K1PRO")
                || model.equals("H2") || model.equals("M6C") || model.equals("K1C") || model.equals("H2C")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs the upper-cased model before matching. Entries containing spaces such as "X6 PRO C"
     * must match exactly, spaces included.
     */
    public static boolean isCloudStorageDevice(String model) {
        if (null == model) return false;
        model = model.toUpperCase();
        Log.i(Config.X_SMART_HOME_TAG, model);
        //具备云存储功能的设备
        if (
                model.equals("X3C") || model.equals("X9C") || model.equals("X10C")
                        || model.equals("M6C") || model.equals("K1C") || model.equals("H1C")
                        || model.equals("H2C") || model.equals("H3C") || model.equals("H5C")
                        || model.equals("H8C") || model.equals("U9C") || model.equals("V9C")
                        || model.equals("V11C") || model.equals("I9C") || model.equals("MF-6C")
                        || model.equals("MF-8C") || model.equals("M6T3C") || model.equals("MF-5C")
                        || model.equals("M306QC") || model.equals("X6 PRO C") || model.equals("W1C")
                        || model.equals("W8C") || model.equals("W9C") || model.equals("W10C") || model.equals("T1C")
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No null check is made, so a null model throws when upper-cased.
     */
    public static boolean isDeskLamp(String model) {
        model = model.toUpperCase();
        return model.equals("T1") || model.equals("T1C");
    }

    /**
     * Case-sensitive substring test; "feeder" returns false. getPotDeviceName produces the exact
     * "FEEDER" this looks for.
     */
    public static boolean isPotDeviceName(String name){
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.contains("FEEDER");
    }

    /**
     * Returns "FEEDER" for any model isPotDevice accepts, otherwise "".
     */
    public static String getPotDeviceName(String deviceModle){
        if(isPotDevice(deviceModle)){
            return "FEEDER";
        }
        return "";
    }

    /**
     * Exact match, ignoring case, against W1, W8, W9 and W10 with and without "C". A null model
     * throws.
     */
    public static boolean isPotDeviceUdp(String deviceModle) {
        return deviceModle.equalsIgnoreCase("W1")
                || deviceModle.equalsIgnoreCase("W8")
                || deviceModle.equalsIgnoreCase("W1C")
                || deviceModle.equalsIgnoreCase("W8C")
                || deviceModle.equalsIgnoreCase("W9")
                || deviceModle.equalsIgnoreCase("W9C")
                || deviceModle.equalsIgnoreCase("W10")
                || deviceModle.equalsIgnoreCase("W10C");
    }

    /**
     * Mostly prefix matching. startsWith("W1") alone accepts "W1C", "W10" and "W10C", and would
     * also accept a model like "W12".
     */
    public static boolean isPotDevice(String deviceModle){
        if (null == deviceModle) return false;
        deviceModle = deviceModle.toUpperCase();
        if (deviceModle.startsWith("V9")
                || deviceModle.startsWith("V9C")
                || deviceModle.startsWith("W1") || deviceModle.equals("W1C")
                || deviceModle.equals("W8C") || deviceModle.startsWith("W8")
                || deviceModle.startsWith("W9") || deviceModle.startsWith("W9C")
                || deviceModle.startsWith("W10") || deviceModle.startsWith("W10C")
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False for the listed feeder, V-series and T-series models, and true for everything else,
     * including unknown models. W9 and W10 are excluded by prefix, so "W9X" is also hidden.
     */
    public static boolean isLowDeviceShow(String model) {
        if (null == model) return false;
        model = model.toUpperCase();
        boolean result = (
                !model.equals("V9")
                        && !model.equals("V11") && !model.equals("W1")
                        && !model.equals("W8")
                        && !model.equals("W1C")
                        && !model.equals("W8C")
                        && !model.startsWith("W9")
                        && !model.startsWith("W9C")
                        && !model.startsWith("W10")
                        && !model.startsWith("W10C")
                        && !model.equals("T1")
                        && !model.equals("T1C")
                        && !model.equals("V9C")
                        && !model.equals("V11C")); //是否有低电量提示入口
        return result;
    }

    /**
     * Lower-cases the value, then tests its first two characters against the listed codes; "4A12"
     * becomes "4a12" and matches "4a".
     */
    public static boolean isLowDevice(String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        model = model.toLowerCase();

        //电池品类集合 -- 46 48 4a 4c 4e 68 6a 6e 82 84 8c 90 92
        return (model.startsWith("46") || model.startsWith("48") || model.startsWith("4a")
                || model.startsWith("4c") || model.startsWith("4e") || model.startsWith("68")
                || model.startsWith("6a") || model.startsWith("6e") || model.startsWith("82")
                || model.startsWith("84") || model.startsWith("8c") || model.startsWith("90")
                || model.startsWith("92")) ? true : false;
    }

    /**
     * Returns true only when say matches none of the entries, after upper-casing and trimming both
     * sides. A null array or null say returns false, so the item is hidden rather than shown.
     */
    private static boolean reverseComparisonType(String[] comparisonArray, String say) {
        if(comparisonArray != null && null != say) {
            say = say.toUpperCase();
            int length = comparisonArray.length;

            for(int i = 0; i < length; ++i) {
                String comparison = comparisonArray[i];
                if (null != comparison && comparison.trim().toUpperCase().equals(say.trim())) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same comparison rules as reverseComparisonType, but returns true on the first matching
     * entry. A null array, null say or no match gives false.
     */
    private static boolean positiveComparisonType(String[] comparisonArray, String say) {
        if(comparisonArray != null && null != say) {
            say = say.toUpperCase();
            int length = comparisonArray.length;

            for(int i = 0; i < length; ++i) {
                String comparison = comparisonArray[i];
                if (null != comparison && comparison.trim().toUpperCase().equals(say.trim())) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Each case builds its own model list, and reverseComparisonType or positiveComparisonType
     * decides the result. Enum values without a case leave the result false. A null
     * deviceTypeConfig throws at the switch.
     */
    public static boolean isDeviceTypeSettingItem(DeviceSettingTypeEnum deviceTypeConfig, String model) {
        boolean isSettingItem = false;
        switch (deviceTypeConfig){
            //实时显示时间黑名单
            case SettingType_real_time_display:
                String[] realTimeDisplayBlackList = {"T1", "T1C", "W1", "W8",
                        "W1C", "W8C", "W9", "W9C",
                        "W10", "W10C", "V9", "V11", "V9C", "V11C"};
                boolean isRealTimeDisplaySetting = reverseComparisonType(realTimeDisplayBlackList,model);
                isSettingItem = isRealTimeDisplaySetting;
                break;
                //红外灯
            case SettingType_infrared_fill_light:
                String[] infraredFillLightBlackList = {"T1", "T1C",
                        "W1", "W8", "W1C", "W8C"};
                boolean isInfraredFillLightSetting = reverseComparisonType(infraredFillLightBlackList, model);
                isSettingItem = isInfraredFillLightSetting;
                break;
                //移动侦测
            case SettingType_motion_detection:
                // Mixed-case entries such as "i9" and "x6 pro c" still match, because both sides
                // are upper-cased before comparing.
                String[] motionDetectionWhiteList = {"X2pro", "X5pro",
                        "X10", "M6", "M14pro",
                        "K1", "K1pro", "H1", "H2", "H3", "H5", "H8", "D9pro", "U9",
                        "V9", "V11", "i9",
                        "X10C", "M6C", "K1C",
                        "H1C", "H2C", "H3C", "H5C", "H8C", "U9C", "V9C",
                        "V11C", "i9C", "MF-6", "MF-8",
                        "MF-6C", "MF-8C", "M6T3", "M6T3C",
                        "x6 pro", "x6 pro c", "T1C"
                };
                boolean isMotionDetectionSetting = positiveComparisonType(motionDetectionWhiteList, model);
                isSettingItem = isMotionDetectionSetting;
                break;
                //拆机报警
            case SettingType_forced_demolition_alarm:
                String[] forced_demolition_alarm_blackList = {
                        "X5pro", "M6", "M14pro", "K1", "K1pro",
                        "H2", "M6C", "K1C", "H2C"};
                // positiveComparisonType returns true only for the nine models listed here.
                boolean isForcedDemolitionAlarmSetting = positiveComparisonType(forced_demolition_alarm_blackList, model);
                isSettingItem = isForcedDemolitionAlarmSetting;
                break;
        }
        return isSettingItem;
    }
}
