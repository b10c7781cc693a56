/*
 * Connects uni-app JavaScript calls to device playback recording: a page registers a kept-alive
 * callback per device, opens a local AVI record file, and the RTC engine's stream data is appended
 * to that file through NaxPlayer. The finished AVI is then transcoded to MP4, and a JPEG thumbnail
 * and the duration are extracted. The module keeps state shared between calls. The registered
 * message callback receives download progress. The expected file sequence and the AP-mode flag are
 * set by openMediaFileHandler and read by the playback listener when stream packets arrive. Stream
 * data only reaches the file after setDeviceMessageCallback has installed that listener.
 */
package com.syrerix.uniplugin;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrerix.media.NaxPlayer;
import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 媒体文件处理
 */
public class NaxMediaRecordModule extends UniModule  implements NaxPlayer.INaxPlayerMediaFileDownloadCallback {
    /**
     * Event codes go into the "method" field of kept-alive callback payloads so the JS side can
     * tell events apart: 20001 error, 20002 file name list, 20003 device message, 20004 download
     * progress.
     */
    private final static int METHOD_BASE = 20000;

    private final static int METHOD_ERROR = METHOD_BASE + 1;
    private final static int METHOD_FILENAME_LIST = METHOD_BASE + 2;
    private final static int METHOD_MESSAGE = METHOD_BASE + 3;
    private final static int METHOD_DOWNLOAD_PROGRESS = METHOD_BASE + 4;

    private final static String TAG = "jsLog";
    /**
     * Set by setDeviceMessageCallback and cleared by unsetDeviceMessageCallback; only
     * onDownloadProgress reads it, so a later registration replaces the earlier one for progress
     * events.
     */
    private UniJSCallback messageCallback;
    /**
     * Starts at 0, so outside AP mode only packets with sequence 0 are kept until a fileSeq is
     * passed in; the value -1 turns the sequence check off.
     */
    private short fileSeq;
    /**
     * When true, the stream listener skips the sequence check; it keeps its last value across
     * opens because it is only overwritten when the key is present.
     */
    private boolean isApMode;

    @UniJSMethod
    public void closeMediaFileHandler(JSONObject jsonObject, UniJSCallback jsCallback) {
        // Replies with code 0 in every case; no result from closing the file is reported.
        NaxPlayer.getInstance().closeAviRecordFile();
        if (jsCallback != null) {
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("code", 0);
            callbackJson.put("msg", "");
            jsCallback.invoke(callbackJson);
        }
    }

    /**
     * NaxPlayer calls this as the download callback passed in openAviRecordFile; progress is
     * dropped when no message callback is registered.
     */
    @Override
    public void onDownloadProgress(String fileName, int curValue, int maxValue) {
        // Build callback
        if (messageCallback != null) {
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("method", METHOD_DOWNLOAD_PROGRESS);
            callbackJson.put("fileName", fileName);
            callbackJson.put("offset", curValue);
            callbackJson.put("total", maxValue);
            // Keep-alive lets the same JS callback receive every later progress event instead of
            // only the first.
            messageCallback.invokeAndKeepAlive(callbackJson);
        }
    }

    @UniJSMethod
    public void openMediaFileHandler(JSONObject jsonObject, UniJSCallback jsCallback) {
        // Params check
        if (jsonObject == null
                || !jsonObject.containsKey("devId")
                || !jsonObject.containsKey("path")
                || !jsonObject.containsKey("fileName")
                || !jsonObject.containsKey("fileSize")) {
            if (jsCallback != null) {
                JSONObject callbackJson = new JSONObject();
                callbackJson.put("code", -1);
                callbackJson.put("msg", "params invalid");
                jsCallback.invoke(callbackJson);

            }
            return;
        }
        // Optional playback mode and file sequence
        if (jsonObject.containsKey("isApMode")) {
            // fastjson's getBooleanValue yields false for a null value.
            isApMode = jsonObject.getBooleanValue("isApMode");
        }
        if (jsonObject.containsKey("fileSeq")) {
            // shortValue keeps only the low 16 bits, e.g. 65535 becomes -1 (which disables the
            // check) and 70000 becomes 4464.
            fileSeq = jsonObject.getInteger("fileSeq").shortValue();
        }
        NaxPlayer.getInstance().openAviRecordFile(jsonObject.getString("path"),
                jsonObject.getString("fileName"),
                jsonObject.getInteger("fileSize"),
                NaxMediaRecordModule.this
        );
        // Build callback
        if (jsCallback != null) {
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("code", 0);
            callbackJson.put("msg", "");
            jsCallback.invoke(callbackJson);
        }
    }

