package com.syrerix.rtc.net;

import android.os.HandlerThread;

import com.syrerix.rtc.SyrerixRtcEngine;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.TimeUnit;

/**
 * State of the direct probe of a device at its access point (connectDirect): one TCP channel built
 * by SyrerixClientDirect$P2pUdpChannel, whose handler sends cmd 114 and hands the replies to
 * parserHandler; DirectConnectListener retries a failed connect and reports the last failure.
 */
public final class DirectConnectState {
    private static final int TCP_CONNECT_TIMEOUT = 3000;

    public SyrerixRtcEngine.DirectConnectCallback callback;
    public int retryCount;
    public Channel channel;
    public boolean connecting;
    public boolean connected;
    public EventLoopGroup group;
    public HandlerThread parserThread;
    public P2pMessageHandler parserHandler;

    public void connect(int port, String host) {
        connecting = true;
        try {
            if (group == null) {
                group = new NioEventLoopGroup();
            }
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, TCP_CONNECT_TIMEOUT)
                    .handler(new SyrerixClientDirect$P2pUdpChannel(this));
            bootstrap.connect(host, port).addListener(new DirectConnectListener(this, host, port));
        } finally {
            connecting = false;
        }
    }

    /** Drops the channel of an earlier probe so that a new one starts with full retries. */
    public void reset() {
        retryCount = 0;
        Channel old = channel;
        channel = null;
        if (old != null) {
            old.close();
        }
    }

    /** Ends the probe: closes the channel and shuts its event loop down. */
    public void queryState() {
        reset();
        connected = false;
        EventLoopGroup old = group;
        group = null;
        if (old != null) {
            old.shutdownGracefully(0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void onInactive() {
        channel = null;
        connected = false;
    }
}
