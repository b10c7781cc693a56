/*
 * Keeps an OkHttp WebSocket to one host alive and turns its JSON text frames into EventBus events.
 * initSocket stores the host and builds the client, the listener and a one-second Timer. Each tick
 * runs failureSchedule, and every tenth tick has SafeHandler send "ping" and count a missed
 * heartbeat. onOpen and each "heart" reply set status 1 and reset the counters, while failures,
 * closes and missed heartbeats move status to 5, 3 or 6. The socket field is static, so all
 * instances share one socket; unregister stops the schedule and drops the socket, client and
 * listener.
 */
package com.syrerix.home.common.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.WebSocketBean;
import com.syrerix.home.common.config.Config;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

public class WebSocketUtil {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableInnerClassSerialization().create();
    private Timer timer;
    private OkHttpClient client;
    /**
     * Static so that onFailure can ignore callbacks from a socket that has been replaced, and so
     * the static SafeHandler can send through it.
     */
    private static WebSocket webSocket;
    private MyWebSocketListener listener;
    /**
     * Pings sent since the last open or heart reply, capped at 10; two or more set status 6.
     */
    private int timeOutCount = 0;
    private int scheduleCount = 1;
    /**
     * Ticks spent without status 1, capped at 10; restartSocket sets it to -3.
     */
    private int failureCount = 0;
    /**
     * Values: 0 before opening or while restarting, 1 after onOpen or a heart reply, 3 after
     * onClosed, 5 after onFailure, 6 after two unanswered pings; only 1 counts as connected.
     */
    public int status = 0;
    private final int HANDLER_MSG_HEART = 0x00;
    private SafeHandler mHandler;
    private String socketHost = "";
    private boolean isNetwork = false;
    /**
     * Pings tried on the old socket before a restart; it is reset only once status returns to 1.
     */
    private int restartHeartCount = 0;

    public WebSocketUtil() {
        mHandler = new SafeHandler(this);
    }

