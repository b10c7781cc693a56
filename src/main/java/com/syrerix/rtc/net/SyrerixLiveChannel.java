/*
 * Runs a Netty UDP client that exchanges datagrams with a platform and hands decoded packets to a
 * LiveSession. The constructor builds the bootstrap, open() binds a local port, and initChannel
 * installs the inner ChannelHandler, whose channelActive stores the context that every send method
 * reads and starts the session's tasks. Inbound datagrams are decoded in channelRead0. Packets
 * with cmd 1, 4 or 7 may be held and reordered in the session's AckTracker under its lock until a
 * whole frame can be released; all other packets go straight to the session's delivered list.
 * Close, error and read-timeout paths each shut down the session executor and reset the tracker.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 直播全平台UDP通道模块
 */

public class SyrerixLiveChannel extends ChannelInitializer<NioDatagramChannel> {
    private static final String TAG = "Syrerix";

    /**
     * Period in milliseconds of the scheduled ping task; it is used both as its initial delay and
     * as the delay between runs.
     */
    private static final long LIVE_WRITE_TIMEOUT = 2000;
    /**
     * Milliseconds without an inbound read before the IdleStateHandler added by addReadTimeout
     * raises READER_IDLE.
     */
    private static final long LIVE_READ_TIMEOUT = 12000;
    private static final boolean FLAG_LIVE = false;
    /**
     * Pipeline name of the inbound handler; addReadTimeout uses it as the anchor for inserting the
     * idle handler in front of it.
     */
    private static final String HANDLER_LIVE_CHANNEL = "HandlerLiveChannel";
    private static final String HANDLER_LIVE_READ_TIMEOUT = "HandlerLiveReadTimeout";
    private final LiveCallback callback;
    private EventLoopGroup eventLoopGroup;
    private Bootstrap udpClient;
    /**
     * Set in channelActive and cleared only by close(); each send method copies it to a local and
     * returns without sending while it is null.
     */
    private ChannelHandlerContext channelHandlerContext;
    private int pingCount;
    private InetSocketAddress destAddress;
    private String forwardId;

    /**
     * The callback must be a LiveSession: every handler event casts it, so any other LiveCallback
     * fails there with a ClassCastException. Socket buffers are 8 * 1024 * 1024 = 8,388,608 bytes
     * each way, and handler(this) makes initChannel run for the bound channel.
     */
    public SyrerixLiveChannel(LiveCallback callback) {
        this.callback = callback;
        eventLoopGroup = new NioEventLoopGroup();
        udpClient = new Bootstrap()
                .group(eventLoopGroup)
                .channel(NioDatagramChannel.class)
                .option(ChannelOption.SO_BROADCAST, true)
                .option(ChannelOption.SO_RCVBUF, 8 * 1024 * 1024)
                .option(ChannelOption.SO_SNDBUF, 8 * 1024 * 1024)
                .handler(this);
    }

    // 向平台发送操作指令
    final void sendLive() {
        // Uses a local copy so that a concurrent close() nulling the field cannot cause a null
        // dereference between the check and the write.
        ChannelHandlerContext ctx = channelHandlerContext;
        if (ctx == null) return;

        // Builds a JSON text message with code 54 and the current time in milliseconds as a
        // string, addressed with the current forwardId to destAddress.
        Map<String, Object> map = new HashMap<>();
        map.put("code", 54);
        map.put("timerStamp", Long.toString(System.currentTimeMillis()));
        ByteBuf textCache = SyrerixProtocol.encode(SyrerixProtocol.createText(new org.json.JSONObject(map).toString(), forwardId));
        DatagramPacket dp = new DatagramPacket(textCache, destAddress);
        ctx.writeAndFlush(dp);
    }

    // 向平台发送ping包
    final void sendPing() {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (ctx == null) return;

        // The ping is a bind message carrying only the current forwardId.
        ByteBuf textCache = SyrerixProtocol.encode(SyrerixProtocol.createBind(forwardId));
        DatagramPacket dp = new DatagramPacket(textCache, destAddress);
        ctx.writeAndFlush(dp);
    }

    // 直播通道的入站处理
    public class ChannelHandler extends SimpleChannelInboundHandler<DatagramPacket> {
        private ChannelHandler() {}

