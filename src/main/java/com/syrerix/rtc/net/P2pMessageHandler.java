/*
 * Receives protocol messages on a looper. For command 114 it hands the payload text to the
 * direct-connect callback held by the connection state. Other commands are only logged when
 * logging is enabled, and unknown message types get a warning.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syrerix.rtc.SyrerixRtcEngine;

/**
 * Handles messages on the looper it is given. Only message type 0 is understood, and it carries a
 * SyrerixProtocol.
 */
public final class P2pMessageHandler extends Handler {
    /**
     * The callback is read from this state each time a 114 arrives, not stored in the handler.
     */
    public final DirectConnectState connection;

    public P2pMessageHandler(DirectConnectState handler, Looper looper) {
        super(looper);
        this.connection = handler;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                SyrerixProtocol protocol = (SyrerixProtocol) msg.obj;
                String text = protocol.toString();
                if (SdkLog.enabled) android.util.Log.i("Syrerix", SdkLog.threadTag() + text);
                short cmd = protocol.cmd;
                byte[] payload = protocol.payload;
                // The payload is decoded with the platform default charset for every command, even
                // though only 114 uses the text.
                String result = new String(payload);
                switch (cmd) {
                    case 114:
                        SyrerixRtcEngine.DirectConnectCallback callback = connection.callback;
                        if (null != callback) {
                            // Skipped without notice when no callback is set.
                            callback.onSuccess(result);
                        }
                        break;
                }
                break;
            default:
                Log.w("Syrerix", "unknown p2p type " + msg.what);
        }
    }
}
