/*
 * Lets JavaScript start and stop recording through the shared SyrerixMediaRecorder instance.
 * openRecordHandle makes sure the save directory exists, then starts the recorder with the audio
 * and video settings passed in. closeRecordHandle stops it and returns the thumbnail, file name
 * and extension, so it is meant to be called after openRecordHandle.
 */
package com.syrerix.uniplugin;

import com.alibaba.fastjson.JSONObject;
import com.syrerix.SyrerixMediaRecorder;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.io.File;

/**
 * @des 摄像机录像模块
 */
public class SyrerixMediaRecordModule extends UniModule {
    private static final String TAG = "jsLog";

    @UniJSMethod
    public void openRecordHandle(JSONObject params) {
        // The directory is made with mkdirs, so missing parents are created too. A failure is only
        // logged, and recording starts anyway.
        String savePath = params.getString("path");
        File file = new File(savePath);
        if (!file.exists()) {
            boolean mkStatus = file.mkdirs();
            if(!mkStatus) {
                UniLogUtils.w(TAG, "create record path fail");
            }
        }
        // getIntValue gives 0 for a key that is absent, so missing settings reach the recorder as
        // 0.
        int audioChannel = params.getIntValue("audioChannel");
        int audioSampleRate = params.getIntValue("audioSampleRate");
        int audioBits = params.getIntValue("audioBits");
        int videoWidth = params.getIntValue("videoWidth");
        int videoHeight = params.getIntValue("videoHeight");
        int videoFps = params.getIntValue("videoFps");
        SyrerixMediaRecorder.instance().startRecord(savePath,audioChannel,audioSampleRate,audioBits,1024,videoWidth,videoHeight,videoFps);
    }

    /**
     * Stops first so the thumbnail and file name are read after recording ends; the callback is
     * invoked once, always with code 0.
     */
    @UniJSMethod
    public void closeRecordHandle(UniJSCallback jsCallback) {
        SyrerixMediaRecorder.instance().stopRecord();
        String base64Image = SyrerixMediaRecorder.instance().getThumbnailBase64();
        String fileName = SyrerixMediaRecorder.instance().getFileName();
        String fileExtension = SyrerixMediaRecorder.instance().getFileExtension();
        if(jsCallback != null) {
            JSONObject message = new JSONObject();
            message.put("code",0);
            message.put("thumbnail",base64Image);
            message.put("fileName",fileName);
            message.put("fileExtension",fileExtension);
            jsCallback.invoke(message);
        }
    }
}
