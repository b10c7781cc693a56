package com.syrerix.rtc.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.device.command.SdkLog;

import com.syrerix.rtc.ISyrerixLiveListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.net.InetSocketAddress;

/**
 * The steps of reaching the device through the relay server, each sent again every RETRY_MS until
 * its answer arrives or MAX_RETRY is reached:
 * 1 the UDP channel is up: ask for the device's addresses (10, answered by 13);
 * 3 the addresses came: ask for a forwardId (30, answered by 31);
 * 4 the forwardId came: the session runs in forward mode, ask for the device's state (52);
 * 2 wait for the device's state (53 removes it), else ask again.
 */
public final class SyrerixRepeatHandler extends Handler {
    private static final long RETRY_MS = 2000;
    private static final int MAX_RETRY = 5;
    /** Online, as the app asks for the device's state. */
    private static final int STATUS_ONLINE = 1;

    public final LiveSession connection;
    public InetSocketAddress serverAddress;
    public int retryCount;

    public SyrerixRepeatHandler(LiveSession connection, Looper looper) {
        super(looper);
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message msg) {
        LiveSession c = connection;
        SyrerixServerChannel server = c.serverChannel;
        if (server == null) return;
        switch (msg.what) {
            case 1:
                if (c.devAddress == null && retry(SyrerixRtcEngine.CODE_DEVICE_PROBE_FAIL)) {
                    server.reqConnect(c.serverLocalAddress, c.serverLocalAddress, c.tag, c.userName);
                    sendEmptyMessageDelayed(1, RETRY_MS);
                }
                break;
            case 3:
                if (c.forwardId == null && retry(SyrerixRtcEngine.CODE_FORWARD_REGISTER_FAIL)) {
                    server.reqForwardId(c.serverLocalAddress, c.devAddress, c.tag, c.userName);
                    sendEmptyMessageDelayed(3, RETRY_MS);
                }
                break;
            case 4:
                c.channelNo = SyrerixRtcEngine.P2P_MODE_FORWARD;
                // falls through: ask for the device's state
            case 2:
                if (retry(SyrerixRtcEngine.CODE_DEVICE_OFFLINE)) {
                    server.reqSendDeviceStatus(c.tag, c.userName, STATUS_ONLINE);
                    sendEmptyMessageDelayed(2, RETRY_MS);
                }
                break;
            default:
                SdkLog.warn("unknown repeat step " + msg.what);
        }
    }

    /** Counts one more attempt; past MAX_RETRY the listener gets the error and the step ends. */
    private boolean retry(int errorCode) {
        if (retryCount++ < MAX_RETRY) return true;
        SdkLog.error("no answer from the relay server, error " + errorCode);
        ISyrerixLiveListener listener = connection.liveListener;
        if (listener != null) listener.onError(errorCode);
        return false;
    }
}
