/*
 * Downloads a recorded file from a device over the RTC playback channel into a local AVI file,
 * then converts it to MP4 and adds it to the album database. setDeviceMessageCallback stores the
 * listener and registers an engine playback listener. That listener forwards messages, errors and
 * file-name lists, and appends each accepted stream chunk to the AVI file. openMediaFileHandler
 * must run first so that the AVI file is open and the sequence filter is set. After the download,
 * transcodingMediaFile produces the MP4, a JPEG cover and the duration, then saves the album row.
 */
package com.syrerix.home.common.sdk;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.home.bean.AlbumBean;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.db.MyDbHelper;
import com.syrerix.home.common.util.LogUtil;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives download progress from NaxPlayer once openMediaFileHandler has passed this instance to
 * openAviRecordFile.
 */
public class NaxMediaRecordUtil implements NaxPlayer.INaxPlayerMediaFileDownloadCallback {
    private static final String TAG = "jsLog";
    private static final int METHOD_BASE = 20000;
    private static final int METHOD_ERROR = METHOD_BASE + 1;
    private static final int METHOD_FILENAME_LIST = METHOD_BASE + 2;
    private static final int METHOD_MESSAGE = METHOD_BASE + 3;
    private static final int METHOD_DOWNLOAD_PROGRESS = METHOD_BASE + 4;

    /**
     * Set by setDeviceMessageCallback and cleared by unsetDeviceMessageCallback; progress
     * forwarding stops while it is null.
     */
    private INaxRecodeListener recordListener;
    private boolean isApMode;
    /**
     * Sequence number given to openMediaFileHandler; stream chunks carrying any other sequence are
     * dropped outside AP mode.
     */
    private short fileSeq;

    public void closeMediaFileHandler() {
        NaxPlayer.getInstance().closeAviRecordFile();
    }

    @Override
    public void onDownloadProgress(String devId, int downloadedSize, int currentFileSize) {
        if (recordListener != null) {
            recordListener.onDownloadProgress(devId, downloadedSize, currentFileSize);
            // Converts to a whole percent, e.g. 512 of 2048 bytes gives 25. A zero file size
            // yields Infinity, whose int cast is Integer.MAX_VALUE, or NaN for 0/0, whose cast is
            // 0.
            int num = (int) (((double) downloadedSize / (double) currentFileSize) * 100);
            // Posts to the EventBus only when the whole percent changes, so a file produces about
            // 101 events at most rather than one per chunk.
            if (num != this.num) {
                this.num = num;
                EventBus.getDefault().post(new AnyEventType<>("event_device_down_Callback", num, devId));
            }
        }
    }

    /**
     * Last percent posted; it is not reset between files and starts at 0.
     */
    public int num;

    public int openMediaFileHandler(Map<String, Object> mediaFile, boolean isApMode, short seq) {
        // Returns -1 without opening anything if any of the four keys is missing; devId is
        // required but not read here.
        if (mediaFile == null || !mediaFile.containsKey("devId")
                || !mediaFile.containsKey("path")
                || !mediaFile.containsKey("fileName")
                || !mediaFile.containsKey("fileSize")) {
            return -1;
        }
        this.isApMode = isApMode;
        this.fileSeq = seq;
        // fileSize must be stored as an Integer, since any other boxed type fails this cast.
        NaxPlayer.getInstance().openAviRecordFile((String) mediaFile.get("path"),
                (String) mediaFile.get("fileName"),
                (Integer) mediaFile.get("fileSize"),
                this);
        return 0;
    }



