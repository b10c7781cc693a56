package com.syrerix.rtc.net;

import android.os.HandlerThread;

import app.device.command.SdkLog;

import com.syrerix.rtc.ISyrerixLiveListener;
import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The device session of the P2P path (registerDevice with isApMode false): the device is reached
 * through the relay server whose host and TCP port the cloud gives. devId, password and sn hold the
 * uid, token and domain the server registers (100); tag and userName the device's id and token.
 * <p>
 * connect (setPtzSpeed) opens the server channel (TCP), which registers and on 101 opens the live
 * channel (UDP to the same address); the repeat handler then asks for the device's addresses (10),
 * a forwardId (30) and its state (52). Device commands go to the server as 301; live media come on
 * the UDP channel, put in order by the ack tracker and handed on by the stream worker. The SD card
 * has its own TCP channel to the server (110, then 400..412), opened by connectPlayback (36).
 */
public final class LiveSession extends SyrerixDeviceBase implements SyrerixObserver, SyrerixEventSink, LiveCallback {

    public SyrerixServerChannel serverChannel;
    public SyrerixLiveChannel liveChannel;
    public SyrerixSdcardChannel sdcardChannel;

    /** Runs the UDP channel's first steps; replaced on each connect (the channel shuts it down). */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The first bind (cmd 101) at once, so the server knows the app's UDP address before the first ping. */
    public final Runnable loginTask = this::bindUdp;
    /** The first keepalive (code 54) at once; PingTask repeats both every 2 s. */
    public final Runnable heartbeatTask = this::keepalive;
    /** Starts the ack reports (cmd 605). */
    public final Runnable ackReportTask = this::startAcks;

    public boolean ready;
    public String sessionTag = "";
    public int retryCount;
    public int connectRetryCount;

    /** Packets of the live channel, in order, for the stream worker. */
    public final ConcurrentLinkedQueue<SyrerixProtocol> deliveredPackets = new ConcurrentLinkedQueue<>();
    /** SD-card requests made before the SD-card channel was registered; sent once it is. */
    public final ConcurrentLinkedQueue<Consumer<SyrerixSdcardChannel>> instructionQueue = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<SyrerixProtocol> ackQueue = new ConcurrentLinkedQueue<>();
    public final AckTracker ackTracker = new AckTracker(this);
    public final SyrerixStreamWorker streamWorker = new SyrerixStreamWorker(this);

    public HandlerThread repeatThread;
    public SyrerixRepeatHandler repeatHandler;
    public HandlerThread sdcardThread;
    public SdcardMessageHandler sdcardHandler;

    public String forwardId;
    public String playbackForwardId;
    public InetSocketAddress devAddress;
    public InetSocketAddress devNatAddress;
    public SocketAddress serverRemoteAddress;
    public SocketAddress serverLocalAddress;
    public int videoFrameCount;
    public int audioFrameCount;

    /** G-sensor heading flipped (setChannel 0) or not (setChannel 4). */
    public boolean flipped;
    volatile boolean sdcardReady;
    /** The SD-card catalogue XML as it comes (cmd 8), and its size from 403. */
    final ByteArrayOutputStream catalogue = new ByteArrayOutputStream();
    int catalogueSize;

    public LiveSession(String address, String user, String token) {
        super(address, user, token);
    }

    // ------------------------------------------------------------------ connection

    @Override
    public void setPtzSpeed(String host, int port, float factor) {
        close();
        forwardId = null;
        playbackForwardId = null;
        devAddress = null;
        devNatAddress = null;
        channelNo = SyrerixRtcEngine.P2P_MODE_UNKNOWN;
        executor = Executors.newSingleThreadExecutor();
        ackTracker.timeoutScale = factor;
        liveChannel = new SyrerixLiveChannel(this);
        serverChannel = new SyrerixServerChannel(this);
        serverChannel.connect(host, port);
    }

