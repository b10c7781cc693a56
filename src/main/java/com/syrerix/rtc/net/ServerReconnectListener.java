/*
 * Handles the result of a connect attempt on the command server channel. Each failure closes the
 * channel, bumps the shared counter and reconnects. The fifth failure in a row resets the counter
 * and reports the failure to the callback.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.Future;

/**
 * @description 指令通道端口连接失败监听
 *
 */
public final class ServerReconnectListener implements ChannelFutureListener {

	public final SyrerixServerChannel channel;
	public final String host;
	public final int port;

	public ServerReconnectListener(SyrerixServerChannel channel, String host, int port) {
		this.channel = channel;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void operationComplete(ChannelFuture future) {

		ChannelFuture channelFuture = (ChannelFuture) future;

		if (!channelFuture.isSuccess()) {
			SdkLog.warn("指令服务连接失败，正在重新连接");
			channelFuture.channel().close();
			channel.connectCount++;
			// Failures 1 to 4 retry; the fifth reports and stops.
			if (5 ==  channel.connectCount) {

				SdkLog.error("服务端重连次数已达到最大");
				channel.connectCount=0;
				((LiveSession) channel.callback).onServerConnectFailed("retry 5 times");
			} else {
				channel.connect(host, port);
			}
		} else {
			// A success resets the count for future drops.
			channel.connectCount=0;
		}
	}

}
