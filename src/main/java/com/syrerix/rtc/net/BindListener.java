package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/**
 * Logs the result of binding the UDP live channel; the channel's handler takes over once it is
 * active.
 */
public final class BindListener implements ChannelFutureListener {

    @Override
    public void operationComplete(ChannelFuture future) {
        if (future.isSuccess()) {
            SdkLog.info("p2p-udp bound " + future.channel().localAddress());
        } else {
            SdkLog.error("p2p-udp bind failed: " + future.cause());
        }
    }
}
