/*
 * Drives the tracker's periodic ack reports as a task that reschedules itself on the live
 * channel's event loop. Each run waits for the tracker's deadline, sends a report if the minimum
 * gap since the last send has passed, and then schedules itself again. The loop ends when the
 * tracker stops running or the channel goes inactive.
 */
package com.syrerix.rtc.net;

import com.syrerix.rtc.SyrerixRtcEngine;

import java.util.concurrent.TimeUnit;

public final class AckTimerTask implements Runnable {

    public final AckTracker session;

    public AckTimerTask(AckTracker session) {
        this.session = session;
    }

    @Override
    public final void run() {

        // When running is cleared, the pending future is cancelled and dropped, and no new run is
        // scheduled.
        if (!session.running) {
            if (session.timer != null) {
                session.timer.cancel(true);
                session.timer = null;
            }
            return;
        }

        long current = System.currentTimeMillis();
        // The extra 1 ms makes the next run land at or after the deadline rather than just before
        // it.
        if (current < session.deadline) {
            //当前系统时间没有到节点要求的时间，再次创建一个节点
            session.timer = session.channel.liveChannel.getEventLoopGroup().schedule(session.timerTask, (session.deadline - current + 1), TimeUnit.MILLISECONDS);
            return;
        }

        // An inactive channel ends the loop: nothing is sent and nothing is rescheduled.
        if (!session.channel.liveChannel.isActive()) return;

        //连续发送ack包的最小时间间隔，模式3下按比例缩放
        long timeout = 200;
        // In forward mode the 200 ms gap is scaled, so a timeoutScale of 0.5 gives 100 ms.
        if (SyrerixRtcEngine.P2P_MODE_FORWARD == session.channel.channelNo) timeout = (long) (session.timeoutScale * 200);

        //当前系统时间已经达到或超过了节点要求的时间，执行节点动作
        if ((current - session.lastSendTime) > timeout) {
            session.sendAckReport();
        }

        //再次创建下一个节点
        long deadline = System.currentTimeMillis() + 10;
        // The deadline only moves forward: a later deadline set elsewhere is kept, otherwise it
        // becomes now plus 10 ms.
        session.deadline = (deadline >= session.deadline) ? deadline : session.deadline;
        session.timer = session.channel.liveChannel.getEventLoopGroup().schedule(session.timerTask, (session.deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }
}
