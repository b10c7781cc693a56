/*
 * Runs as a polling loop that drains the owner session's packetListeners list, oldest first, and
 * hands each packet with the session to DeviceSession.dispatchApPacket.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

public final class TcpDispatchTask implements Runnable
{
	public final DeviceSession owner;

	public TcpDispatchTask(DeviceSession owner)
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
				// It sleeps 5 ms only when the list is empty. Null entries are skipped at once,
				// without sleeping.
				if (owner.packetListeners.isEmpty())
				{
					Thread.sleep(5L);
				}
				else
				{
					packet = (SyrerixProtocol) owner.packetListeners.remove(0);
					if (packet == null)
					{
						continue;
					}

					DeviceSession.dispatchApPacket(owner, packet);
				}
			}
		}
		catch (InterruptedException e)
		{
			// The interrupt is logged and not rethrown, so the thread ends.
			SdkLog.warn("TCP包线程异常:" + e.getLocalizedMessage());
		}
	}
}
