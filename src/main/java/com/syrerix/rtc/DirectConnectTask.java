/*
 * Runs one direct-connect request against the engine's shared DirectConnectState: it installs the
 * callback, resets the state, and for p2p type 0 clears the connected flag and connects, while
 * every other type is only logged as unknown.
 */
package com.syrerix.rtc;

import app.device.command.SdkLog;
import com.syrerix.rtc.net.DirectConnectState;

public final class DirectConnectTask implements Runnable {
    public final SyrerixRtcEngine engine;
    public final String host;
    public final int port;
    public final int p2pType;
    public final SyrerixRtcEngine.DirectConnectCallback callback;

    public DirectConnectTask(SyrerixRtcEngine engine, String host, int port, int p2pType, SyrerixRtcEngine.DirectConnectCallback callback) {
        this.engine = engine;
        this.host = host;
        this.port = port;
        this.p2pType = p2pType;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The state object belongs to the engine and is shared, so each task run overwrites its
        // callback.
        DirectConnectState netState = engine.netManager;
        String remoteHost = host;
        int remotePort = port;
        int type = p2pType;
        SyrerixRtcEngine.DirectConnectCallback callback = this.callback;

        netState.callback = callback;
        netState.reset();
        if (type == 0) {
            netState.connected = false;
            // connect takes the port first, then the host.
            netState.connect(remotePort, remoteHost);
        } else {
            SdkLog.warn("未知p2p类型" + type);
        }
    }
}