        // 通道激活
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            SdkLog.warn("UDP通道激活");
            super.channelActive(ctx);
            // The context must be stored before the ping task and session tasks start, because
            // sendPing and the other senders do nothing while it is null.
            channelHandlerContext = ctx;

            // 发送ping包
            eventLoopGroup.scheduleWithFixedDelay(new PingTask(this), LIVE_WRITE_TIMEOUT, LIVE_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

            // 激活通道
            LiveSession session = (LiveSession) callback;
            // Session queues and flags are reset before the login, heartbeat and ack-report tasks
            // are submitted, so those tasks start from an empty state on each activation.
            session.ready = false;
            session.sessionTag = "";
            session.retryCount = 0;
            session.deliveredPackets.clear();
            session.instructionQueue.clear();
            session.ackQueue.clear();
            // 开启登录操作
            session.executor.submit(session.loginTask);
            // 开启心跳
            session.executor.submit(session.heartbeatTask);
            // 开启定期上报
            session.executor.submit(session.ackReportTask);
            // Copies the server channel's remote address into the repeat handler and restarts its
            // retry count at zero before message 1 is sent to start it.
            session.repeatHandler.serverAddress = session.serverChannel.remoteAddress();
            // 启动重发处理
            session.repeatHandler.retryCount = 0;
            session.repeatHandler.sendEmptyMessage(1);
        }

        // 通道不活跃
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            SdkLog.warn("p2p-udp直播数据通道已关闭");
            super.channelInactive(ctx);
            ctx.close();
            // Runs while channelHandlerContext is still set, which removeReadTimeout requires; the
            // field itself is not cleared here.
            removeReadTimeout();

            // Nulling forwardId means later pings or sends carry no forward id until setForwardId
            // is called again.
            forwardId = null;

            LiveSession session = (LiveSession) callback;

            //关闭线程
            session.executor.shutdown();

            //关闭重发的handler
            session.ackTracker.resetAndCancel();

            // 关闭与设备的链接
            if (session.sdcardChannel == null || !session.sdcardChannel.isActive()) {
                Log.w("jsLog", "p2p-udp关闭回看通道失败[通道对象为空或者不在激活状态]");
            } else {
                session.sdcardChannel.close();
                session.sdcardChannel = null;
            }

            if (session.serverChannel != null) {
                session.serverChannel.close();
                session.serverChannel = null;
            }
        }

        // 异常捕获
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            SdkLog.warn("捕捉到live通道异常:" + cause.getLocalizedMessage());
            ctx.close();

