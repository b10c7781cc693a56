/*
 * Runs as a polling loop that drains the owner session's sdCardPackets list, oldest first, and
 * forwards each payload to the playback listener with the device tag.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import com.syrerix.rtc.ISyrerixPlaybackListener;

public final class PlaybackDispatchTask implements Runnable
{
	public final DeviceSession owner;

	public PlaybackDispatchTask(DeviceSession owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		try
		{
			SyrerixProtocol packet;
			while (true)
			{
				// While the list is empty it sleeps 5 ms. An interrupt ends the thread through the
				// catch below.
				if (owner.sdCardPackets.isEmpty())
				{
					Thread.sleep(5L);
				}
				else
				{
					packet = (SyrerixProtocol) owner.sdCardPackets.remove(0);

					if (packet == null)
					{
						continue;
					}

					SyrerixDeviceBase device = owner;
					byte[] payload = packet.payload;
					// The listener and playbackSeq are read when each packet is dispatched, not
					// when it arrived.
					ISyrerixPlaybackListener listener = device.playbackListener;

					// Without a listener the removed packet is dropped.
					if (listener != null)
					{
						// Every payload goes on with the file sequence of the stream last started.
						listener.onDevicePlaybackMediaStreamData(device.tag, payload, device.playbackSeq);
					}
				}
			}
		}

		catch (InterruptedException e)
		{
			SdkLog.warn("AVI包线程异常:" + e.getLocalizedMessage());
		}
	}
}
