/*
 * Callback contract for playback: file-name lists per code, per-stream message maps and integer
 * error codes.
 */
package com.syrerix.home.common.sdk;

import java.util.List;
import java.util.Map;

public interface INaxPlaybackListener {
    void onDevicePlaybackFileNameList(String fpgCode, List<String> list);

    void onDevicePlaybackMessage(Map<String, Object> map, String streamId);

    void onDevicePlaybackError(int errorCode);
}
