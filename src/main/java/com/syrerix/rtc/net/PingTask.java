package com.syrerix.rtc.net;

import io.netty.handler.timeout.IdleStateEvent;

/**
 * Runs every LIVE_WRITE_TIMEOUT on the live channel's event loop: hands the channel handler a
 * writer-idle event, on which it sends the keepalive (code 54) and the bind (cmd 101).
 */
public final class PingTask implements Runnable {
    public final SyrerixLiveChannel.ChannelHandler handler;

    public PingTask(SyrerixLiveChannel.ChannelHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.userEventTriggered(null, IdleStateEvent.WRITER_IDLE_STATE_EVENT);
    }
}
