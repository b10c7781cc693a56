/*
 * Runs the TCP control link to a device over Netty. The constructor builds a bootstrap that uses
 * this object as channel initializer, so initChannel sets up each connection's pipeline, and
 * connect() dials and passes the result to ApReconnectListener. Request methods write JSON maps
 * keyed by a numeric code as text packets through the current channel, dropping them while no
 * channel is set. The inner handler treats the callback as a DeviceSession: on activation it
 * resets the session's queues, starts its helper tasks and sends command 115, it queues each
 * inbound packet, and on close or error it shuts the session executor down.
 */
package com.syrerix.rtc.net;

import com.syrerix.rtc.ISyrerixLiveListener;

import app.device.command.SdkLog;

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
import io.netty.channel.WriteBufferWaterMark;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SyrerixApChannel extends ChannelInitializer<SocketChannel> {
    private static final String TAG = "Syrerix";
    private static final boolean FLAG_LIVE = false;
    /**
     * 心跳间隔（ms）
     */
    private static final int DEVICE_WRITE_TIMEOUT = 6000;
    private static final String P2P_UDP_AP_HEART_BEAT = "P2pUdpApHeartBeat";
    private static final String P2P_UDP_AP_PROTOCOL = "P2pUdpApProtocol";

    /**
     * Owned by this instance and shut down by disconnect(); the pipeline handlers of each
     * connection run on it.
     */
    final EventLoopGroup eventLoopGroup;
    /**
     * 控制通道
     */
    Channel channel;

    int connectCount;
    private static final int TCP_NET_CONNECT_TIMEOUT = 6000;
    private static final int TCP_MAX_CONNECT = 5;
    private final Bootstrap bootstrap;
    //发送指令包ID
    private int pkgId;
    /**
     * The inner handler casts this to DeviceSession, so any other ProtocolMarker implementation
     * fails with ClassCastException when the channel activates.
     */
    private final ProtocolMarker callback;

    public SyrerixApChannel(ProtocolMarker callback) {
        this.callback = callback;
        eventLoopGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        // Connects time out after 6000 ms; the channel reports itself unwritable once more than
        // 256 KB of writes are pending and writable again below 64 KB, and handler(this) makes
        // initChannel run for each new connection.
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .  option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, TCP_NET_CONNECT_TIMEOUT)
                .option(ChannelOption.SO_RCVBUF, 1024 * 1024)
                .option(ChannelOption.WRITE_BUFFER_WATER_MARK,
                        new WriteBufferWaterMark(64 * 1024, 256 * 1024))
                .handler(this);
    }

    /**
     * Reads the channel once into a local, so a disconnect that nulls the field between the check
     * and the write cannot cause a NullPointerException; with no channel the message is only
     * logged as failed.
     */
    private void sendProtoBeanWithTimeout(JSONObject obj) {
        Channel localChannel = channel;
        if (localChannel == null) {
            SdkLog.warn("send fail cause channel null");
            return;
        }
        String json = obj.toString();
        SyrerixProtocol protoBean = SyrerixProtocol.createText(json, null);
        localChannel.writeAndFlush(protoBean);
        Locale.getDefault();
        // 不记录sk和token
        SdkLog.info(("p2p-udp Ap-->" + (obj.has("sk") || obj.has("token") ? "code=" + obj.opt("code") : json)));
    }

    /**
     * Returns at once; the connect result, including failure after the 6000 ms timeout, reaches
     * ApReconnectListener along with the host and port.
     */
    public void connect(String host, int port) {
        ChannelFuture future = bootstrap.connect(host, port);
        future.addListener(new ApReconnectListener(this, host, port));
    }

    public void disconnect() {
        Channel localChannel = channel;
        // With no channel, only the event loop group is shut down.
        if (localChannel == null) {
            eventLoopGroup.shutdownGracefully(500, 1000, TimeUnit.MILLISECONDS);
            return;
        }
        // Waits at most 500 ms for the close; the finally block clears the field even if that wait
        // is interrupted, so later sends are dropped.
        try {
            localChannel.close().await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            channel = null;
        }
        // Shutdown waits for a 500 ms quiet period and stops waiting after at most 1000 ms even if
        // tasks keep arriving.
        try {
            if (eventLoopGroup != null) {
                eventLoopGroup.shutdownGracefully(500, 1000, TimeUnit.MILLISECONDS);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns false after the peer closes even though the field still holds the closed channel,
     * because Channel.isActive() then reports false.
     */
    public boolean isActive() {
        return channel != null && channel.isActive();
    }

    /**
     * 认证
     */
    public void reqAuthorize(String sk) {
        // Code 500 carrying the sk; the send log shows only the code because the object has an sk
        // key.
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("code", 500);
        objMap.put("sk", sk);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    /**
     * 获取文件信息
     * code 404
     */
    public void reqAviFileInfo(int date, int hour, int minute, String fileName) {
        // Hands 404, the file name, date and hour to the pair helpers together with the code,
        // target, date and hours key names, then adds the minute directly; reqAviFileStreamStart
        // and reqDeleteMediaFile follow the same pattern with 406 and 412.
        Map<String, Object> objMap = new HashMap<>();
        StringPairParams.put(404, objMap, "code", "target", fileName);
        IntPairParams.put(date, objMap, "date", hour, "hours");
        objMap.put("minute", minute);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    public void reqAviFileStreamStart(int date, int hour, int minute, String fileName) {
        Map<String, Object> objMap = new HashMap<>();
        StringPairParams.put(406, objMap, "code", "target", fileName);
        IntPairParams.put(date, objMap, "date", hour, "hours");
        objMap.put("minute", minute);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    public void reqAviFileStreamStop(String fileName) {
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("code", 408);
        objMap.put("target", fileName);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    public void reqConnect(String uid, String token) {
        // Offset of the default time zone at this instant in seconds, daylight saving included;
        // adding it to the epoch seconds gives local wall-clock seconds, so in UTC+8 an epoch
        // value of 1000000 is sent as 1028800.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        long pkgTime = System.currentTimeMillis() / 1000 + offset;
        Map<String, Object> objMap = new HashMap<>();
        StringPairParams.put(501, objMap, "code", "target", uid);
        // Because the object has a token key, the send log shows only the code.
        objMap.put("token", token);
        objMap.put("unixTimer", pkgTime);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    /**
     * 删除记录文件
     * code 412
     */
    public void reqDeleteMediaFile(String fileItemName, int date, int hour, int minute) {
        Map<String, Object> objMap = new HashMap<>();
        StringPairParams.put(412, objMap, "code", "target", fileItemName);
        IntPairParams.put(date, objMap, "date", hour, "hours");
        objMap.put("minute", minute);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    public void reqFileNameList(String targetName, int pageId) {
        Map<String, Object> objMap = new HashMap<>();
        StringPairParams.put(402, objMap, "code", "target", targetName);
        // The page number goes under the date key.
        objMap.put("date", pageId);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    /**
     * 直播开始
     */
    public void reqLiveMotion() {
        // Sends a bare packet with command 115 rather than JSON; channelActive calls it right
        // after storing the channel, since with a null field it returns without sending or
        // logging.
        Channel localChannel = channel;
        if (localChannel == null) {
            return;
        }
        SyrerixProtocol protoBean = new SyrerixProtocol();
        protoBean.cmd = 115;
        localChannel.writeAndFlush(protoBean);
        SdkLog.info("p2p-udp AP-->115");
    }

    /**
     * 获取相册信息
     * code 414
     */
    public void reqSdcardAlbumInfo(String uid) {
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("code", 414);
        objMap.put("target", uid);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    /**
     * 获取图片
     * code 416
     */
    public void reqSdcardAlbumPictures(String uid, int startId) {
        Map<String, Object> objMap = new HashMap<>();
        StringPairParams.put(416, objMap, "code", "target", uid);
        objMap.put("albumPageId", startId);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    public void reqSdcardDateList(String uid) {
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("code", 400);
        objMap.put("target", uid);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    /**
     * 删除图片
     * code 422
     */
    public void reqSdcardDelPagePictures(String uid, int albumId) {
        Map<String, Object> objMap = new HashMap<>();
        StringPairParams.put(422, objMap, "code", "target", uid);
        objMap.put("albumPageId", albumId);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    /**
     * 删除图片
     * code 420
     */
    public void reqSdcardDelSinglePicture(String uid, int albumId, int jpegId) {
        Map<String, Object> objMap = new HashMap<>();
        StringPairParams.put(420, objMap, "code", "target", uid);
        objMap.put("albumPageId", albumId);
        objMap.put("albumJpegId", jpegId);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    /**
     * 停止显示图片
     * code 418
     */
    public void reqSdcardStopAlbumShow(String uid) {
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("code", 418);
        objMap.put("target", uid);
        JSONObject obj = new JSONObject(objMap);
        sendProtoBeanWithTimeout(obj);
    }

    /**
     * 回复pong包
     */
    public void rspPong() {
        Channel localChannel = channel;
        if (localChannel == null) {
            return;
        }
        // The reply is built by createPing and is not logged.
        SyrerixProtocol protoBean = SyrerixProtocol.createPing();
        localChannel.writeAndFlush(protoBean);
    }

    public void sendApCommand(JSONObject obj) {
        // Wraps the caller's object under content with code 502, so the device receives it nested
        // inside that envelope.
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("code", 502);
        objMap.put("content", obj);
        sendProtoBeanWithTimeout(new JSONObject(objMap));
    }

    public void sendProtoJsonString(String json) {
        Channel localChannel = channel;
        if (localChannel == null) {
            return;
        }
        // Sends the string as given, with no code envelope, and logs it in full.
        SyrerixProtocol packetCodec = SyrerixProtocol.createText(json, null);
        localChannel.writeAndFlush(packetCodec);
        Locale.getDefault();
        SdkLog.info(("ApSend-->" + json));
    }

    /**
     * 发送二进制数据
     */
    public void sendRecordData(byte[] bytes, short cmd) {
        Channel localChannel = channel;
        if (localChannel == null) {
            return;
        }
        // Uses the current pkgId, which channelActive sets to 0, and the caller's command number.
        SyrerixProtocol protoBean = SyrerixProtocol.createRaw(bytes, "", pkgId, cmd);
        localChannel.writeAndFlush(protoBean);
    }

    @Override
    public void initChannel(SocketChannel socketChannel) {
        // Inbound bytes pass the frame decoder, the packet decoder, the idle handler and
        // ChannelHandler in that order; writes from ChannelHandler travel back through the idle
        // handler and then the encoder.
        ChannelPipeline pipeline = socketChannel.pipeline();
        // The length field is the first 4 bytes, little endian; adding 16 plus the 4 field bytes
        // gives the whole frame, so payloadLen 100 yields a 120-byte frame. Frames above 8092
        // bytes, that is payloads above 8072, fail at once, and the header is kept for the next
        // decoder.
        LengthFieldBasedFrameDecoder lengthFieldBasedFrameDecoder = new LengthFieldBasedFrameDecoder
                (ByteOrder.LITTLE_ENDIAN, 8092, 0, 4, 16, 0, true);//长度字节3-0
        pipeline.addLast(lengthFieldBasedFrameDecoder);
        pipeline.addLast(new ByteToMessageDecoder() {
            @Override
            public void decode(ChannelHandlerContext ctx, ByteBuf byteBuf, List<Object> out) {
                SyrerixProtocol protoBean = new SyrerixProtocol();
                try {
                    protoBean.payloadLen = byteBuf.readIntLE();
                    protoBean.cmd = byteBuf.readShortLE();
                    protoBean.msgFlag = byteBuf.readByte();
                    protoBean.dealFlag = byteBuf.readByte();
                    byte[] forwardId = new byte[8];
                    byteBuf.readBytes(forwardId);
                    protoBean.forwardId = forwardId;
                    protoBean.pkgId = byteBuf.readIntLE();
                    byte[] payload = new byte[protoBean.payloadLen];
                    byteBuf.readBytes(payload);
                    protoBean.payload = payload;
                    out.add(protoBean);
                } catch (IndexOutOfBoundsException e) {
                    SdkLog.error(("tcp protocol decoder: " + e.getMessage()));
                    byteBuf.clear();
                }
            }
        });
        pipeline.addLast(new MessageToByteEncoder<SyrerixProtocol>() {
            @Override
            public void encode(ChannelHandlerContext ctx, SyrerixProtocol protoBean,
                                  ByteBuf byteBuf) {
                // payloadLen must equal payload.length and forwardId must hold 8 bytes, or the
                // peer's length-based framing loses the frame boundary.
                byteBuf.writeIntLE(protoBean.payloadLen);
                byteBuf.writeShortLE(protoBean.cmd);
                byteBuf.writeByte(protoBean.msgFlag);
                byteBuf.writeByte(protoBean.dealFlag);
                byteBuf.writeBytes(protoBean.forwardId);
                byteBuf.writeIntLE(protoBean.pkgId);
                byteBuf.writeBytes(protoBean.payload);
            }
        });
        //心跳
        pipeline.addLast(P2P_UDP_AP_HEART_BEAT, new IdleStateHandler(0, DEVICE_WRITE_TIMEOUT, 0, TimeUnit.MILLISECONDS));
        pipeline.addLast(P2P_UDP_AP_PROTOCOL, new ChannelHandler());
    }

    /**
     * Non-static, so it writes the outer pkgId and channel fields; initChannel creates one per
     * connection.
     */
    public class ChannelHandler extends SimpleChannelInboundHandler<SyrerixProtocol> {
        private ChannelHandler() {
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            SdkLog.warn("p2p-udp AP通道已激活");
            super.channelActive(ctx);
            // Packet ids restart at 0 for each connection.
            pkgId = 0;
            //开启新的session
            DeviceSession deviceSession = (DeviceSession) callback;
            deviceSession.channelNo = 4;
            // Queues are cleared before the helpers are submitted, so helpers started for this
            // connection begin with no packets left from an earlier one.
            deviceSession.packetListeners.clear();
            deviceSession.pendingPackets.clear();
            deviceSession.sdCardPackets.clear();
            deviceSession.executor.submit(deviceSession.liveStreamHelper);
            deviceSession.executor.submit(deviceSession.playbackHelper);
            deviceSession.executor.submit(deviceSession.sdCardHelper);
            // The connect listener may run after this on a fast link: the channel is kept here too.
            channel = ctx.channel();
            // reqLiveMotion reads the channel field, so it must follow the assignment above or
            // command 115 is silently skipped.
            deviceSession.apChannel.reqLiveMotion();
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            SdkLog.warn("p2p-udp AP通道已关闭");
            // The channel field is left set here; isActive() turns false through the channel
            // itself.
            super.channelInactive(ctx);
            ctx.close();
            ((DeviceSession)callback).executor.shutdown();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            String causeType = cause.getClass().getSimpleName();
            String causeMsg = cause.getMessage();
            // IOExceptions are sorted by message text only for logging; every exception then
            // closes the channel, shuts the session executor down and reports error 9 to the live
            // listener when one is set.
            if (cause instanceof IOException) {
                if (causeMsg != null && causeMsg.contains("Connection reset")) {
                    SdkLog.error("AP设备强制断开连接");
                } else if (causeMsg != null && causeMsg.contains("timeout")) {
                    SdkLog.warn("AP连接超时");
                } else {
                    SdkLog.error(("AP网络异常 [" + causeType + "]: " + causeMsg));
                }
            } else {
                SdkLog.error(("AP通道异常 [" + causeType + "]: " + causeMsg));
            }
            ctx.close();
            ((DeviceSession)callback).executor.shutdown();
            ISyrerixLiveListener listener = ((DeviceSession)callback).liveListener;
            if (listener != null) listener.onError(9);

        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof IdleStateEvent) {
                IdleState event = ((IdleStateEvent) msg).state();
                // Writer idle fires after 6000 ms without a write; the hello packet counts as a
                // write, so it repeats every 6000 ms while nothing else is sent. The reader idle
                // time is 0, which disables reader-idle events on this pipeline.
                if (IdleState.WRITER_IDLE == event) {
                    ctx.channel().writeAndFlush(SyrerixProtocol.createHello());
                } else if (event == IdleState.READER_IDLE) {
                    SdkLog.warn("请求AP设备超时");
                }
            } else {
                super.userEventTriggered(ctx, msg);
            }
        }

        @Override
        public void channelRead0(ChannelHandlerContext ctx, SyrerixProtocol protoBean) {
            //记录包地址
            protoBean.remoteAddress = (InetSocketAddress) ctx.channel().remoteAddress();
            //业务处理
            DeviceSession deviceSession = (DeviceSession)callback;
                // Adds each packet's full size to mode, payload plus the 20-byte header, so a
                // 100-byte payload adds 120, then queues the packet for the session's helpers.
                deviceSession.mode += 20 + protoBean.payloadLen;
                deviceSession.packetListeners.add(protoBean);
        }
    }
}
