/*
 * Declares the same three methods as INaxPlaybackListener without extending it. It adds callbacks
 * for raw playback bytes with a short length, download progress against the file size, and
 * transcoding of a local file with an int surplus.
 */
package com.syrerix.home.common.sdk;

import java.util.List;
import java.util.Map;

public interface INaxRecodeListener {
    void onDevicePlaybackFileNameList(String fpgCode, List<String> list);

    void onDevicePlaybackMessage(Map<String, Object> map, String streamId);

    void onDevicePlaybackMediaStreamData(String fileName, byte[] data, short dataLength);

    void onDevicePlaybackError(int errorCode);

    /**
     * 下载进度回调
     *
     * @param fileName   云端文件地址
     * @param bufferSize 一次需要下载的缓存大小
     * @param fileSize   云端文件大小
     */
    void onDownloadProgress(String fileName, int bufferSize, int fileSize);

    void onTranscoding(String localFilePAth, int surplus);
}