            // 回调
            LiveSession session = (LiveSession) callback;
            // Uses the same teardown as the read-timeout path, then reports error code 2 to the
            // listener if one is set.
            session.executor.shutdown();
            //关闭重发的handler
            session.ackTracker.resetAndCancel();
            if (session.liveListener != null) {
                session.liveListener.onError(2);
            }
        }

        @Override
        public void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) {
            LiveSession session = (LiveSession) callback;
            ByteBuf buf = msg.content();
            // Counts the readable bytes of every datagram, including ones that later fail to
            // decode.
            session.mode += buf.readableBytes();

            // 解析数据包
            SyrerixProtocol proto = new SyrerixProtocol();
            // The header is 20 bytes, little-endian: 4-byte payload length, 2-byte cmd, 1-byte
            // msgFlag, 1-byte dealFlag, 8-byte id and 4-byte pkgId. For a 120-byte datagram, 100
            // bytes remain, so a length of 100 is accepted and 101 is rejected. A datagram shorter
            // than the header also ends in IndexOutOfBoundsException, so both cases are logged and
            // dropped.
            try {
                proto.payloadLen = buf.readIntLE();
                proto.cmd = buf.readShortLE();
                proto.msgFlag = buf.readByte();
                proto.dealFlag = buf.readByte();
                byte[] idBytes = new byte[8];
                buf.readBytes(idBytes);
                proto.forwardId = idBytes;
                proto.pkgId = buf.readIntLE();
                if (proto.payloadLen < 0 || proto.payloadLen > buf.readableBytes()) {
                    throw new IndexOutOfBoundsException("length: " + proto.payloadLen + ", readable: " + buf.readableBytes());
                }
                byte[] content = new byte[proto.payloadLen];
                buf.readBytes(content);
                proto.payload = content;
            } catch (IndexOutOfBoundsException e) {
                SdkLog.error("ByteBuf2Proto error:" + e.getMessage());
                proto = null;
            }

            if (proto == null) {
                Log.e("jsLog", "udp proto decode error");
            } else {
                proto.remoteAddress = msg.sender();
                short flag = proto.cmd;
                // Only cmd 1, 4 and 7 go through the tracker; every other cmd is delivered at once
                // in arrival order.
                if (1 != flag && 7 != flag && 4 != flag) {
                    session.deliveredPackets.add(proto);
                } else {
                    AckTracker tracker = session.ackTracker;
                    boolean reorder;
                    synchronized (tracker) {
                        // 首个包决定是否需要排序重组
                        if (0L > tracker.firstPacketTime) {
                            byte firstMsgFlag = proto.msgFlag;
                            if (-6 != firstMsgFlag && -5 != firstMsgFlag && -4 != firstMsgFlag && -1 != firstMsgFlag) {
                                tracker.reorderEnabled = false;
                            } else {
                                tracker.startTracking();
                            }
                            tracker.firstPacketTime = System.currentTimeMillis();
                        }

                        // When reordering is off, or msgFlag is 0, the packet bypasses the buffer
                        // and is delivered directly.
                        if (tracker.reorderEnabled && proto.msgFlag != 0) {
                            // 忽略重复的包
                            if (!tracker.ackedIds.contains(proto.pkgId) && !tracker.lostIds.contains(proto.pkgId)) {
                                tracker.pendingPackets.add(proto);
                                boolean sorted = true;
                                try {
                                    // The pending list is sorted after each insert. If the list
                                    // does not support sort, the packet stays buffered, but no id
                                    // is recorded and no frame is released.
                                    Collections.sort(tracker.pendingPackets);
                                } catch (UnsupportedOperationException e) {
                                    Log.w(TAG, "该机型不支持CopyOnWriteArrayList的通用排序");
                                    sorted = false;
                                }

                                if (sorted) {
                                    short addedFlag = proto.cmd;
                                    // cmd 1 records the id in ackedIds and cmd 4 or 7 in lostIds.
                                    // A set is cleared first only when the matching flag was
                                    // raised by an earlier flush, so ids of already released
                                    // frames are dropped one frame late.
                                    if (addedFlag != 1) {
                                        if (addedFlag == 4 || addedFlag == 7) {
                                            if (tracker.clearSecondaryPending) {
                                                tracker.lostIds.clear();
                                                tracker.clearSecondaryPending = false;
                                            }
                                            tracker.lostIds.add(proto.pkgId);
                                        }
                                    } else {
                                        if (tracker.clearPrimaryPending) {
                                            tracker.ackedIds.clear();
                                            tracker.clearPrimaryPending = false;
                                        }
                                        tracker.ackedIds.add(proto.pkgId);
                                    }
                                    tracker.deadline = System.currentTimeMillis() + 100L;

                                    byte addedMsgFlag = proto.msgFlag;
                                    // A scan for a complete frame runs only on a -1 or -4 packet,
                                    // or once a -4 has been seen and no frame has been flushed
                                    // since.
                                    if (tracker.frameEndSeen || addedMsgFlag == -1 || addedMsgFlag == -4) {
                                        if (proto.msgFlag == -4) {
                                            tracker.frameEndSeen = true;
                                        }
                                        if (tracker.pendingPackets.size() != 0) {
                                            boolean flushed = false;
                                            int start = tracker.findPendingIndex(0);
                                            while (start >= 0 && start < tracker.pendingPackets.size() - 1) {
                                                // 查找从start开始连续且以-4结尾的一帧
                                                int end = -1;
                                                // Walks forward from start while pkgIds rise by
                                                // exactly one and cmd stays the same, stopping at
                                                // the first -4. For example, ids 10(-6), 11(-5),
                                                // 12(-4) give end = start + 2; ids 10 and 12 stop at
                                                // offset 1 with end still -1.
                                                for (int offset = 0; offset < tracker.pendingPackets.size() - start; offset++) {
                                                    SyrerixProtocol first = (SyrerixProtocol) tracker.pendingPackets.get(start);
                                                    SyrerixProtocol current = (SyrerixProtocol) tracker.pendingPackets.get(start + offset);
                                                    if (first.pkgId + offset != current.pkgId || current.cmd != first.cmd) {
                                                        break;
                                                    }
                                                    if (-4 == current.msgFlag) {
                                                        end = start + offset;
                                                        break;
                                                    }
                                                }

                                                if (end > 0) {
                                                    short frameFlag = ((SyrerixProtocol) tracker.pendingPackets.get(start)).cmd;
                                                    // Removing at the same index start each time shifts
                                                    // the next packet into place, so the loop moves the
                                                    // packets from start through end in order.
                                                    for (int i = start; i <= end; i++) {
                                                        tracker.channel.deliveredPackets.add((SyrerixProtocol) tracker.pendingPackets.remove(start));
                                                    }
                                                    // Marks which id set gets cleared on the next insert
                                                    // of that cmd, then resets frameEndSeen and stops
                                                    // after this single frame.
                                                    if (frameFlag != 1) {
                                                        if (frameFlag == 4 || frameFlag == 7) {
                                                            tracker.clearSecondaryPending = true;
                                                        }
                                                    } else {
                                                        tracker.clearPrimaryPending = true;
                                                    }
                                                    tracker.frameEndSeen = false;
                                                    tracker.afterFlush();
                                                    flushed = true;
                                                    break;
                                                }

                                                int next = tracker.findPendingIndex(start + 1);
                                                if (next > start) {
                                                    // 丢弃下一帧之前的残帧包
                                                    for (int i = 0; i < next; i++) {
                                                        byte staleMsgFlag = ((SyrerixProtocol) tracker.pendingPackets.get(i)).msgFlag;
                                                        if (-6 == staleMsgFlag || -5 == staleMsgFlag || -4 == staleMsgFlag) {
                                                            tracker.pendingPackets.remove(i);
                                                            i--;
                                                            next--;
                                                        }
                                                    }
                                                    start = tracker.findPendingIndex(0);
                                                } else {
                                                    start = next;
                                                }
                                            }

                                            // If no multi-packet frame was released, the first
                                            // buffered packet with msgFlag -1 is released alone as
                                            // a single-packet frame, with the same clear-flag
                                            // marking.
                                            if (!flushed) {
                                                for (int i = 0; i < tracker.pendingPackets.size(); i++) {
                                                    if (-1 == ((SyrerixProtocol) tracker.pendingPackets.get(i)).msgFlag) {
                                                        short singleFlag = ((SyrerixProtocol) tracker.pendingPackets.get(i)).cmd;
                                                        if (singleFlag != 1) {
                                                            if (singleFlag == 4 || singleFlag == 7) {
                                                                tracker.clearSecondaryPending = true;
                                                            }
                                                        } else {
                                                            tracker.clearPrimaryPending = true;
                                                        }
                                                        tracker.channel.deliveredPackets.add((SyrerixProtocol) tracker.pendingPackets.remove(i));
                                                        tracker.afterFlush();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            tracker.channel.deliveredPackets.add(proto);
                        }
                        // reorderEnabled is read under the lock. session.quality (the retransmission
                        // mode) is then set from that copy outside it.
                        reorder = tracker.reorderEnabled;
                    }
                    // quality is set to 1 while reordering is on and 0 otherwise, on every tracked
                    // packet.
                    if (reorder) {
                        session.quality = 1;
                    } else {
                        session.quality = 0;
                    }
                }
            }
        }

        // 心跳包
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            // The event is cast to IdleStateEvent without a type check, so the pipeline must send
            // only idle events here.
            IdleStateEvent e = (IdleStateEvent) evt;
            IdleState state = e.state();
            if (IdleState.READER_IDLE == state) {
                SdkLog.warn("p2p-udp直播通道读超时");
                // A read timeout tears the session down the same way exceptionCaught does.
                ctx.close();
                LiveSession session = (LiveSession) callback;
                session.executor.shutdown();
                session.ackTracker.resetAndCancel();
                if (session.liveListener != null) {
                    session.liveListener.onError(2);
                }
            } else if (IdleState.WRITER_IDLE == state) {
                // On writer idle, the code 54 command and a ping are both sent.
                sendLive();
                sendPing();
            }
        }
    }

    // 绑定监听
    public void open() {
        // Port 0 lets the system pick a free local port; the result of the bind is handled
        // asynchronously by BindListener.
        ChannelFuture f = udpClient.bind(0); // 绑定本地随机端口
        f.addListener(new BindListener());
    }

    // 心跳监听
    public void addReadTimeout() {
        // 此通道已经关闭
        if (channelHandlerContext == null) return;

        // The name is checked first because Netty rejects a second handler with the same name.
        // Placing the handler before the inbound handler lets its READER_IDLE events reach
        // userEventTriggered.
        if (!channelHandlerContext.pipeline().toMap().containsKey(HANDLER_LIVE_READ_TIMEOUT)) {
            channelHandlerContext.pipeline()
                    .addBefore(HANDLER_LIVE_CHANNEL,
                            HANDLER_LIVE_READ_TIMEOUT,
                            new IdleStateHandler(LIVE_READ_TIMEOUT,  0, 0, TimeUnit.MILLISECONDS)
                    );
        }
    }

    // 移除心跳监听
    public void removeReadTimeout() {
        // 此通道已经关闭
        if (channelHandlerContext == null) return;

        // Removal is by name, so calling this when the idle handler is absent is a no-op.
        if (channelHandlerContext.pipeline().toMap().containsKey(HANDLER_LIVE_READ_TIMEOUT)) {
            channelHandlerContext.pipeline().remove(HANDLER_LIVE_READ_TIMEOUT);
        }
    }

    // 关闭
    public void close() {
        // Nulling the context turns every send method into a no-op; the event loop group is then
        // shut down, which also stops the ping task scheduled on it.
        if (channelHandlerContext != null) {
            channelHandlerContext.close();
            channelHandlerContext = null;
        }
        if (eventLoopGroup != null) {
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }
    }

    @Override
    public void initChannel(NioDatagramChannel ch) {
        // Installs a new handler under HANDLER_LIVE_CHANNEL on each channel initialization.
        ch.pipeline()
                .addLast(HANDLER_LIVE_CHANNEL, new ChannelHandler());
    }

/* -------------------------------------------------- get/set -------------------------------------------------- */

    public EventLoopGroup getEventLoopGroup() {
        return eventLoopGroup;
    }

    public void setForwardId(String forwardId) {
        this.forwardId = forwardId;
    }

    public String getForwardId() {
        return forwardId;
    }

    public void setDestAddress(InetSocketAddress destAddress) {
        this.destAddress = destAddress;
    }

    public InetSocketAddress getDestAddress() {
        return destAddress;
    }

    /**
     * Reports false both before activation and after close(), and otherwise defers to the
     * channel's own state.
     */
    public boolean isActive() {
        if (channelHandlerContext == null) return false;
        return channelHandlerContext.channel().isActive();
    }

    public void resetPingCount() {
        this.pingCount = 0;
    }

    /**
     * Unlike sendLive, this takes the destination and forward id as arguments instead of the
     * fields.
     */
    public void sendInstruction(InetSocketAddress destAddress, String payload, String forwardId) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (ctx == null) return;

        ByteBuf textCache = SyrerixProtocol.encode(SyrerixProtocol.createText(payload, forwardId));
        DatagramPacket dp = new DatagramPacket(textCache, destAddress);
        ctx.writeAndFlush(dp);
    }

    /**
     * Writes an already built packet unchanged, and drops it silently while no context is stored.
     */
    public void writeData(DatagramPacket msg) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (ctx != null) {
            ctx.writeAndFlush(msg);
        }
    }

    /**
     * Sends raw bytes with the caller's msgFlag and cmd value, addressed to destAddress with the
     * current forwardId.
     */
    public void sendRecordData(byte[] content, int msgFlag, short flag) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (ctx == null) return;

        ByteBuf rawCache = SyrerixProtocol.encode(SyrerixProtocol.createRaw(content, forwardId, msgFlag, flag));
        DatagramPacket dp = new DatagramPacket(rawCache, destAddress);
        ctx.writeAndFlush(dp);
    }
}
