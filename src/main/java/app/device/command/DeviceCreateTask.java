/*
 * Runnable that builds a session for a device id that is not cached yet and stores it in the
 * engine's device cache. The relay flag and the "p2p" option together pick the session class. If
 * the engine already has a video listener, it is then wired to the new id. When the id is already
 * cached, or no session class fits, the cache is left untouched.
 */
package app.device.command;

import com.syrerix.rtc.ISyrerixVideoData;
import com.syrerix.rtc.SyrerixRtcEngine;
import com.syrerix.rtc.net.DeviceSession;
import com.syrerix.rtc.net.LiveSession;
import com.syrerix.rtc.net.SyrerixDeviceBase;

import java.util.Map;

public final class DeviceCreateTask implements Runnable {
   public final String address;
    public final String deviceId;
  public final Map options;
   public final boolean relayMode;
 public final SyrerixRtcEngine engine;
    public final String password;
   public final String token;
   public final String user;

    public DeviceCreateTask(SyrerixRtcEngine rtcEngine, String deviceId, boolean relayMode, Map options, String address, String user, String password, String token) {
        this.engine = rtcEngine;
        this.deviceId = deviceId;
        this.relayMode = relayMode;
        this.options = options;
        this.address = address;
        this.user = user;
        this.password = password;
        this.token = token;
    }

    @Override
    public final void run() {
        // Guarding on the key means a second create for the same id keeps the first session and
        // never replaces it.
        if (!this.engine.deviceCache.containsKey(this.deviceId)) {
            boolean relay = this.relayMode;
            Map opts = this.options;
            String addr = this.address;
            String login = this.user;
            String id = this.deviceId;
            String secret = this.password;
            String authToken = this.token;
            // The default of -1 means a missing "p2p" option matches no branch below, so no
            // session is created.
            Integer p2pMode = -1;
            if (opts.containsKey("p2p")) {
                // The cast expects an Integer value. Any other type throws ClassCastException. A
                // null value passes the cast but fails when it is unboxed for the == 0 comparisons
                // below.
                p2pMode = (Integer)opts.get("p2p");
                assert p2pMode != null;
            }

            SyrerixDeviceBase session;
            if (!relay) {
                if (p2pMode == 0) {
                    session = new LiveSession(addr, login, authToken);
                } else {
                    session = null;
                }
            } else if (p2pMode == 0) {
                session = new DeviceSession(addr, login, authToken);
            } else {
                session = null;
            }

            // The tag carries the device id. The userName field receives the password argument.
            // Token and address went in through the constructor.
            if (session != null) {
                session.tag = id;
                session.userName = secret;
            } else {
                return;
            }

            // The cache entry is written before the listener call, so setVideoPacketListener can
            // already find the new session by id.
            this.engine.deviceCache.put(this.deviceId, session);
            ISyrerixVideoData listener = this.engine.videoDataListener;
            if (listener != null) {
                this.engine.setVideoPacketListener(this.deviceId, listener);
            }
        }

    }
}
