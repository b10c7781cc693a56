/*
 * Keeps one TCP connection to a signalling server and exchanges JSON text messages with it, each
 * carried in a frame made of a 20-byte little-endian header and a payload. connect builds a Netty
 * bootstrap that uses this object as the channel initializer, and initChannel installs the frame
 * decoder, header decoder, encoder, write-idle heartbeat and the inner ChannelHandler. When the
 * channel becomes active, the handler stores its context, and every req and send method writes
 * through that context; while it is null those requests are dropped silently. Incoming JSON is
 * dispatched on its "code" field to handlers that update the shared LiveSession, notify its
 * listener or post messages to its repeat handler.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import android.os.HandlerThread;
import android.util.Log;

import com.syrerix.rtc.ISyrerixLiveListener;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the bootstrap as the handler, so Netty calls initChannel once for each new
 * socket channel and then removes the initializer from the pipeline.
 */
public class SyrerixServerChannel extends ChannelInitializer<SocketChannel> {
    private static final String TAG = "Syrerix";
    private static final boolean FLAG_LIVE                 = false;
    /**
     * Milliseconds, because the IdleStateHandler below is built with TimeUnit.MILLISECONDS, so a
     * write-idle event fires after 10 seconds without outbound writes.
     */
    private static final int     SERVER_WRITE_TIMEOUT      = 10 * 1000; //多少秒心跳一次
    /**
     * Passed as CONNECT_TIMEOUT_MILLIS, so a connect attempt that has not completed in 6 seconds
     * fails its ChannelFuture.
     */
    private static final int     TCP_NET_CONNECT_TIMEOUT   = 6 * 1000;  //超时时间
    private static final int     TCP_MAX_CONNECT           = 5;          //最大重连次数
    private static final String  P2P_UDP_HEART_BEAT        = "P2pUdpHeartBeat"; //handler通道名
    private static final String  P2P_UDP_PROTOCOL          = "P2pUdpProtocol";  //handler通道名
    private              Bootstrap                 bootstrap;
    private              EventLoopGroup            eventLoopGroup;
    int                  connectCount;                     //重连次数记录
    /**
     * Every handler method casts this to LiveSession, so the object passed in must actually be a
     * LiveSession or the first event throws ClassCastException.
     */
    final                SyrerixObserver           callback;
    /**
     * Set in channelActive and cleared in channelInactive and close; a null value means no live
     * connection, and the request methods then return without sending.
     */
    private              ChannelHandlerContext     channelHandlerContext;
    public SyrerixServerChannel(SyrerixObserver callback) {
        this.callback = callback;
    }

    /**
     * 关闭客户端
     */
    public void close() {
        // Closing the context closes the channel, which later fires channelInactive on the event
        // loop and so also reaches onChannelClosed.
        if (null != channelHandlerContext) {
            channelHandlerContext.close();
            channelHandlerContext = null;
        }

        // shutdownGracefully returns at once and stops the loop threads in the background; nulling
        // the field lets a later connect create a fresh group.
        if (null != eventLoopGroup) {
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }
    }

