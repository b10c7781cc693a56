package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.SyrerixDeviceBase;

/**
 * The constructor takes the session key second and the login argument third, despite the names str
 * and arg.
 */
public final class SessionArgTask implements Runnable {
    public final String argument;
    public final SyrerixRtcEngine engine;
    public final String sessionKey;

    public SessionArgTask(SyrerixRtcEngine engine, String str, String arg) {
        this.engine = engine;
        this.sessionKey = str;
        this.argument = arg;
    }

    @Override
    public final void run() {
        // Unknown keys are ignored.
        if (engine.deviceCache.containsKey(sessionKey)) {
            SyrerixDeviceBase device = engine.deviceCache.get(sessionKey);
            assert device != null;
            device.login(argument, sessionKey);
        }
    }
}
