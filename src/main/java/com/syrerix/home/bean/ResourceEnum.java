/*
 * Four path constants; values() and ordinal() follow declaration order, so reordering changes
 * ordinals.
 */
package com.syrerix.home.bean;

public enum ResourceEnum {
    VIDEO_PATH,
    VIDEO_COVE_PATH,
    VIDEO_SD_DOWNLOAD_PATH,
    PHOTO_PATH
}