    /**
     * Client and listener are created lazily, so repeated calls reuse them. The timer starts
     * before the early return, so the schedule runs even when already connected. Any exception,
     * such as Request.Builder rejecting a malformed host URL, is swallowed and no socket is made.
     */
    private void Builder() {
        try {
            if (client == null) {
                client = new OkHttpClient();
            }
            if (listener == null) {
                listener = new MyWebSocketListener();
            }
            startSchedule();
            if (status == 1) return;//已连接
            webSocket = client.newWebSocket( new Request.Builder().url(socketHost).build(), listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs once per tick. Trace with network and no connection: ticks 1–5 only count. Ticks 6–9
     * each send a ping as restartHeartCount rises to 4. Tick 10 restarts. Without network the
     * count stays at 10 and every tick calls restartSocket, which only logs.
     */
    private void failureSchedule() {
        if (status == 1) {
            failureCount = 0;
            restartHeartCount = 0;
        } else {
            if (failureCount < 10) {
                failureCount++;
            }
            Log.i(Config.X_SMART_HOME_TAG, "socket--> failureCount:" + failureCount);
            if (failureCount > 5) {
                if (isNetwork && restartHeartCount <= 3) {
                    restartHeartCount++;
                    if (webSocket != null) {
                        webSocket.send("ping");
                        Log.i(Config.X_SMART_HOME_TAG, "socket--> restart websocket ping" + restartHeartCount);
                    }
                } else {
                    this.restartSocket();
                }
            }
        }
    }

    /**
     * With failureCount at -3, it climbs past 5 only after nine more ticks, giving the new socket
     * time to open. disconnect nulls the static socket before Builder opens a new one, so later
     * callbacks from the old socket fail onFailure's identity check.
     */
    private void restartSocket() {
        if (isNetwork) {
            if (status == 1) return;
            failureCount = -3;
            timeOutCount = 0;
            status = 0;
            Log.i(Config.X_SMART_HOME_TAG, "socket--> 重启中...");
            if (webSocket != null) disconnect();
            Builder();
        } else {
            Log.i(Config.X_SMART_HOME_TAG, "socket--> 重启失败，当前无网络");
        }
    }


    /**
     * Called from onOpen and on heart replies; restartHeartCount is cleared by the next tick that
     * sees status 1.
     */
    private void successSchedule() {
        status = 1;
        timeOutCount = 0;
        failureCount = 0;
    }

    /**
     * Requests a normal close with code 1000, then cancels to drop the connection at once. The
     * field is nulled even if either call throws, so the next Builder opens a fresh socket.
     */
    public void disconnect() {
        if (webSocket != null) {
            try {
                webSocket.close(1000, "Normal closure");
                if (webSocket != null) {
                    webSocket.cancel();
                }
                webSocket = null;
            } catch (Exception e) {
                webSocket = null;
            }
        }
    }


    public void initSocket(String host) {
        this.socketHost = host;
        this.Builder();
    }


    /**
     * Read only by failureSchedule and restartSocket; while it is false, no reconnect is
     * attempted.
     */
    public void isNetworkConnected(boolean isNetworkConnected) {
        this.isNetwork = isNetworkConnected;
    }


    public class MyWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(@NonNull WebSocket webSocket, Response response) {
            LogUtil.e(Config.X_SMART_HOME_TAG, "socket--> onOpen " + response.toString());
            successSchedule();
        }

        @Override
        public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
            LogUtil.e(Config.X_SMART_HOME_TAG, "socket--> onMessage( " + text);
            // Only non-empty texts of at most 1048576 characters are parsed; JSON that fails to
            // parse leaves wb null and the frame is dropped.
            if (!TextUtils.isEmpty(text) && text.length() <= 1048576) {
                WebSocketBean wb = null;
                try {
                    wb = GSON.fromJson(text, WebSocketBean.class);
                } catch (Exception e) {
                    LogUtil.e(Config.X_SMART_HOME_TAG + "- webSocket :", "数据解析异常：" + e.getMessage());
                }
                if (wb == null) {
                    return;
                }
                // Branch order matters. The heart and bind wsType checks come before the code
                // checks, and the later wsType branches are reached only when the code is neither
                // 299 nor 241.
                if (wb.getWsType().equals("heart")) {
                    successSchedule();
                } else if (wb.getWsType().equals("wsDevicesBind") || wb.getWsType().equals("wsDevicesBindExists") || wb.getWsType().equals("wsDevicesBindFiall")) {
                    // All three bind types post under one event name; service is 1 only for the
                    // failed-bind type.
                    int service = 0;
                    if (wb.getWsType().equals("wsDevicesBindFiall")) {
                        service = 1;
                    }
                    AnyEventType<String> anyEventType = new AnyEventType<>("wsDevicesBind", service, wb.getData().getDevicesCode());
                    EventBus.getDefault().post(anyEventType);
                } else if (wb.getCode() == 299) {
                    //设备重启
                    EventBus.getDefault().post(new AnyEventType<>("EVENT_mqttUpdateRestartDevice", 0, wb));
                } else if (wb.getCode() == 241) {
                    // Code 241 is forwarded only when errStatus is 1; otherwise nothing is posted.
                    if (wb.getErrStatus() == 1)
                        EventBus.getDefault().post(new AnyEventType<>("EVENT_mqtt241", 0, wb.getDevicesCode()));
                } else if (wb.getWsType().equals("mqttUpdateDevInfo")) {
                    EventBus.getDefault().post(new AnyEventType<>("event_mqttUpdateDevInfo", 0, wb));
                } else if (wb.getWsType().equals("DoorBellAlert")) {
                    AnyEventType<WebSocketBean> eventType = new AnyEventType<>("event_DoorBellAlert", 0, wb);
                    // A title containing any of the four listed phrases switches the event to
                    // event_DoorBellAlertClose.
                    if (wb.data != null && (wb.data.getTitle().contains("有人在门前按铃") || wb.data.getTitle().contains("有人在门前逗留") || wb.data.getTitle().contains("有人呼叫") || wb.data.getTitle().contains("有动静"))) {
                        eventType = new AnyEventType<>("event_DoorBellAlertClose", 0, wb);
                    }
                    EventBus.getDefault().post(eventType);
                } else if (wb.getWsType().equals("wsDevUpdateSuccess")) {
                    AnyEventType<WebSocketBean> anyEventType = new AnyEventType<>("event_wsDevUpdateSuccess", 0, wb);
                    EventBus.getDefault().post(anyEventType);
                } else if (wb.getWsType().equals("DoorBellImg")) {
                    AnyEventType<WebSocketBean> anyEventType = new AnyEventType<>("event_DoorBellImg", 0, wb);
                    EventBus.getDefault().post(anyEventType);
                } else if (wb.getWsType().equals("mqttUpdateDevStatus")) {
                    AnyEventType<WebSocketBean> anyEventType = new AnyEventType<>("event_mqttUpdateDevStatus", 0, wb);
                    EventBus.getDefault().post(anyEventType);
                }
            } else {
                LogUtil.e(Config.X_SMART_HOME_TAG, "socket--> onMessage( too large:" + text.length());
            }
        }

        @Override
        public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
            // Binary frames are only logged.
            LogUtil.e(Config.X_SMART_HOME_TAG, "socket--> ByteString( " + bytes);
        }

        @Override
        public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        }