    public void connect(String txdServerIpAddr, int port) {
        // Each call creates a new group and bootstrap, replacing the references that close() later
        // shuts down.
        eventLoopGroup = new NioEventLoopGroup();
        bootstrap      = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, TCP_NET_CONNECT_TIMEOUT)
                .handler(this);
        ChannelFuture future = bootstrap.connect(txdServerIpAddr, port);
        // The connect result, success or failure, is handed to ServerReconnectListener together
        // with the host and port so that it can act on the outcome.
        future.addListener(new ServerReconnectListener(this, txdServerIpAddr, port));
    }

    /**
     * True only after channelActive has stored a context and the socket is still open.
     */
    public boolean isActive() {
        return (null != channelHandlerContext) && channelHandlerContext.channel().isActive();
    }

    /**
     * Returns null before the channel is active or after it has closed; handleDeviceInfo and
     * handleForwardId store this value on the repeat handler, and handleRegister passes it to the
     * live channel.
     */
    public InetSocketAddress remoteAddress() {
        if (null != channelHandlerContext) {
            return (InetSocketAddress) channelHandlerContext.channel().remoteAddress();
        }
        SdkLog.warn("shit");
        return null;
    }

    public void reqConnect(SocketAddress cliAddress, SocketAddress cliNatAddress, String devTarget, String token) {
        // Reads the shared field once into a local, so a concurrent channelInactive that nulls it
        // cannot cause a NullPointerException between the check and the write.
        ChannelHandlerContext ctx = channelHandlerContext;
        if (null == ctx) { return; }
        Map<String, Object> params = new HashMap<>();
        params.put("code", 10);
        // Both addresses must be resolved InetSocketAddress instances; another SocketAddress type
        // fails the cast, and an unresolved address has a null getAddress().
        InetSocketAddress cliAddr = (InetSocketAddress) cliAddress;
        InetSocketAddress cliNatAddr = (InetSocketAddress) cliNatAddress;
        params.put("cliIp", cliAddr.getAddress().getHostAddress());
        params.put("cliPort", cliAddr.getPort());
        params.put("cliNatIp", cliNatAddr.getAddress().getHostAddress());
        params.put("cliNatPort", cliNatAddr.getPort());
        params.put("devTarget", devTarget);
        params.put("devToken", token);
        JSONObject object = new JSONObject(params);
        String json = object.toString();
        SyrerixProtocol out = SyrerixProtocol.createText(json, null);
        ctx.writeAndFlush(out);
        SdkLog.info("SS-->" + json);
    }

    /**
     * Uses the same flow as reqConnect, but with code 30, and it sends the device's address where
     * reqConnect sends the NAT address.
     */
    public void reqForwardId(SocketAddress cliAddress, SocketAddress devAddress, String devTarget, String token) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (null == ctx) { return; }
        Map<String, Object> params = new HashMap<>();
        params.put("code", 30);
        InetSocketAddress cliAddr = (InetSocketAddress) cliAddress;
        InetSocketAddress devAddr = (InetSocketAddress) devAddress;
        params.put("cliIp", cliAddr.getAddress().getHostAddress());
        params.put("cliPort", cliAddr.getPort());
        params.put("devIp", devAddr.getAddress().getHostAddress());
        params.put("devPort", devAddr.getPort());
        params.put("devTarget", devTarget);
        params.put("devToken", token);
        JSONObject object = new JSONObject(params);
        String json = object.toString();
        SyrerixProtocol out = SyrerixProtocol.createText(json, null);
        ctx.writeAndFlush(out);
        SdkLog.info("SS-->" + json);
    }

    /**
     * Sends only the code and devTarget; the reply with code 37 is handled by handlePlaybackId.
     */
    public void reqPlaybackId(String devTarget) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (null == ctx) { return; }
        Map<String, Object> params = new HashMap<>();
        params.put("code", 36);
        params.put("devTarget", devTarget);
        JSONObject object = new JSONObject(params);
        String json = object.toString();
        SyrerixProtocol out = SyrerixProtocol.createText(json, null);
        ctx.writeAndFlush(out);
        SdkLog.info("SS-->" + json);
    }

    /**
     * The tpn argument is sent under the key "token"; channelActive calls this right after storing
     * the context, so the null check passes there.
     */
    public void reqRegister(String uid, String tpn, String domain) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (null == ctx) { return; }
        Map<String, Object> params = new HashMap<>();
        {
            params.put("code", 100);
            params.put("uid", uid);
            params.put("token", tpn);
            params.put("domain", domain);
        }

        JSONObject object = new JSONObject(params);
        String json = object.toString();
        SyrerixProtocol out = SyrerixProtocol.createText(json, null);
        ctx.writeAndFlush(out);
        // Unlike the other requests, only the uid is logged and not the full JSON, so the token
        // stays out of the log.
        SdkLog.info("SS-->register uid:" + uid);
    }

    /**
     * Builds a code-52 message from the device target, token and integer status in the same way as
     * the other requests.
     */
    public void reqSendDeviceStatus(String devTarget, String devToken, int status) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (null == ctx) { return; }
        Map<String, Object> params = new HashMap<>();
        {
            params.put("code", 52);
            params.put("devTarget", devTarget);
            params.put("devToken", devToken);
            params.put("status", status);
        }

        JSONObject object = new JSONObject(params);
        String json = object.toString();
        SyrerixProtocol out = SyrerixProtocol.createText(json, null);
        ctx.writeAndFlush(out);
        SdkLog.info("SS-->" + json);
    }

    public void sendForwardCommand(String devTarget, Map<String, Object> params) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (null == ctx) { return; }

        // The command's own code must be present as an Integer; a missing code drops the command
        // with a warning, and a value of another type makes the cast throw.
        Integer code = (Integer) params.get("code");
        if (null == code) {
            Log.w(TAG, "转发的code为null");
            return;
        }
        // Wraps the caller's map as the "content" object of a code-301 message addressed to
        // devTarget; JSONObject serializes the nested map as a JSON object.
        Map<String, Object> map = new HashMap<>();
        map.put("code", 301);
        map.put("target", devTarget);
        map.put("content", params);

        JSONObject object = new JSONObject(map);
        String json = object.toString();
        SyrerixProtocol out = SyrerixProtocol.createText(json, null);
        ctx.writeAndFlush(out);
        SdkLog.info("SS-->" + json);
    }

    /**
     * Writes the caller's JSON string unchanged as the payload; the devTarget argument is not used
     * in the message.
     */
    public void sendProtoJsonString(String jsonString, String devTarget) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (null == ctx) { return; }
        SyrerixProtocol out = SyrerixProtocol.createText(jsonString, null);
        ctx.writeAndFlush(out);
        SdkLog.info("SS-->" + jsonString);
    }

    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        // The 4-byte little-endian length field at offset 0 holds only the payload length, so the
        // adjustment of 16 makes the frame length the 20-byte header plus the payload; for
        // example, payloadLen 100 gives a 120-byte frame. Nothing is stripped, and a frame longer
        // than 8092 bytes fails as soon as its length is read.
        LengthFieldBasedFrameDecoder lengthFieldBasedFrameDecoder = new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, 8092, 0, 4, 16 /* 包长度=包头+包payload*/, 0, true);
        pipeline.addLast(lengthFieldBasedFrameDecoder);
        // Receives exactly one complete frame per call from the frame decoder and re-reads its
        // header fields in wire order: length, cmd, two flag bytes, an 8-byte forwardId and pkgId.
        pipeline.addLast(new ByteToMessageDecoder() {
            @Override
            public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
                SyrerixProtocol syrerixProtocol = new SyrerixProtocol();
                try {
                    syrerixProtocol.payloadLen = in.readIntLE();
                    syrerixProtocol.cmd = in.readShortLE();
                    syrerixProtocol.msgFlag = in.readByte();
                    syrerixProtocol.dealFlag = in.readByte();
                    byte[] buff = new byte[8];
                    in.readBytes(buff);
                    syrerixProtocol.forwardId = buff;
                    syrerixProtocol.pkgId = in.readIntLE();
                    // The payload size comes from the header length, which the frame decoder has
                    // already guaranteed is present in this frame.
                    byte[] buff2 = new byte[syrerixProtocol.payloadLen];
                    in.readBytes(buff2);
                    syrerixProtocol.payload = buff2;
                    out.add(syrerixProtocol);
                } catch (IndexOutOfBoundsException e) {
                    SdkLog.error("tcp protocol decoder: " + e.getMessage());
                    in.clear();
                }
            }
        });
        // Writes the same 20-byte header layout that the decoder reads, followed by the payload.
        // The frame matches that layout only if payloadLen equals payload.length and forwardId is
        // 8 bytes long.
        pipeline.addLast(new MessageToByteEncoder<SyrerixProtocol>() {

            @Override
            public void encode(ChannelHandlerContext ctx, SyrerixProtocol msg, ByteBuf out) {
                out.writeIntLE(msg.payloadLen);
                out.writeShortLE(msg.cmd);
                out.writeByte(msg.msgFlag);
                out.writeByte(msg.dealFlag);
                out.writeBytes(msg.forwardId);
                out.writeIntLE(msg.pkgId);
                out.writeBytes(msg.payload);
            }
        });              //发送数据编码
        // Reader and all-idle timeouts are 0, which turns them off; only a writer-idle event is
        // raised, after 10 seconds with no write, and userEventTriggered answers it with a hello
        // frame.
        pipeline.addLast(P2P_UDP_HEART_BEAT, new IdleStateHandler(0, SERVER_WRITE_TIMEOUT, 0, TimeUnit.MILLISECONDS));//定义时间处理者
        // Runs last in the pipeline, so it receives SyrerixProtocol objects that are already
        // decoded.
        pipeline.addLast(P2P_UDP_PROTOCOL, new ChannelHandler());
    }

    /**
     * Inner class that shares channelHandlerContext and callback with the outer instance; it turns
     * channel lifecycle events and decoded server replies into state changes on the LiveSession.
     */
    public class ChannelHandler extends SimpleChannelInboundHandler<SyrerixProtocol> {
        private ChannelHandler() {}

        /**
         * 客户端连接会触发
         */
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            SdkLog.warn("服务端指令通道已激活");
            super.channelActive(ctx);
            // Must be stored before reqRegister is called at the end of this method, because
            // reqRegister reads this field and would otherwise return without sending.
            channelHandlerContext = ctx;
            ctx.writeAndFlush(new SyrerixProtocol());
            Channel channel = ctx.channel();
            SocketAddress remoteAddress = channel.remoteAddress();
            SocketAddress localAddress = channel.localAddress();
            // Resets the session's retry counter and records both socket addresses, so later code
            // sees the addresses of the current connection.
            LiveSession connection = (LiveSession) callback;
            connection.connectRetryCount = 0;
            connection.serverRemoteAddress = remoteAddress;
            connection.serverLocalAddress = localAddress;
            // The thread and the repeat handler are created only once per session and are reused
            // across reconnects, because each is created only when it is still null.
            if (connection.repeatThread == null) {
                connection.repeatThread = new HandlerThread("SyrerixRepeatThread");
                connection.repeatThread.start();
            }
            if (connection.repeatHandler == null) {
                connection.repeatHandler = new SyrerixRepeatHandler(connection, connection.repeatThread.getLooper());
            }
            // Registers with the session's devId, password and sn as uid, token and domain; the
            // reply with code 101 is handled by handleRegister.
            connection.serverChannel.reqRegister(connection.devId, connection.password, connection.sn);
        }

        /**
         * 客户端关闭会触发
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            SdkLog.warn("p2p-udp指令通道已关闭");
            super.channelInactive(ctx);
            ctx.close();
            // Clearing the context turns later request calls into no-ops until the next
            // channelActive.
            channelHandlerContext = null;
            ((LiveSession) callback).onChannelClosed("");
        }

        /**
         * 客户端异常会触发
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            SdkLog.error("捕捉到服务端指令通道异常:" + cause.toString());
            // If the channel was active, this close also fires channelInactive, so onChannelClosed
            // can run a second time there with an empty message.
            ctx.close();
            ((LiveSession) callback).onChannelClosed(cause.getLocalizedMessage());
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // The heartbeat comes only from writer-idle events; any other user event is passed on
            // to the next handler.
            if (evt instanceof IdleStateEvent) {
                IdleState state = ((IdleStateEvent) evt).state();
                if (IdleState.WRITER_IDLE == state) {
                    SyrerixProtocol out = SyrerixProtocol.createHello();
                    ctx.writeAndFlush(out);
                } else if (IdleState.READER_IDLE == state) {
                    SdkLog.error("请求p2p服务器超时");
                }
            } else {
                super.userEventTriggered(ctx, evt);
            }

        }

        @Override
        public void channelRead0(ChannelHandlerContext ctx, SyrerixProtocol msg) {
            // Stamps the message with the server's address before it is used.
            InetSocketAddress remoteAddr = (InetSocketAddress) ctx.channel().remoteAddress();
            msg.remoteAddress = remoteAddr;
            LiveSession connection = (LiveSession) callback;
            short cmd = msg.cmd;
            byte[] payload = msg.payload;
            // Only cmd 0 carries JSON; frames with any other cmd are logged and ignored.
            if (cmd != 0) {
                Log.w("jsLog", "tcp unknown cmd type:" + (int) cmd);
                return;
            }

            Map<String, Object> map = new HashMap<>();
            try {
                // Decodes the payload with the platform default charset, then copies every
                // top-level key into a map so the handlers can look fields up by name.
                String json = new String(payload);
                JSONObject object = new JSONObject(json);
                Log.i("jsLog", "json<--" + json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.get(key));
                }
            } catch (JSONException e) {
                Log.w("jsLog", "解析json出错:" + e.getLocalizedMessage());
                return;
            }
            // A reply without "code" is dropped. If code is not an int-sized number, the cast
            // throws, and Netty routes the exception to exceptionCaught, which closes the channel.
            if (!map.containsKey("code")) {
                Log.w("jsLog", "!!!必须携带code字段!!!");
                return;
            }
            Integer code = (Integer) map.get("code");
            assert code != null;
            int codeValue = code;
            // Code 44 is only logged, and any code not listed is logged as unknown.
            switch (codeValue) {
                case 13: // device info response
                    handleDeviceInfo(connection, map);
                    break;
                case 31: // forward id response
                    handleForwardId(connection, map);
                    break;
                case 37: // SD card playback forward id response
                    handlePlaybackId(connection, map);
                    break;
                case 44:
                    Log.w("jsLog", "转发ID已失效");
                    break;
                case 53: // device online / offline
                    handleDeviceStatus(connection, map);
                    break;
                case 101: // register response
                    handleRegister(connection, map);
                    break;
                case 301: // message forwarded from the device
                    handleForwardMessage(connection, map);
                    break;
                default:
                    Log.w("jsLog", "tcp unknown json code:" + codeValue);
                    break;
            }
        }

        /**
         * Handles a non-200 status by mapping it to a listener error: 500 gives 8, 400 keeps the
         * default of 4, and any other value gives 0. For example, status 400 calls onError(4).
         */
        private void handleDeviceInfo(LiveSession connection, Map<String, Object> map) {
            if (!map.containsKey("status")) {
                Log.w("jsLog", "没有status字段");
                return;
            }
            Integer status = (Integer) map.get("status");
            assert status != null;
            int statusValue = status;
            if (200 == statusValue) {
                ISyrerixLiveListener listener = connection.liveListener;
                if (listener != null) {
                    listener.onDeviceAddress(connection.tag);
                }
                // All four address fields are needed; if any is missing, the listener has still
                // been notified through onDeviceAddress, but no addresses are stored and no repeat
                // message is posted.
                if (map.containsKey("devIp") && map.containsKey("devPort") && map.containsKey("devNatIp")
                        && map.containsKey("devNatPort")) {
                    String devIp = (String) map.get("devIp");
                    Integer devPort = (Integer) map.get("devPort");
                    assert devPort != null;
                    String devNatIp = (String) map.get("devNatIp");
                    Integer devNatPort = (Integer) map.get("devNatPort");
                    assert devNatPort != null;
                    connection.devAddress = new InetSocketAddress(devIp, devPort.intValue());
                    connection.devNatAddress = new InetSocketAddress(devNatIp, devNatPort.intValue());
                    // The retry count is reset and the current server address is stored before
                    // message 3 is posted, so the repeat handler starts with fresh values.
                    SyrerixRepeatHandler handler = connection.repeatHandler;
                    if (handler != null) {
                        handler.serverAddress = connection.serverChannel.remoteAddress();
                        handler.retryCount = 0;
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    Log.w("jsLog", "设备ICE信息不足");
                }
            } else {
                Log.w("jsLog", "CODE_S2C_DEV_INFO_RSP" + statusValue);
                int errorCode = 4;
                if (500 == statusValue) {
                    Log.w("jsLog", "<--服务端: 设备连接数已满");
                    errorCode = 8;
                } else if (400 == statusValue) {
                    Log.w("jsLog", "<--服务端: 设备不在线");
                } else {
                    errorCode = 0;
                }
                ISyrerixLiveListener listener = connection.liveListener;
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        }

        /**
         * On status 200, stores the forwardId both on the session and on its live channel, then
         * posts message 4 to the repeat handler with a reset retry count; other statuses are only
         * logged.
         */
        private void handleForwardId(LiveSession connection, Map<String, Object> map) {
            String target = (String) map.get("target");
            if (!map.containsKey("status")) {
                Log.w("jsLog", "没有status字段");
                return;
            }
            Integer status = (Integer) map.get("status");
            assert status != null;
            if (200 == status.intValue()) {
                // Assigns the session field and the local variable in one step, so both hold the
                // same string.
                String forwardId = connection.forwardId = (String) map.get("forwardId");
                connection.liveChannel.setForwardId(forwardId);
                SyrerixRepeatHandler handler = connection.repeatHandler;
                if (handler != null) {
                    handler.serverAddress = connection.serverChannel.remoteAddress();
                    handler.retryCount = 0;
                    handler.sendEmptyMessage(4);
                }
            } else {
                Log.e("jsLog", "服务端：生成转发ID失败 devId:" + target);
            }
        }

        /**
         * On success, stores the forwardId separately as playbackForwardId, leaving forwardId
         * unchanged, and tells the listener the playback channel is registered.
         */
        private void handlePlaybackId(LiveSession connection, Map<String, Object> map) {
            String target = (String) map.get("target");
            if (!map.containsKey("status")) {
                Log.w("jsLog", "没有status字段");
                return;
            }
            Integer status = (Integer) map.get("status");
            assert status != null;
            if (200 == status.intValue()) {
                connection.playbackForwardId = (String) map.get("forwardId");
                ISyrerixLiveListener listener = connection.liveListener;
                if (listener != null) {
                    listener.onDevicePlaybackChannelRegister();
                }
            } else {
                // On failure, closes and drops the live channel before reporting error 10, so a
                // later register reply finds no channel in handleRegister.
                SyrerixLiveChannel liveChannel = connection.liveChannel;
                if (liveChannel != null) {
                    liveChannel.close();
                    connection.liveChannel = null;
                }
                Log.e("jsLog", "服务端：生成SD卡转发ID失败 devId:" + target);
                ISyrerixLiveListener listener = connection.liveListener;
                if (listener != null) {
                    listener.onError(10);
                }
            }
        }

        /**
         * The status is read as an int: 0 means the device went offline, and any other value is
         * treated as online.
         */
        private void handleDeviceStatus(LiveSession connection, Map<String, Object> map) {
            String target = (String) map.get("target");
            if (!map.containsKey("status")) {
                Log.w("jsLog", "没有status字段");
                return;
            }
            Integer status = (Integer) map.get("status");
            assert status != null;
            int statusValue = status;
            // Any pending message 2 is removed for both offline and online replies; this relies on
            // channelActive having already created the repeat handler.
            connection.repeatHandler.removeMessages(2);
            if (statusValue == 0) {
                SyrerixLiveChannel liveChannel = connection.liveChannel;
                if (liveChannel != null) {
                    liveChannel.close();
                    connection.liveChannel = null;
                }
                Log.w("jsLog", "<--服务端：设备已下线 devId:" + target);
                ISyrerixLiveListener listener = connection.liveListener;
                if (listener != null) {
                    listener.onError(4);
                }
            } else {
                Log.i("jsLog", "<--服务端：设备已上线 devId:" + target);
                // Only for streamType 0 are two commands forwarded, 298 followed by a clock
                // update; for any other stream type, the listener is notified with null content.
                if (connection.streamType == 0) {
                    HashMap<String, Object> command = new HashMap<>();
                    command.put("code", 298);
                    connection.serverChannel.sendForwardCommand(target, command);
                    // sync the device clock to local time
                    int offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
                    long nowSeconds = System.currentTimeMillis() / 1000L;
                    // The time sent is local wall-clock seconds: UTC seconds plus the zone offset,
                    // with daylight saving time included at the current instant. For example, an
                    // offset of 28800000 ms gives 28800 seconds, so nowSeconds 1000 is sent as
                    // 29800.
                    HashMap<String, Object> timeCommand = new HashMap<>();
                    timeCommand.put("code", 4);
                    timeCommand.put("unixTimer", nowSeconds + offsetSeconds);
                    connection.serverChannel.sendForwardCommand(target, timeCommand);
                } else {
                    ISyrerixLiveListener listener = connection.liveListener;
                    if (listener != null) {
                        listener.onDeviceMessage(null, target);
                    }
                }
            }
        }

        /**
         * Only status 200 opens the live channel, status 500 reports error 3 to the listener, and
         * other values are logged.
         */
        private void handleRegister(LiveSession connection, Map<String, Object> map) {
            if (!map.containsKey("status")) {
                Log.w("jsLog", "没有status字段");
                return;
            }
            Integer status = (Integer) map.get("status");
            assert status != null;
            int statusValue = status;
            if (200 == statusValue) {
                // A device-offline or playback failure has already closed the live channel.
                if (connection.liveChannel == null) {
                    return;
                }
                // An already-active channel is left as it is; otherwise it is pointed at the
                // signalling server's address before being opened.
                if (connection.liveChannel.isActive()) {
                    Log.w("jsLog", "直播通道已经打开");
                } else {
                    connection.liveChannel.setDestAddress(connection.serverChannel.remoteAddress());
                    connection.liveChannel.open();
                }
            } else if (500 == statusValue) {
                Log.w("jsLog", "p2p-udp服务注册失败");
                ISyrerixLiveListener listener = connection.liveListener;
                if (listener != null) {
                    listener.onError(3);
                }
            } else {
                Log.w("jsLog", "未知的p2p注册状态");
            }
        }

        /**
         * Unwraps a message the server relayed from the device: its "content" object is copied
         * into a map whose own "code" decides what happens next.
         */
        private void handleForwardMessage(LiveSession connection, Map<String, Object> map) {
            String target = (String) map.get("target");
            if (!map.containsKey("content")) {
                Log.w("jsLog", "没有content字段");
                return;
            }
            // The parser stores a nested JSON object as a JSONObject, so a content value of any
            // other type fails this cast.
            JSONObject content = (JSONObject) map.get("content");
            assert content != null;
            HashMap<String, Object> contentMap = new HashMap<>();
            try {
                Iterator<String> keys = content.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    contentMap.put(key, content.get(key));
                }
            } catch (JSONException e) {
                Log.w("jsLog", "解析content json出错:" + e.getLocalizedMessage());
                return;
            }
            if (!contentMap.containsKey("code")) {
                Log.w("jsLog", "!!!必须携带code字段!!!");
                return;
            }
            Integer contentCode = (Integer) contentMap.get("code");
            assert contentCode != null;
            int contentCodeValue = contentCode;
            ISyrerixLiveListener listener = connection.liveListener;
            // Codes 4 and 201 to 300 go straight to the listener with the copied content; for
            // example, 250 is delivered, while 200 and 301 fall through to the switch.
            if (4 == contentCodeValue || (200 < contentCodeValue && contentCodeValue < 301)) {
                if (listener != null) {
                    listener.onDeviceMessage(contentMap, target);
                }
                return;
            }
            switch (contentCodeValue) {
                case 0:
                    // The stop case removes the read timeout on the live channel that cases 1 to 3
                    // add.
                    connection.liveChannel.removeReadTimeout();
                    if (listener != null) {
                        listener.onLiveStreamStop(target);
                    }
                    break;
                // Cases 1 and 2 run the same steps: they reset both frame counters, add the read
                // timeout, start the video worker and report that the stream has started.
                case 1:
                    Log.d("jsLog", "open audio not video");
                    connection.videoFrameCount = 0;
                    connection.audioFrameCount = 0;
                    connection.liveChannel.addReadTimeout();
                    connection.streamWorker.startVideo();
                    if (listener != null) {
                        listener.onLiveStreamStart(target);
                    }
                    break;
                case 2:
                    Log.d("jsLog", "open video not audio");
                    connection.videoFrameCount = 0;
                    connection.audioFrameCount = 0;
                    connection.liveChannel.addReadTimeout();
                    connection.streamWorker.startVideo();
                    if (listener != null) {
                        listener.onLiveStreamStart(target);
                    }
                    break;
                // Case 3 resets the counters and adds the read timeout in the same way as cases 1
                // and 2, but starts playback through the worker's playTask instead of startVideo.
                case 3:
                    connection.videoFrameCount = 0;
                    connection.audioFrameCount = 0;
                    connection.liveChannel.addReadTimeout();
                    SyrerixStreamWorker worker = connection.streamWorker;
                    // Locking on the worker makes checking and setting playFuture one step, so
                    // playTask is scheduled at most once, with no delay on the live channel's
                    // event loop, until something clears playFuture.
                    synchronized (worker) {
                        if (worker.playFuture == null) {
                            worker.playFuture = worker.connection.liveChannel.getEventLoopGroup()
                                    .schedule(worker.playTask, 0L, TimeUnit.MILLISECONDS);
                        }
                    }
                    if (listener != null) {
                        listener.onLiveStreamStart(target);
                    }
                    break;
                default:
                    Log.w("jsLog", "未知的服务端转发指令:" + contentCodeValue);
                    break;
            }
        }
    }
}