    /**
     * DEVICE playback 传过来的回调
     *
     * @param devId
     */
    public void setDeviceMessageCallback(String devId, INaxRecodeListener listener) {
        recordListener = listener;
        SyrerixRtcEngine.instance().setPlaybackListener(devId, new ISyrerixPlaybackListener() {
            @Override
            public void onDevicePlaybackMessage(Map<String, Object> map, String devId) {
                JSONObject message = new JSONObject(map);
                if (map.containsKey("dates")) {
                    JSONArray names = new JSONArray();
                    // Copies the engine's org.json array into a fastjson array so that the message
                    // holds one JSON type; each element must be an Integer.
                    org.json.JSONArray dates = (org.json.JSONArray) map.get("dates");
                    for (int i = 0; i < dates.length(); i++) {
                        Integer date = (Integer) dates.opt(i);
                        names.add(date);
                    }
                    message.put("dates", names);
                }
                message.put("devId", devId);
                message.put("method", METHOD_MESSAGE);

                if (listener != null) {
                    listener.onDevicePlaybackMessage(message, devId);
                }
            }

            @Override
            public void onDevicePlaybackError(int error) {
                listener.onDevicePlaybackError(error);
            }

            @Override
            public void onDevicePlaybackFileNameList(String date, List<String> fileList) {
                LogUtil.i(TAG, "收到文件名列表 日期：" + date);

                listener.onDevicePlaybackFileNameList(date, fileList);
            }

            @Override
            public void onDevicePlaybackMediaStreamData(String devId, byte[] stream, short seq) {
                if (stream == null) {
                    return;
                }
                // Outside AP mode, a chunk is dropped when a sequence is set and differs from it.
                // With fileSeq 5, a chunk tagged 4 is skipped. The field stays at 0 until
                // openMediaFileHandler sets it.
                if (!isApMode && (-1 != fileSeq) && seq != fileSeq) {
                    LogUtil.d(TAG, String.format(Locale.getDefault(),"回放流数据:设备fileSeq[%d]与客户端fileSeq[%d]不匹配", seq, fileSeq));
                    return;
                }
                // Appends the chunk to the AVI file opened by openMediaFileHandler.
                NaxPlayer.getInstance().writeAviRecordData(stream);
            }
        });
    }

    /**
     * 删除设备的传输回调
     *
     * @param devId
     */
    public void unsetDeviceMessageCallback(String devId) {
        recordListener = null;
        SyrerixRtcEngine.instance().setPlaybackListener(devId, null);
    }

    public void transcodingMediaFile(String path, String fileName) {
        // All three outputs share the base name, e.g. path "/x" and fileName "123" give
        // /x/123.avi, /x/123.mp4 and /x/123.jpg.
        String aviPath = path + File.separator + fileName + ".avi";
        String mp4Path = path + File.separator + fileName + ".mp4";
        String coverPath = path + File.separator + fileName + ".jpg";

        LogUtil.d(TAG, String.format(Locale.getDefault(),"转码双方:\t%s\t%s", aviPath, mp4Path));
        int ret = NaxPlayer.getInstance().startTranscoding(aviPath, mp4Path, 0);
        LogUtil.d(TAG, "转码结果:" + ret);

        // Requires a listener from setDeviceMessageCallback; it is told the result before the
        // cleanup and metadata steps.
        recordListener.onTranscoding(fileName, ret);

        // The AVI is deleted whatever the transcoding result.
        File aviFile = new File(aviPath);
        if (aviFile.exists()) {
            // 删除临时文件
            if (!aviFile.delete()) {
                LogUtil.w(TAG, "删除AVI临时文件失败");
            }
        }

        long duration = 0;
        // A cover and duration are read only when transcoding returned 0; otherwise duration stays
        // 0 but the album row is still saved.
        if (ret == 0) {
            try {
                // 创建媒体检索器对象
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // 设置视频文件路径
                    retriever.setDataSource(mp4Path);
                    // 获取视频的帧
                    Bitmap bitmap = retriever.getFrameAtTime(-1);
                    if (bitmap != null) {
                        //  保存预览
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // 将当前帧压缩为JPEG
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        FileOutputStream fos = new FileOutputStream(coverPath);
                        try {
                            // 保存图片文件
                            baos.writeTo(fos);
                            baos.close();
                        } finally {
                            // The output file closes even if writing the JPEG bytes throws.
                            fos.close();
                        }
                    }
                    // 获取媒体文件的时长
                    String metadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration is in milliseconds; a null or non-numeric value throws
                    // NumberFormatException, a subclass of IllegalArgumentException, so the catch
                    // below handles it.
                    duration = Long.parseLong(metadata);
                } finally {
                    // 释放资源
                    retriever.release();
                }
            } catch (IllegalArgumentException | IOException e) {
                LogUtil.w(TAG, "获取略缩图失败:" + e.getLocalizedMessage());
            }
        }

        AlbumBean albumBean = new AlbumBean();
        albumBean.setActivation(1);
        albumBean.setDev_id("");
        albumBean.setId(Config.getUserid());

        albumBean.setFile_type(2);
        albumBean.setType(3);
        albumBean.setDuration((int) duration);
        albumBean.setPath(mp4Path);
        albumBean.setCoverPath(coverPath);
        albumBean.setFile_name(fileName);
        albumBean.setExtension(".mp4");
        // The file name is reused as both timestamps.
        albumBean.setInsert_timestamp(fileName);
        albumBean.setUpdate_timestamp(fileName);
        MyDbHelper.insertOrUpdateAlbum(albumBean, 1);
    }
}
