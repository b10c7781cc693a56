/*
 * Transcodes a download whose AVI is not there and checks that no MP4 appears and that a non-zero
 * code reaches the listener registered for device D1.
 */
package com.syrerix.home.common.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.syrerix.home.common.util.FileTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The download's last step when the AVI cannot be read: no MP4, and the screen hears the failure code. */
@RunWith(RobolectricTestRunner.class)
public class NaxMediaRecordUtilTest {
    /**
     * An array is used so the anonymous listener can store the code, and it holds MIN_VALUE until
     * onTranscoding is called.
     */
    private final int[] result = {Integer.MIN_VALUE};

    private NaxMediaRecordUtil util() {
        // The app's folders are set up before the util is built.
        FileTools.initializeNaxDir(RuntimeEnvironment.getApplication());
        NaxMediaRecordUtil util = new NaxMediaRecordUtil();
        // Only onTranscoding records anything, and the other callbacks are left empty.
        util.setDeviceMessageCallback("D1", new INaxRecodeListener() {
            public void onDevicePlaybackFileNameList(String date, List<String> list) { }
            public void onDevicePlaybackMessage(Map<String, Object> map, String devId) { }
            public void onDevicePlaybackMediaStreamData(String fileName, byte[] data, short seq) { }
            public void onDevicePlaybackError(int errorCode) { }
            public void onDownloadProgress(String fileName, int size, int total) { }
            public void onTranscoding(String fileName, int code) {
                result[0] = code;
            }
        });
        return util;
    }

    @Test
    public void anAviThatCannotBeReadGivesNoMp4AndReportsTheFailure() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "down");
        // Nothing is written into the down folder, so no AVI named 202501021030 exists there to
        // read.
        util().transcodingMediaFile(dir.getPath(), "202501021030");
        assertNotEquals(0, result[0]);
        assertFalse(new File(dir, "202501021030.mp4").exists());
    }
}
