/*
 * Handles the direct-connect channel's events against a shared DirectConnectState. Activation
 * starts a parser HandlerThread once per state and sends command 114; each decoded packet gets its
 * remote address and is posted as message 0 to the parser handler, so parsing runs off the Netty
 * event loop. Closing notifies the state through onInactive, and errors close the channel.
 */
package com.syrerix.rtc.net;

import android.os.HandlerThread;
import android.os.Message;

import app.device.command.SdkLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.net.InetSocketAddress;

class SyrerixClientDirect$P2pUdpChannelHandler extends SimpleChannelInboundHandler<SyrerixProtocol> {
    final DirectConnectState listenerWeakReference;

    SyrerixClientDirect$P2pUdpChannelHandler(DirectConnectState listenerWeakReference) {
        this.listenerWeakReference = listenerWeakReference;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        SdkLog.warn("p2p-udp直连通道激活");
        super.channelActive(ctx);
        //消息处理器
        if (listenerWeakReference.parserThread == null) {
            listenerWeakReference.parserThread = new HandlerThread("ParserThread");
            listenerWeakReference.parserThread.start();
            listenerWeakReference.parserHandler = new P2pMessageHandler(listenerWeakReference, listenerWeakReference.parserThread.getLooper());
        }
        SyrerixProtocol protoBean = new SyrerixProtocol();
        protoBean.cmd = 114;
        // ctx.writeAndFlush starts at this handler, so the packet passes through the encoder
        // placed before it.
        ctx.writeAndFlush(protoBean);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        SdkLog.warn("p2p-udp直连通道已关闭");
        // The state learns of the close before the event propagates and the context is closed.
        listenerWeakReference.onInactive();
        super.channelInactive(ctx);
        ctx.close();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        SdkLog.error(("捕捉到p2p-udp直连通道异常:" + cause.getLocalizedMessage()));
        ctx.close();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof IdleStateEvent) {
            IdleState event = ((IdleStateEvent) msg).state();
            if (IdleState.WRITER_IDLE == event) {
                ctx.channel().writeAndFlush(SyrerixProtocol.createHello());
            } else if (event == IdleState.READER_IDLE) {
                // Throwing here routes into exceptionCaught, which closes the channel.
                throw new Exception("reader_idle exception");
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
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = protoBean;
        // Packets arriving while no parser handler is set are dropped.
        if (listenerWeakReference.parserHandler != null)
            listenerWeakReference.parserHandler.sendMessage(msg);
    }
}