    @UniJSMethod(uiThread = false)
    public void setDeviceMessageCallback(JSONObject jsonObject, UniJSCallback jsCallback) {
        if (!jsonObject.containsKey("devId")) {
            if (jsCallback != null) {
                JSONObject callbackJson = new JSONObject();
                callbackJson.put("code", -1);
                callbackJson.put("msg", "param invalid");
                jsCallback.invoke(callbackJson);
            }
            return;
        }
        // Stored so onDownloadProgress can reach the same JS callback.
        messageCallback = jsCallback;
        String devId = jsonObject.getString("devId");
        // The listener is registered per devId, and each handler forwards to the jsCallback
        // captured from this call rather than to the field.
        SyrerixRtcEngine.instance().setPlaybackListener(devId,new ISyrerixPlaybackListener(){
            @Override
            public void onDevicePlaybackFileNameList(String date, List<String> list) {
                UniLogUtils.i(TAG, "收到文件名列表 日期：" + date);
                // Build callback
                JSONObject callbackJson = new JSONObject();
                callbackJson.put("date", date);
                callbackJson.put("list", list);
                callbackJson.put("method", METHOD_FILENAME_LIST);
                if (jsCallback != null) jsCallback.invokeAndKeepAlive(callbackJson);
            }

            @Override
            public void onDevicePlaybackError(int errorCode) {
                // Build callback
                JSONObject callbackJson = new JSONObject();
                callbackJson.put("error", errorCode);
                callbackJson.put("method", METHOD_ERROR);
                if (jsCallback != null) jsCallback.invokeAndKeepAlive(callbackJson);
            }

            @Override
            public void onDevicePlaybackMessage(Map<String, Object> message, String deviceId) {
                // Values that are org.json arrays are replaced below with fastjson arrays so the
                // JS side receives plain lists.
                JSONObject jsonMessage = new JSONObject(message);

                // 返回数据中含有日期列表
                if (message.containsKey("dates")) {
                    JSONArray dateList = new JSONArray();
                    org.json.JSONArray dateArray = (org.json.JSONArray) message.get("dates");
                    for (int index = 0; index < dateArray.length(); index++) {
                        // Each date element is cast to Integer, so a non-integer element throws
                        // ClassCastException.
                        dateList.add((Integer) dateArray.opt(index));
                    }

                    jsonMessage.put("dates", dateList);
                }
                // The album's page ids (415) and a page's pictures (417) are org.json arrays too.
                for (String key : new String[]{"albumPageIds", "pictures"}) {
                    if (message.containsKey(key)) {
                        // String.valueOf gives the org.json array's JSON text, which fastjson
                        // parses back into its own array.
                        jsonMessage.put(key, JSONArray.parseArray(String.valueOf(message.get(key))));
                    }
                }

                // Added after the copy, so these overwrite any same-named keys sent by the device.
                jsonMessage.put("devId", deviceId);
                jsonMessage.put("method", METHOD_MESSAGE);
                // Build callback
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(jsonMessage);
                }

            }

            @Override
            public void onDevicePlaybackMediaStreamData(String str, byte[] stream, short fileSeq) {
                if (stream != null) {
                    // The outer fileSeq must be qualified because the parameter shadows it.
                    // Example: client 5, device 7, not AP mode gives a drop with a debug log;
                    // client -1 or AP mode keeps every packet.
                    if (!isApMode && -1 != NaxMediaRecordModule.this.fileSeq
                            && fileSeq != NaxMediaRecordModule.this.fileSeq)
                    {
                        String msg = String.format(Locale.getDefault(), "回放流数据:设备fileSeq[%d]与客户端fileSeq[%d]不匹配", fileSeq, NaxMediaRecordModule.this.fileSeq);
                        UniLogUtils.d(TAG, msg);
                        return;
                    }

                    // Appends to the record file opened by openMediaFileHandler.
                    NaxPlayer.getInstance().writeAviRecordData(stream);
                }
            }
        });

