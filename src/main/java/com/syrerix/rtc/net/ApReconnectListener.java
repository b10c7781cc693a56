/*
 * Reacts to the result of one AP connect attempt. On failure it closes the failed channel, logs a
 * warning and either gives up at the limit or schedules another connect on the AP channel's event
 * loop two seconds later. On success it resets the attempt counter and stores the connected Netty
 * channel on the AP channel. The counter lives on the SyrerixApChannel rather than in this
 * listener, so every listener bound to that channel shares it.
 */
package com.syrerix.rtc.net;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.TimeUnit;

import app.device.command.SdkLog;

public final class ApReconnectListener implements ChannelFutureListener
{
    public final SyrerixApChannel channel;
    public final String host;
    public final int port;

    public ApReconnectListener(SyrerixApChannel channel, String hostname, int port)
    {
        this.channel = channel;
        this.host = hostname;
        this.port = port;
    }

    @Override
    public final void operationComplete(ChannelFuture future)
    {
        if (!future.isSuccess())
        {
            future.channel().close();
            final String hostname = this.host;
            final int port = this.port;
            final SyrerixApChannel channel = this.channel;
            SdkLog.warn("AP服务连接失败，正在重新连接");
            // The pre-increment counts this failure first, so counting from zero the fifth failure
            // in a row stops retrying. It also resets the counter, so a later connect starts a
            // fresh run of attempts.
            if (++channel.connectCount >= 5)
            {
                SdkLog.error("p2p-udp AP重连次数已达到最大");
                channel.connectCount = 0;
            }
            else
            {
                // The lambda reads connectCount when it runs two seconds later, so the logged
                // number is the count after this failure.
                channel.eventLoopGroup.schedule(() -> {
                    SdkLog.warn("正在重连AP，第 " + channel.connectCount + " 次");
                    channel.connect(hostname, port);
                }, 2000, TimeUnit.MILLISECONDS);
            }
        }
        else
        {
            channel.connectCount = 0;
            channel.channel = future.channel();
        }
    }
}
