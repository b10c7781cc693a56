/*
 * Holds shared constants: string flags that are compared as text ("1" or "0"), integer codes for
 * actions, events and requests, and a relative request path.
 */
package com.syrerix.home.common.config;

public class Constant {
    public static final String isPrintLog = "1";           //1日志打印 0无日志打印
    public static final String isShowVersion101 = "0";     //101版本：1为显示 0为不显示
    public static final String isShowVersion102 = "0";      //102版本：1为显示 0为不显示

    /**
     * Codes 1 to 8 are distinct within this group only. EVENT_UPDATE_PICTURE also equals 3, so
     * values from different groups can collide.
     */
    public static final int SHOW_PLAY = 1;
    public static final int SHOW_SETTING = 2;
    public static final int SHOW_CLOUD_STORAGE = 3;
    public static final int SHOW_DELETE = 4;
    public static final int SHOW_MESSAGE = 5;
    public static final int SHOW_CLOSE_DEVICE = 6;
    public static final int SHOW_PLAY_AP = 7;
    public static final int SHOW_SETTING_AP = 8;

    /**
     * A relative path, resolved against whatever base address the caller uses.
     */
    public static final String version = "app/StartUpImgAndVerInfo/getVersion";

    public static final int EVENT_UPDATE_PICTURE = 3;
    public static final int EVENT_UPDATE_VIDEO = 4;

    /**
     * REQUEST_PREVIEW differs from its picture and video sub-codes, which reuse 1 and 2.
     */
    public static final int REQUEST_PREVIEW = 1000;
    public static final int REQUEST_PREVIEW_PICTURE = 1;
    public static final int REQUEST_PREVIEW_VIDEO = 2;

    /**
     * Eleven consecutive values from 110 to 120.
     */
    public static final int NAX_NUM = 110;
    public static final int NAX_NUM_1 = 111;
    public static final int NAX_NUM_2 = 112;
    public static final int NAX_NUM_3 = 113;
    public static final int NAX_NUM_4 = 114;
    public static final int NAX_NUM_5 = 115;
    public static final int NAX_NUM_6 = 116;
    public static final int NAX_NUM_7 = 117;
    public static final int NAX_NUM_8 = 118;
    public static final int NAX_NUM_9 = 119;
    public static final int NAX_NUM_10 = 120;
}
