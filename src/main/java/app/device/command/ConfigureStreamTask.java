package app.device.command;

import android.text.TextUtils;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * Applies a stream type and a speed to the cached device.
 */
public final class ConfigureStreamTask implements Runnable {
    public final int streamType;
    public final float speed;
    public final String streamName;
    public final int channel;
    public final SyrerixRtcEngine engine;
    public final String sessionKey;

    public ConfigureStreamTask(
            SyrerixRtcEngine engine,
            String streamName,
            int channel,
            String sessionKey,
            int streamType,
            float speed) {
        this.engine = engine;
        this.streamName = streamName;
        this.channel = channel;
        this.sessionKey = sessionKey;
        this.streamType = streamType;
        this.speed = speed;
    }

    @Override
    public final void run() {
        // An empty name, a zero channel or an empty key drops the request without a log. Negative
        // channels pass this check.
        if (!TextUtils.isEmpty(streamName) && channel != 0 && !TextUtils.isEmpty(sessionKey)) {
            if (engine.deviceCache.containsKey(sessionKey)) {
                SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
                assert device != null;
                // The stream type is stored on the device before setPtzSpeed is called.
                device.streamType = streamType;
                device.setPtzSpeed(streamName, channel, speed);
            }
        }
    }
}
