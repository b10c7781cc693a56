/*
 * Runs as a polling loop that takes packets from the owner session's pendingPackets list, oldest
 * first, and passes each audio payload with the device tag to the device's audio listener.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import com.syrerix.rtc.ISyrerixAudioData;

public final class AudioDispatchTask implements Runnable
{
	public final DeviceSession owner;

	public AudioDispatchTask(DeviceSession owner)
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
				// While the list is empty it sleeps 5 ms. An interrupt during that sleep leaves
				// the loop through the catch below.
				if (owner.pendingPackets.isEmpty())
				{
					Thread.sleep(5L);
				}
				else
				{
					// If no audio listener is set, the removed packet is simply dropped.
					packet = (SyrerixProtocol) owner.pendingPackets.remove(0);
					if (packet == null)
					{
						continue;
					}

					SyrerixDeviceBase device = owner;
					ISyrerixAudioData data = device.audioListener;

					if (data != null)
					{
						short cmd = packet.cmd;
						byte[] payload = packet.payload;

						// Command 6 goes to the PCM callback and command 4 to the G.711 callback.
						// Any other command is discarded.
						switch (cmd)
						{
							case 6:
								data.onAudioPcm(device.tag, payload);
								break;

							case 4:
								data.onAudioG711(device.tag, payload);
								break;
						}
					}
				}
			}
		}

		catch (InterruptedException e)
		{
			SdkLog.warn("音频包线程异常:" + e.getLocalizedMessage());
		}
	}
}
