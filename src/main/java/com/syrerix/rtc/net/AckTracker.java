package com.syrerix.rtc.net;

import com.syrerix.rtc.SyrerixRtcEngine;

import io.netty.buffer.ByteBuf;
import io.netty.channel.socket.DatagramPacket;
import io.netty.util.concurrent.ScheduledFuture;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * Collects acknowledged and lost packet ids and reports them as ack packets (cmd 0x025D), paced by
 * AckTimerTask.
 */
public final class AckTracker {

    public final LiveSession channel;
    public ScheduledFuture timer;

    public boolean running;

    public long deadline;

    public boolean flushed;
    public boolean ackPending;
    public boolean lostPending;

    public long lastSendTime;

    public int firstId;
    public int lastId;
    public int lastCount;

    public final CopyOnWriteArraySet ackedIds;
    public final CopyOnWriteArraySet lostIds;
    public final ArrayList<SyrerixProtocol> pendingPackets;
    public long lastTimerDelay;
    public final AckTimerTask timerTask;

    public float timeoutScale;

    // The reorder half, used by SyrerixLiveChannel under this object's monitor: ids of the packets
    // taken of frames with flag 1 (ackedIds) and flags 4, 7 (lostIds) are what the ack reports
    // carry; pendingPackets holds the packets of frames not whole yet, in pkgId order.
    /** When the first packet came, or -1 before it; it decides whether packets are reordered. */
    public long firstPacketTime = -1;
    public boolean reorderEnabled;
    /** The id set of a kind is cleared on its next packet after a frame of that kind was handed on. */
    public boolean clearPrimaryPending;
    public boolean clearSecondaryPending;
    /** A frame end came that is not handed on yet. */
    public boolean frameEndSeen;

    public AckTracker(LiveSession channel) {

        ackedIds = new CopyOnWriteArraySet();
        lostIds = new CopyOnWriteArraySet();
        pendingPackets = new ArrayList<>();
        this.channel = channel;
        this.running = true;
        this.lastTimerDelay = -1;
        this.timerTask = new AckTimerTask(this);
    }

    /**
     * ACK确认报文不限制与发送队列发送
     */
    public final void sendAckReport() {

        long current = System.currentTimeMillis();

        if (null == channel.liveChannel) return;

        InetSocketAddress dstAddr = channel.liveChannel.getDestAddress();

        String forwardId = channel.liveChannel.getForwardId();
        if (!channel.liveChannel.isActive()) {
            return;
        }

        // Acked and lost ids are merged and sorted. For example, acked {5,3} and lost {4} give
        // [3,4,5]: first 3, last 5, count 3.
        ArrayList<Integer> list = new ArrayList<>();
        for (Iterator i = ackedIds.iterator(); i.hasNext();) {

            list.add((Integer) i.next());
        }
        for (Iterator i = lostIds.iterator(); i.hasNext();) {

            list.add((Integer) i.next());
        }

        Collections.sort(list);

        //连续发送ack包的最小时间间隔，模式3下按比例缩放
        long timeout = 200;
        if (SyrerixRtcEngine.P2P_MODE_FORWARD == channel.channelNo) timeout = (long) (timeoutScale * 200);

        // Within the timeout, an empty list, or one with the same count and end ids as the last
        // report, is not resent.
        if (list.size() == lastCount && (current - lastSendTime) < timeout) {

            if (list.size() == 0) return;

            if (list.size() > 0 && firstId == list.get(0) && lastId == list.get(list.size()-1)) return;
        }

        // Only a non-empty list updates the recorded ends and count.
        if (list.size() > 0) {

            firstId = list.get(0);
            lastId = list.get(list.size()-1);
            lastCount = list.size();
        }

        SyrerixProtocol msg = SyrerixProtocol.createAckList(forwardId, list);

        // Recorded before writing, so the interval counts from the attempt.
        lastSendTime = current;

        ByteBuf buf = SyrerixProtocol.encode(msg);

        DatagramPacket udpPacket = new DatagramPacket(buf, dstAddr);

        channel.liveChannel.writeData(udpPacket);
    }

    /**
     * Keeps the timer; resetAndCancel also cancels it.
     */
    public synchronized final void clearAll() {

        ackedIds.clear();
        lostIds.clear();
        pendingPackets.clear();

        lastSendTime = 0;
        firstId = 0;
        lastId = 0;
        lastCount = 0;

        flushed = false;
        ackPending = false;
        lostPending = false;

        //在第1次建立连接时用来标记是否还在执行，在Clear的时候标记为执行
        this.running = true;
    }

    /** The first packet was a fragment or a one-packet message: put packets in order from now on. */
    public final void startTracking() {
        reorderEnabled = true;
    }

    /** A frame or message was handed on: report the acks without waiting for more packets. */
    public final void afterFlush() {
        deadline = System.currentTimeMillis();
    }

    public synchronized final void startTimer() {
        //启动定时器任务
        if (timer == null) {
            // Runs at once. Nothing is scheduled if a timer already exists.
            timer = channel.liveChannel.getEventLoopGroup().schedule(timerTask, 0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 将对象Reset，释放定时器
     */
    public final void resetAndCancel() {

        this.running = true;

        ackedIds.clear();
        lostIds.clear();
        pendingPackets.clear();

        lastSendTime = 0;
        firstId = 0;
        lastId = 0;
        lastCount = 0;

        flushed = false;
        ackPending = false;
        lostPending = false;

        this.lastTimerDelay = -1;

        firstPacketTime = -1;
        reorderEnabled = false;
        clearPrimaryPending = false;
        clearSecondaryPending = false;
        frameEndSeen = false;

        if (null != timer) {

            timer.cancel(true);
            timer = null;
        }
    }

    public final int findPendingIndex(int start) {

        int pendingIndex = -1;

        // Returns -1 when start is past the end or no packet matches. start must not be negative.
        if (start >= pendingPackets.size()) return -1;

        for (int i = start; i < pendingPackets.size(); i++) {

            int msgFlag = pendingPackets.get(i).msgFlag;

            // msgFlag is a byte sign-extended to int, so 0xFFFFFFFA matches byte 0xFA (-6).
            if (0xFFFFFFFA == msgFlag) {
                pendingIndex = i;
                break;
            }
        }

        return pendingIndex;
    }
}
