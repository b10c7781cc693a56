/*
 * Handles the result of a connect attempt recorded in a shared DirectConnectState. On success it
 * clears the retry count and stores the new channel. On failure it closes the channel and tries
 * the same host and port again. After the third straight failure it reports error -1 to the
 * callback and shuts down the event executor group.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import com.syrerix.rtc.SyrerixRtcEngine;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.concurrent.Future;

import java.util.concurrent.TimeUnit;

public final class DirectConnectListener implements ChannelFutureListener
{
	public final DirectConnectState state;
	public final String host;
	public final int port;

	public DirectConnectListener(DirectConnectState state, String host, int port)
	{
		this.state = state;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void operationComplete(ChannelFuture future)
	{
		ChannelFuture channelFuture = (ChannelFuture) future;

		if (channelFuture.isSuccess())
		{
			DirectConnectState connectState = state;

			connectState.retryCount = 0;
			connectState.channel = channelFuture.channel();
		}
		else
		{
			channelFuture.channel().close();
			SdkLog.warn("p2p-udp直连服务失败");

			// The pre-increment counts this failure, so failures one and two retry and the third
			// gives up. No retry starts while connecting is already set.
			if (++state.retryCount < 3)
			{
				SdkLog.warn("正在重新连接p2p-udp");
				DirectConnectState connectState = state;

				if (!connectState.connecting)
				{
					String hostName = host;
					connectState.connect(port, hostName);
				}
			}
			else
			{
				SdkLog.warn("p2p-udp直连重试次数已达到最大");
				DirectConnectState connectState = state;

				// Resetting the count lets a later connect sequence start again from zero.
				connectState.retryCount = 0;
				SyrerixRtcEngine.DirectConnectCallback callback = connectState.callback;

				if (callback != null)
				{
					callback.onError(-1);
				}

				DirectConnectState connectState1 = state;
				EventExecutorGroup group = connectState1.group;

				if (group != null)
				{
					try
					{
						// Shutdown gets a 500 ms quiet period and a 1000 ms timeout. Any exception
						// it throws is swallowed.
						group.shutdownGracefully(500L, 1000L, TimeUnit.MILLISECONDS);
					}
					catch (Exception e) { }
					finally
					{
						// The field is cleared even if shutdown throws, so the group is not used
						// again.
						connectState1.group = null;
					}
				}
			}
		}
	}
}