    /** disconnect and unregister: every channel closes. */
    @Override
    public void startAudio() {
        close();
    }

    private void close() {
        SyrerixServerChannel server = serverChannel;
        SyrerixLiveChannel live = liveChannel;
        SyrerixSdcardChannel sdcard = sdcardChannel;
        serverChannel = null;
        sdcardChannel = null;
        sdcardReady = false;
        streamWorker.stop();
        if (repeatThread != null) {
            repeatThread.quitSafely();
            repeatThread = null;
            repeatHandler = null;
        }
        if (sdcardThread != null) {
            sdcardThread.quitSafely();
            sdcardThread = null;
            sdcardHandler = null;
        }
        boolean wasActive = live != null && live.isActive();
        if (live != null) live.close();
        // The live channel shuts the executor down as it goes inactive; a new connection's
        // executor must not be the one it shuts down.
        for (int i = 0; wasActive && !executor.isShutdown() && i < 100; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (server != null) server.close();
        if (sdcard != null) sdcard.close();
    }

    private void bindUdp() {
        SyrerixLiveChannel live = liveChannel;
        if (live == null) return;
        live.sendPing();
        ready = true;
    }

    private void keepalive() {
        SyrerixLiveChannel live = liveChannel;
        if (live != null) live.sendLive();
    }

    private void startAcks() {
        if (liveChannel != null) ackTracker.startTimer();
    }

    public void onServerConnectFailed(String reason) {
        SdkLog.error("relay server unreachable: " + reason);
        ISyrerixLiveListener listener = liveListener;
        if (listener != null) listener.onError(SyrerixRtcEngine.CODE_SERVER_CANT_CONNECT);
    }

    /** The server channel closed; a lost relay shows as the live channel's read timeout. */
    public void onChannelClosed(String reason) {
        SdkLog.warn("relay server channel closed " + reason);
    }

    /** The SD-card channel closed (0) or failed (1); the next SD-card request opens it again. */
    public void notifyChannelState(int state) {
        SdkLog.warn("sdcard channel state " + state);
        sdcardReady = false;
        sdcardChannel = null;
    }

    public void onSdcardConnectFailed(int reason) {
        SdkLog.error("sdcard channel unreachable " + reason);
        sdcardChannel = null;
        ISyrerixPlaybackListener listener = playbackListener;
        if (listener != null) listener.onDevicePlaybackError(SyrerixRtcEngine.CODE_PLAYBACK_CONNECT_FAILED);
    }

    // ------------------------------------------------------------------ SD-card channel

    /** connectPlayback: asks the server for the SD card's forwardId (36) and opens the SD-card channel. */
    @Override
    public void sendJson(String devTarget) {
        SyrerixServerChannel server = serverChannel;
        if (server == null) {
            SdkLog.warn("not connected to the relay server");
            return;
        }
        server.reqPlaybackId(tag);
        openSdcardChannel();
    }

    private void openSdcardChannel() {
        if (sdcardChannel != null) return;
        if (!(serverRemoteAddress instanceof InetSocketAddress)) {
            SdkLog.warn("sdcard channel: no relay server address");
            return;
        }
        InetSocketAddress server = (InetSocketAddress) serverRemoteAddress;
        sdcardChannel = new SyrerixSdcardChannel(this);
        sdcardChannel.connect(server.getHostString(), server.getPort());
    }

    /** Sends an SD-card request now if the channel is registered, else once it is. */
    private void sdcard(Consumer<SyrerixSdcardChannel> request) {
        SyrerixSdcardChannel channel = sdcardChannel;
        if (sdcardReady && channel != null) {
            request.accept(channel);
            return;
        }
        instructionQueue.add(request);
        channel = sdcardChannel;
        if (sdcardReady && channel != null) {
            Consumer<SyrerixSdcardChannel> queued;
            while ((queued = instructionQueue.poll()) != null) queued.accept(channel);
            return;
        }
        openSdcardChannel();
    }

    void onSdcardRegistered(boolean ok) {
        sdcardReady = ok;
        if (!ok) {
            SdkLog.error("sdcard channel refused");
            ISyrerixPlaybackListener listener = playbackListener;
            if (listener != null) listener.onDevicePlaybackError(SyrerixRtcEngine.CODE_PLAYBACK_REGISTER_FAIL);
            return;
        }
        SyrerixSdcardChannel channel = sdcardChannel;
        Consumer<SyrerixSdcardChannel> request;
        while (channel != null && (request = instructionQueue.poll()) != null) request.accept(channel);
    }

    @Override
    public void setStreamUrl(String devTarget) {
        sdcard(c -> c.reqSdcardDateList(playbackForwardId));
    }

    @Override
    public void setAudioMode(int date, String devTarget) {
        sdcard(c -> {
            catalogue.reset();
            catalogueSize = -1;
            c.reqFileNameList(playbackForwardId, date);
        });
    }

    @Override
    public void requestTime(int date, int hour, int minute, String devTarget) {
        sdcard(c -> c.reqAviFileInfo(playbackForwardId, tag, date, hour, minute));
    }

    @Override
    public void startPlayback(int date, int hour, int minute, Integer udpPlayBack, Integer fileSeq, String devTarget) {
        playbackSeq = fileSeq == null ? -1 : fileSeq.shortValue();
        sdcard(c -> c.reqAviFileStreamStart(playbackForwardId, tag, date, hour, minute, udpPlayBack, fileSeq));
    }

    @Override
    public void setRecordUrl(String devTarget) {
        sdcard(c -> c.reqAviFileStreamStop(playbackForwardId, tag));
    }

    @Override
    public void startRecord(int date, int hour, int minute, String devTarget) {
        sdcard(c -> c.reqDeleteMediaFile(playbackForwardId, tag, date, hour, minute));
    }

    /** disconnectPlayback: stops the file stream and closes the SD-card channel. */
    @Override
    public void requestInfo(String devTarget) {
        playbackListener = null;
        SyrerixSdcardChannel sdcard = sdcardChannel;
        sdcardChannel = null;
        sdcardReady = false;
        if (sdcard != null) {
            sdcard.reqAviFileStreamStop(playbackForwardId, tag);
            sdcard.close();
        }
    }

    // The SD-card channel has no album requests (414..422).
    @Override
    public void setDeviceName(String devTarget) {
        SdkLog.warn("sdcard album not on the P2P path");
    }

    @Override
    public void requestStatus(int pageId, String devTarget) {
        SdkLog.warn("sdcard album not on the P2P path");
    }

    @Override
    public void setVideoUrl(String devTarget) {
        SdkLog.warn("sdcard album not on the P2P path");
    }

    @Override
    public void setPosition(String devTarget, int pageId, int picId) {
        SdkLog.warn("sdcard album not on the P2P path");
    }

    @Override
    public void sendCommand(int pageId, String devTarget) {
        SdkLog.warn("sdcard album not on the P2P path");
    }

    // ------------------------------------------------------------------ live stream and commands (301)

    /** Forwards one command to the device through the server (301). */
    private void forward(String devTarget, int code, String key, Object value) {
        SyrerixServerChannel server = serverChannel;
        if (server == null) {
            SdkLog.warn("not connected to the relay server, command " + code + " dropped");
            return;
        }
        HashMap<String, Object> content = new HashMap<>();
        content.put("devTarget", devTarget);
        content.put("code", code);
        if (key != null) content.put(key, value);
        server.sendForwardCommand(tag, content);
    }

    @Override
    public int queryState() {
        return deliveredPackets.size();
    }

    /** Talk audio (cmd 4 A-law, cmd 6 PCM) on the UDP channel. */
    @Override
    public void sendAudioFrame(byte[] buf, short cmd) {
        SyrerixLiveChannel live = liveChannel;
        if (live != null && live.isActive()) live.sendRecordData(buf, 0, cmd);
    }

    /** clearCache: drops the packets not handed on yet. */
    @Override
    public void stopLive() {
        deliveredPackets.clear();
    }

    /** sendDeviceMessage: the text goes to the server as it is. */
    @Override
    public void login(String json, String devTarget) {
        SyrerixServerChannel server = serverChannel;
        if (server != null) server.sendProtoJsonString(json, tag);
    }

    @Override
    public void setVolume(float factor) {
        ackTracker.timeoutScale = factor;
    }

    @Override
    public void setChannel(int i) {
        if (i == 0) flipped = true;
        else if (i == 4) flipped = false;
    }

    @Override
    public void onMessage(String devTarget) {
        setPlaybackMode(0, devTarget);
    }

    @Override
    public void setPlaybackMode(int mode, String devTarget) {
        forward(devTarget, mode, null, null);
    }

    @Override
    public void onStatusChanged(int value, String devTarget) {
        forward(devTarget, 205, "moveAlert", value);
    }

    @Override
    public void setSnapshot(int value, String devTarget) {
        forward(devTarget, 201, "speedGrade", value);
    }

    @Override
    public void setStreamOption(int value, String devTarget) {
        forward(devTarget, 202, "IrLed", value);
    }

    @Override
    public void setVideoMode(int value, String devTarget) {
        forward(devTarget, 203, "sdMoveMode", value);
    }

    @Override
    public void updateVersion(int value, String devTarget) {
        forward(devTarget, 206, "moveGrade", value);
    }

    @Override
    public void setLiveMode(int value, String devTarget) {
        forward(devTarget, 210, "instLed", value);
    }

    @Override
    public void updateOption(int value, String devTarget) {
        forward(devTarget, 212, "motorState", value);
    }

    @Override
    public void setGSensor(int value, String devTarget) {
        forward(devTarget, 216, "mirrorFlip", value);
    }

    @Override
    public void updateTime(int value, String devTarget) {
        forward(devTarget, 219, "setRf433Dev", value);
    }

    @Override
    public void setSchedule(int value, String devTarget) {
        forward(devTarget, 220, "ledEI", value);
    }

    @Override
    public void setParam(String devTarget, String pwd) {
        forward(devTarget, 221, "setApPwd", pwd);
    }

    @Override
    public void setRecordMode(int value, String devTarget) {
        forward(devTarget, 222, "camId", value);
    }

    @Override
    public void requestFile(String devTarget, String sdp) {
        forward(devTarget, 230, "sdp", sdp);
    }

    @Override
    public void setPlaybackUrl(String devTarget) {
        forward(devTarget, 207, null, null);
    }

    @Override
    public void updateDate(String devTarget) {
        forward(devTarget, 208, null, null);
    }

    @Override
    public void setGSensorUrl(String devTarget) {
        forward(devTarget, 211, null, null);
    }

    @Override
    public void setAlias(String devTarget) {
        forward(devTarget, 218, null, null);
    }

    @Override
    public void stopAudio() {
        forward(tag, 223, null, null);
    }

    @Override
    public void startLive() {
        forward(tag, 224, null, null);
    }

    @Override
    public void updateName(String devTarget) {
        forward(devTarget, 229, null, null);
    }

    @Override
    public void updateFirmware(String devTarget) {
        forward(devTarget, 299, null, null);
    }

    @Override
    public void setConfig(String ssid, String pwd) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("s", ssid);
        content.put("p", pwd);
        wifi(content);
    }

    @Override
    public void configureWifi(String ssid, String pwd, String user) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("s", ssid);
        content.put("p", pwd);
        content.put("u", user);
        wifi(content);
    }

    private void wifi(HashMap<String, Object> content) {
        SyrerixServerChannel server = serverChannel;
        if (server == null) return;
        content.put("devTarget", tag);
        content.put("code", 204);
        server.sendForwardCommand(tag, content);
    }
}
