/*
 * Manages the TCP connection to the SD-card playback service with Netty. The pipeline splits the
 * byte stream into length-prefixed frames, decodes each frame into a SyrerixProtocol, encodes
 * outgoing messages the same way, sends a hello frame after write idleness, and posts every
 * inbound message to the owning LiveSession's SD-card handler thread. Requests are JSON text
 * frames whose integer code selects the operation: 110 register, 400 date list, 402 file list, 404
 * file info, 406 stream start, 408 stream stop and 412 delete. The callback is cast to LiveSession
 * wherever it is used. Once a connection becomes active, registration with the session's forward
 * id is sent without being asked.
 */
package com.syrerix.rtc.net;

import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import app.device.command.SdkLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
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
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SyrerixSdcardChannel extends ChannelInitializer<SocketChannel>
{

    private static final String TAG = "Syrerix";
    private static final String P2P_UDP_SD_PROTOCOL = "P2pUdpSdProtocol";
    private static final String P2P_UDP_SD_HEART_BEAT = "P2pUdpSdHeartBeat";

    private static final int TCP_MAX_CONNECT = 5;
    /**
     * Milliseconds without a write before the idle handler fires WRITER_IDLE and a hello frame
     * goes out.
     */
    private static final int SDCARD_WRITE_TIMEOUT = 10000;
    private static final boolean FLAG_LIVE = false;
    /**
     * A connect attempt fails after three seconds without a connection, and the failure is then
     * reported to the reconnect listener.
     */
    private static final int TCP_NET_CONNECT_TIMEOUT = 3000;

    int connectCount;
    final SyrerixEventSink callback;
    /**
     * Context of the current connection, set in channelActive and cleared on inactive or close.
     * While it is null, sends return without writing anything.
     */
    private ChannelHandlerContext channelHandlerContext;
    /**
     * Each instance owns its own event loop group, and close shuts it down, ending all I/O of this
     * instance.
     */
    private final EventLoopGroup eventLoopGroup = new NioEventLoopGroup();
    private final Bootstrap bootstrap;

    @Override
    public void initChannel(SocketChannel socketChannel)
    {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // The 4-byte length field counts only the payload, so the adjustment of 16 adds back the
        // header bytes that follow it, and a frame is 20 + payload bytes (payload 100 gives a
        // 120-byte frame). No bytes are stripped, so the next decoder reads the header again.
        // Frames over 8092 bytes (payload over 8072) fail at once with TooLongFrameException,
        // which reaches exceptionCaught.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, 8092, 0, 4, 16, 0, true));
        // Frame layout (little endian): payload length, cmd, msg flag, deal flag, 8-byte forward id, package id, payload
        pipeline.addLast(new ByteToMessageDecoder()
        {
            @Override
            public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)
            {
                // Each call receives one whole frame from the decoder above, so the header reads
                // fit and payloadLen equals the bytes left after the header.
                SyrerixProtocol netP2pMsg = new SyrerixProtocol();
                try
                {
                    netP2pMsg.payloadLen = in.readIntLE();
                    netP2pMsg.cmd = in.readShortLE();
                    netP2pMsg.msgFlag = in.readByte();
                    netP2pMsg.dealFlag = in.readByte();
                    byte[] forwardId = new byte[8];
                    in.readBytes(forwardId);
                    netP2pMsg.forwardId = forwardId;
                    netP2pMsg.pkgId = in.readIntLE();
                    byte[] payload = new byte[netP2pMsg.payloadLen];
                    in.readBytes(payload);
                    netP2pMsg.payload = payload;
                    out.add(netP2pMsg);
                }
                catch (IndexOutOfBoundsException e)
                {
                    // Clearing the buffer discards the rest of the frame, so no partial message is
                    // emitted and the same bytes are not decoded again.
                    SdkLog.error("tcp protocol decoder: " + e.getMessage());
                    in.clear();
                }
            }
        });
        // The encoder writes the same 20-byte header followed by the payload. payloadLen is
        // written as stored, so it must equal payload.length and forwardId must be 8 bytes, or the
        // far side's frame decoder will split the stream at the wrong place.
        pipeline.addLast(new MessageToByteEncoder<SyrerixProtocol>()
        {
            @Override
            public void encode(ChannelHandlerContext ctx, SyrerixProtocol syrerixProtocol, ByteBuf byteBuf)
            {
                byteBuf.writeIntLE(syrerixProtocol.payloadLen);
                byteBuf.writeShortLE(syrerixProtocol.cmd);
                byteBuf.writeByte(syrerixProtocol.msgFlag);
                byteBuf.writeByte(syrerixProtocol.dealFlag);
                byteBuf.writeBytes(syrerixProtocol.forwardId);
                byteBuf.writeIntLE(syrerixProtocol.pkgId);
                byteBuf.writeBytes(syrerixProtocol.payload);
            }
        });
        // Only the writer timeout is set; the reader and all-idle timeouts are 0, which disables
        // them.
        pipeline.addLast(P2P_UDP_SD_HEART_BEAT, new IdleStateHandler(0, SDCARD_WRITE_TIMEOUT, 0, TimeUnit.MILLISECONDS));
        // Runs after the decoders, so it only ever sees whole SyrerixProtocol messages.
        pipeline.addLast(P2P_UDP_SD_PROTOCOL, new ChannelHandler());
    }

    /**
     * Configures the bootstrap once, with this instance as its own channel initializer, so
     * initChannel runs for each new connection; nothing connects until connect is called.
     */
    public SyrerixSdcardChannel(SyrerixEventSink callback)
    {
        this.callback = callback;
        this.bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, Boolean.TRUE)
                .option(ChannelOption.TCP_NODELAY, Boolean.TRUE)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, TCP_NET_CONNECT_TIMEOUT)
                .handler(this);
    }

    /**
     * Last handler in the pipeline: it tracks the live context, reports channel state to the
     * session and forwards decoded messages to the session's SD-card handler thread.
     */
    public class ChannelHandler extends SimpleChannelInboundHandler<SyrerixProtocol>
    {
        private ChannelHandler()
        {
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception
        {
            SdkLog.warn("sdcard channel active");
            super.channelActive(ctx);
            // The context is stored before registering because reqRegister sends through
            // sendProtoBeanWithTimeout, which reads this field and drops the request while it is
            // null.
            channelHandlerContext = ctx;
            // Make sure the session's sdcard worker thread and handler exist, then register
            LiveSession session = (LiveSession) callback;
            if (session.sdcardThread == null)
            {
                session.sdcardThread = new HandlerThread("SdcardThread");
                session.sdcardThread.start();
            }
            if (session.sdcardHandler == null)
            {
                // The thread is started first because the handler is built on that thread's
                // looper.
                session.sdcardHandler = new SdcardMessageHandler(session, session.sdcardThread.getLooper());
            }
            // The register request goes through the session's sdcardChannel field with code 110
            // and the session's forward id.
            session.sdcardChannel.reqRegister(session.forwardId);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception
        {
            SdkLog.warn("sdcard channel inactive");
            super.channelInactive(ctx);
            // Clearing the context makes later sends return early. The session is then told state
            // 0, whereas exceptionCaught reports state 1.
            ctx.close();
            channelHandlerContext = null;
            if (callback != null)
            {
                ((LiveSession) callback).notifyChannelState(0);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
        {
            SdkLog.error("捕捉到回看通道异常:" + cause.getLocalizedMessage());
            // Closing here leads to channelInactive as well, so the session also receives state 0
            // for this connection.
            ctx.close();
            if (callback != null)
            {
                ((LiveSession) callback).notifyChannelState(1);
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception
        {
            // Only idle events are handled here; any other user event is passed on down the
            // pipeline.
            if (evt instanceof IdleStateEvent)
            {
                IdleState state = ((IdleStateEvent) evt).state();
                if (IdleState.WRITER_IDLE == state)
                {
                    ctx.writeAndFlush(SyrerixProtocol.createHello());
                }
                else if (state == IdleState.READER_IDLE)
                {
                    // Netty routes an exception thrown from userEventTriggered to this handler's
                    // exceptionCaught, which closes the channel and reports state 1.
                    throw new Exception("reader_idle exception");
                }
            }
            else
            {
                super.userEventTriggered(ctx, evt);
            }
        }

        @Override
        public void channelRead0(ChannelHandlerContext ctx, SyrerixProtocol msg)
        {
            // The sender address is attached to the message so the session handler can read it off
            // the Netty thread.
            msg.remoteAddress = (InetSocketAddress) ctx.channel().remoteAddress();
            if (callback != null)
            {
                // Messages that arrive while the session has no sdcardHandler are dropped;
                // otherwise each one is posted with what = 0 and the message as obj.
                LiveSession session = (LiveSession) callback;
                if (session.sdcardHandler != null)
                {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = msg;
                    session.sdcardHandler.sendMessage(message);
                }
            }
        }
    }

    public void connect(String hostname, int port)
    {
        // The call is asynchronous and returns at once; a new SdcardReconnectListener receives the
        // outcome of this attempt.
        bootstrap.connect(hostname, port).addListener(new SdcardReconnectListener(this, hostname, port));
    }

    public void close()
    {
        // The field is cleared before the group is shut down, so isActive turns false and sends
        // return early straight away.
        if (channelHandlerContext != null)
        {
            channelHandlerContext.close();
            channelHandlerContext = null;
        }
        eventLoopGroup.shutdownGracefully();
    }

    public boolean isActive()
    {
        return channelHandlerContext != null && channelHandlerContext.channel().isActive();
    }

    public void sendProtoJsonString(String json)
    {
        // Reading the field once into a local means a concurrent clear between the check and the
        // write cannot cause a NullPointerException.
        ChannelHandlerContext ctx = channelHandlerContext;
        if (ctx == null)
        {
            SdkLog.warn("send fail cause channel null");
            return;
        }
        SyrerixProtocol syrerixProtocol = SyrerixProtocol.createText(json, null);
        ctx.writeAndFlush(syrerixProtocol);
        SdkLog.info("p2p-udp-->" + json);
    }

    /**
     * Serialises params as one JSON text frame after two checks: there must be a live context, and
     * code must be present. A missing code only logs, while a code that is not an Integer fails
     * the cast with ClassCastException.
     */
    private void sendProtoBeanWithTimeout(Map<String, Object> params)
    {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (ctx == null)
        {
            SdkLog.warn("send fail cause channel null");
            return;
        }

        Integer code = (Integer) params.get("code");
        if (code == null)
        {
            Log.w(TAG, "回放的code为null");
            return;
        }
        // JSONObject turns the map into text such as {"code":110,"forwardId":"..."}, and the key
        // order is not guaranteed.
        JSONObject requestBody = new JSONObject(params);
        String json = requestBody.toString();
        SyrerixProtocol syrerixProtocol = SyrerixProtocol.createText(json, null);
        ctx.writeAndFlush(syrerixProtocol);
        SdkLog.info("p2p-udp-->" + json);
    }

    public void reqRegister(String forwardId)
    {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // The register request carries only code 110 and the forward id.
        StringPairParams.put(110, stringObjectHashMap, "code", "forwardId", forwardId);
        sendProtoBeanWithTimeout(stringObjectHashMap);
    }

    /**
     * Answers with a ping frame; unlike the JSON requests, it returns silently when there is no
     * connection.
     */
    public void rspPong()
    {
        if (channelHandlerContext == null)
        {
            return;
        }
        SyrerixProtocol syrerixProtocol = SyrerixProtocol.createPing();
        channelHandlerContext.writeAndFlush(syrerixProtocol);
    }

    public void reqSdcardDateList(String forwardId)
    {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // The date list request carries only code 400 and the forward id.
        StringPairParams.put(400, stringObjectHashMap, "code", "forwardId", forwardId);
        sendProtoBeanWithTimeout(stringObjectHashMap);
    }

    public void reqFileNameList(String forwardId, int day)
    {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // The integer day is sent under "date" next to code 402 and the forward id.
        StringPairParams.put(402, stringObjectHashMap, "code", "forwardId", forwardId);
        stringObjectHashMap.put("date", day);
        sendProtoBeanWithTimeout(stringObjectHashMap);
    }

    /**
     * videoFileName is sent under devId, chl under date, handleAlbum under hours and
     * audioFrameRate under minute, with code 406. udpPlayback and udpPlayBackSeq are included only
     * when they are non-null.
     */
    public void reqAviFileStreamStart(String forwardId, String videoFileName, int chl, int handleAlbum, int audioFrameRate, Integer udpPlayback, Integer udpPlayBackSeq)
    {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        StringPairParams.put(406, stringObjectHashMap, "code", "forwardId", forwardId);
        stringObjectHashMap.put("devId", videoFileName);
        stringObjectHashMap.put("date", chl);
        IntPairParams.put(handleAlbum, stringObjectHashMap, "hours", audioFrameRate, "minute");
        if (udpPlayback != null)
        {
            stringObjectHashMap.put("udpPlayback", udpPlayback);
        }
        if (udpPlayBackSeq != null)
        {
            stringObjectHashMap.put("udpPlayBackSeq", udpPlayBackSeq);
        }
        sendProtoBeanWithTimeout(stringObjectHashMap);
    }

    /**
     * Uses the same keys as the stream start request but with code 404 and without the optional
     * UDP fields.
     */
    public void reqAviFileInfo(String forwardId, String videoFileName, int chl, int handleAlbum, int audioFrameRate)
    {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        StringPairParams.put(404, stringObjectHashMap, "code", "forwardId", forwardId);
        stringObjectHashMap.put("devId", videoFileName);
        stringObjectHashMap.put("date", chl);
        IntPairParams.put(handleAlbum, stringObjectHashMap, "hours", audioFrameRate, "minute");
        sendProtoBeanWithTimeout(stringObjectHashMap);
    }

    /**
     * The stop request carries code 408 and videoFileName under devId, with no date or time
     * fields.
     */
    public void reqAviFileStreamStop(String forwardId, String videoFileName)
    {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        StringPairParams.put(408, stringObjectHashMap, "code", "forwardId", forwardId);
        stringObjectHashMap.put("devId", videoFileName);
        sendProtoBeanWithTimeout(stringObjectHashMap);
    }

    /**
     * Uses the same keys as the file info request with code 412.
     */
    public void reqDeleteMediaFile(String forwardId, String videoFileName, int chl, int handleAlbum, int audioFrameRate)
    {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        StringPairParams.put(412, stringObjectHashMap, "code", "forwardId", forwardId);
        stringObjectHashMap.put("devId", videoFileName);
        stringObjectHashMap.put("date", chl);
        IntPairParams.put(handleAlbum, stringObjectHashMap, "hours", audioFrameRate, "minute");
        sendProtoBeanWithTimeout(stringObjectHashMap);
    }
}