        @Override
        public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
            status = 3;
        }

        @Override
        public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
            LogUtil.e(Config.X_SMART_HOME_TAG, "socket-->  onFailure");
            // A socket that has already been replaced leaves the current one untouched.
            if (webSocket != WebSocketUtil.webSocket) return;
            // Status 5 stays until onOpen or a heart reply, so failureSchedule keeps counting
            // toward a restart.
            status = 5;
            disconnect();
        }
    }

    /**
     * Holds the util weakly so queued heartbeat messages do not keep it alive; once it is
     * collected, messages do nothing. Even a send that throws counts as a missed heartbeat.
     */
    private static class SafeHandler extends Handler {
        private final WeakReference<WebSocketUtil> weakReference;

        SafeHandler(WebSocketUtil webSocketUtil) {
            weakReference = new WeakReference<>(webSocketUtil);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            WebSocketUtil webSocketUtil = weakReference.get();
            if (webSocketUtil == null)
                return;
            try {
                if (msg.what == webSocketUtil.HANDLER_MSG_HEART) {
                    if (webSocket != null) webSocket.send("ping");
                    webSocketUtil.setHeartTimeoutCount();
                }
            } catch (Exception e) {
                Log.e(Config.X_SMART_HOME_TAG, "web socket ping heart failed!", e);
                webSocketUtil.setHeartTimeoutCount();
            }
        }
    }

    /**
     * Example: pings on ticks 9 and 19 with no heart reply give timeOutCount 2 and status 6. A
     * heart reply resets the count to 0 and status to 1.
     */
    public void setHeartTimeoutCount() {
        if (timeOutCount < 10) timeOutCount++;
        if (timeOutCount >= 2) status = 6;
    }

    /**
     * Every call pings the current socket, but only the first creates the timer. The handler is
     * recreated if stopSchedule cleared it.
     */
    public void startSchedule() {
        if (webSocket != null) webSocket.send("ping");
        if (timer == null) {
            if (mHandler == null) mHandler = new SafeHandler(this);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. scheduleCount reaches 10 on tick 9, so the first
                    // heartbeat goes about 9 s after start, then every 10 s. After 10000 it wraps
                    // to 1, leaving one 9-tick gap.
                    if (scheduleCount >= 10000) scheduleCount = 1;
                    scheduleCount++;
                    if (scheduleCount % 10 == 0) {
                        if (mHandler != null) mHandler.sendEmptyMessage(HANDLER_MSG_HEART);
                    }
                    failureSchedule();
                }
            }, 1000, 1000);
        }
    }

    /**
     * Clearing both fields lets a later startSchedule build a new timer and handler;
     * removeCallbacksAndMessages(null) drops any queued heartbeat.
     */
    public void stopSchedule() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Dropping the client and listener makes the next initSocket build new ones.
     */
    public void unregister() {
        stopSchedule();
        disconnect();
        if (client != null) client = null;
        if (listener != null) listener = null;
    }
}