        if (jsCallback != null) {
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("code", 0);
            callbackJson.put("msg", "");
            // The success reply is also kept alive so this callback can go on receiving the
            // listener's events; it carries code 0 and no method field.
            jsCallback.invokeAndKeepAlive(callbackJson);
        }
    }

    @UniJSMethod(uiThread = false)
    public void transcodingMediaFile(JSONObject jsonObject, UniJSCallback jsCallback) {
        if (jsonObject == null || !jsonObject.containsKey("path") || !jsonObject.containsKey("fileName")) {
            if (jsCallback != null) {
                JSONObject callbackJson = new JSONObject();
                callbackJson.put("code", -1);
                callbackJson.put("msg", "params invalid");
                jsCallback.invoke(callbackJson);
            }
            return;
        }

        String filePath = jsonObject.getString("path");
        String fileName = jsonObject.getString("fileName");
        // 文件名
        String sourceFilePath = filePath + File.separator + fileName + ".avi";
        String targetFilePath = filePath + File.separator + fileName + ".mp4";
        String thumbnailFilePath = filePath + File.separator + fileName + ".jpg";
        UniLogUtils.d(TAG, String.format(Locale.getDefault(), "转码双方:\t%s\t%s", sourceFilePath, targetFilePath));
        // A return of 0 is treated as success below; any other value skips thumbnail extraction
        // and is passed back as the code.
        int ret = NaxPlayer.getInstance().startTranscoding(sourceFilePath, targetFilePath, 0);
        UniLogUtils.d(TAG, "转码结果:" + ret);

        // The AVI is deleted whatever the transcoding result, so a failed run cannot be repeated
        // from the same source.
        File aviFile = new File(sourceFilePath);
        if (aviFile.exists()) {
            if (!aviFile.delete()) {
                UniLogUtils.w(TAG, "删除AVI临时文件失败");
            }
        }
        // 提取缩略图
        AtomicLong value = new AtomicLong();
        if (ret == 0) {
                final String targetTranscodingFilePath = targetFilePath;
                final String thumbnailTranscodingFilePath = thumbnailFilePath;
                final AtomicLong durationValue = value;
                // The caller blocks on awaitTermination right after submitting, so extraction is
                // effectively synchronous and the reply below sees the duration; uiThread=false
                // keeps this off the UI thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(() -> {
                    MediaMetadataRetriever retriever = null;
                    Bitmap bitmap = null;
                    try {
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(targetTranscodingFilePath);
                        // A negative time lets the retriever choose a representative frame instead
                        // of one at a fixed position.
                        bitmap = retriever.getFrameAtTime(-1);

                        if (bitmap != null) {
                            // 保存缩略图
                            ByteArrayOutputStream baOut = new ByteArrayOutputStream();
                            // Quality 100 is the highest JPEG quality setting.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baOut);

                            FileOutputStream fileOutputStream = new FileOutputStream(thumbnailTranscodingFilePath);
                            baOut.writeTo(fileOutputStream);

                            baOut.close();
                            fileOutputStream.close();
                        }
                        // Read only after the thumbnail step succeeds; a missing duration makes
                        // parseLong throw, which the catch below logs, leaving the value at 0.
                        durationValue.set(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    }
                    catch (Exception e) {
                        UniLogUtils.w(TAG, "获取略缩图失败:" + e.getLocalizedMessage());
                    } finally {
                        if (retriever != null) {
                            try {
                                retriever.release();
                            } catch (Exception ignored) {
                            }
                        }
                        // The frame has already been written, so its native pixel memory is freed
                        // here.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                });
                executor.shutdown();
                try {
                    // Long.MAX_VALUE amounts to waiting with no timeout; on interrupt the flag is
                    // restored and the reply is sent with whatever was gathered.
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

        }
        // "msg" carries the MP4 path, and the thumbnail path is returned even when no thumbnail
        // was written.
        if (jsCallback != null) {
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("code", ret);
            callbackJson.put("msg", targetFilePath);
            callbackJson.put("thumbnail", thumbnailFilePath);
            callbackJson.put("duration", value);
            jsCallback.invoke(callbackJson);
        }
    }

    @UniJSMethod(uiThread = false)
    public void unsetDeviceMessageCallback(JSONObject jsonObject, UniJSCallback jsCallback) {
        if (!jsonObject.containsKey("devId")) {
            if (jsCallback != null) {
                JSONObject callbackJson = new JSONObject();
                callbackJson.put("code", -1);
                callbackJson.put("msg", "param invalid");
                jsCallback.invoke(callbackJson);
            }
            return;
        }
        // Stops progress forwarding; the null listener detaches the playback handlers for this
        // device.
        messageCallback = null;
        String devId = jsonObject.getString("devId");
        SyrerixRtcEngine.instance().setPlaybackListener(devId, null);
        if (jsCallback != null) {
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("code", 0);
            callbackJson.put("msg", "");
            jsCallback.invoke(callbackJson);
        }
    }
}
