/*
 * Handles the result of a connect attempt on the SD-card channel. On failure it closes that
 * channel, counts the failure on the shared channel object and connects again to the same host and
 * port. On the fifth failure in a row it resets the count and reports code 2 to the callback
 * instead of retrying.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.Future;

/**
 * @description sd卡通道端口连接失败监听
 */
public final class SdcardReconnectListener implements ChannelFutureListener {

    public final SyrerixSdcardChannel channel;
    public final String host;
    public final int port;

    public SdcardReconnectListener(SyrerixSdcardChannel channel, String host, int port) {
        this.channel = channel;
        this.host = host;
        this.port = port;
    }

    @Override
    public final void operationComplete(ChannelFuture future) {

        ChannelFuture channelFuture = (ChannelFuture) future;

        if (!channelFuture.isSuccess()) {

            channelFuture.channel().close();

            //连接服务端失败时触发重连
            SdkLog.warn("回放服务连接失败，正在重新连接");
            channel.connectCount++;

            // Failures 1 to 4 each trigger a reconnect; the fifth one gives up.
            if (5 == channel.connectCount) {
                SdkLog.error("SD卡通道重连次数已达到最大");
                channel.connectCount=0;
                if (channel.callback != null) {
                    ((LiveSession) channel.callback).onSdcardConnectFailed(2);
                }
            } else {
                channel.connect(host, port);

            }
        } else {
            // A success resets the count, so later failures get the full five tries again.
            channel.connectCount = 0;
        }
    }

}
