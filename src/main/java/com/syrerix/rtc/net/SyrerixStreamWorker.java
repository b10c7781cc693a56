/*
 * Drains the session's deliveredPackets queue on the live channel's event loop and routes each
 * packet by cmd to the video, audio, playback or G-sensor listener. startVideo schedules the first
 * run, and play then schedules the next one itself every PLAY_PERIOD_MS, keeping the latest future
 * in playFuture. stop cancels that future and nulls it, which also ends the chain, because play
 * reschedules only while playFuture is non-null. The loop also stops by itself once the live
 * channel is gone or inactive.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.ISyrerixAudioData;
import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.ISyrerixVideoData;

import io.netty.util.concurrent.ScheduledFuture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

/**
 * Hands the packets the live channel delivered (in order, whole frames) to the session's
 * listeners. playTask runs on the live channel's event loop from the stream's start and runs again
 * every PLAY_PERIOD_MS while the channel is active.
 */
public final class SyrerixStreamWorker {
    private static final long PLAY_PERIOD_MS = 5;

    public final LiveSession connection;
    public final Runnable playTask = this::play;
    public ScheduledFuture<?> playFuture;

    public SyrerixStreamWorker(LiveSession connection) {
        this.connection = connection;
    }

    /** Starts handing on the stream, unless it already runs. */
    public synchronized void startVideo() {
        // Needs connection.liveChannel set; a second call while a run is pending does nothing, so
        // only one chain runs at a time.
        if (playFuture == null) {
            playFuture = connection.liveChannel.getEventLoopGroup().schedule(playTask, 0L, TimeUnit.MILLISECONDS);
        }
    }

    synchronized void stop() {
        if (playFuture != null) {
            playFuture.cancel(false);
            playFuture = null;
        }
    }

    private void play() {
        SyrerixLiveChannel live = connection.liveChannel;
        if (live == null || !live.isActive()) {
            stop();
            return;
        }
        SyrerixProtocol packet;
        while ((packet = connection.deliveredPackets.poll()) != null) {
            dispatch(packet);
        }
        synchronized (this) {
            // Checked under the lock so that a stop() made during the drain is not undone by a new
            // schedule.
            if (playFuture != null) {
                playFuture = live.getEventLoopGroup().schedule(playTask, PLAY_PERIOD_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void dispatch(SyrerixProtocol packet) {
        LiveSession s = connection;
        byte[] payload = packet.payload;
        switch (packet.cmd) {
            case 1: {
                // cmd 1 is MJPEG video; its listener is the class-wide one on SyrerixDeviceBase,
                // not a field of the session.
                s.videoFrameCount++;
                ISyrerixVideoData video = SyrerixDeviceBase.videoListener;
                if (video != null) video.onMjpegPacket(s.tag, payload);
                break;
            }
            case 4:
            case 6: {
                s.audioFrameCount++;
                ISyrerixAudioData audio = s.audioListener;
                if (audio == null) break;
                // cmd 4 is G.711 audio and cmd 6 is PCM, the same cmds sendAudioFrame uses for
                // talk audio.
                if (packet.cmd == 4) audio.onAudioG711(s.tag, payload);
                else audio.onAudioPcm(s.tag, payload);
                break;
            }
            case 7: {
                ISyrerixPlaybackListener playback = s.playbackListener;
                if (playback != null) playback.onDevicePlaybackMediaStreamData(s.tag, payload, s.playbackSeq);
                break;
            }
            case 10: {
                // G-sensor: three little-endian shorts, the heading taken as in the AP session
                if (payload.length < 6) break;
                // A payload shorter than 6 bytes was skipped above; any bytes past the sixth are
                // ignored.
                ByteBuffer b = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                short x = b.getShort(), y = b.getShort(), z = b.getShort();
                // atan2 gives -π..π, and shifting by π gives 0..2π, so degrees is 0..360 with 360
                // folded to 0 by the modulo; for example, y 0 and z 100 give 180, and y 100 and z
                // 0 give 270.
                double degrees = (Math.atan2(y, z) + Math.PI) * 180.0 / Math.PI % 360.0;
                // Flipped maps to 360 - degrees, in (0, 360]; unflipped maps to degrees - 360, in
                // [-360, 0); 270 gives 90 flipped and -90 unflipped.
                double heading = s.flipped ? 360.0 - degrees : degrees - 360.0;
                INaxGSensorListener gSensor = s.gSensorListener;
                if (gSensor != null) gSensor.onDataCallback(x, y, z, heading);
                break;
            }
            default:
                SdkLog.info("p2p-udp<--" + packet);
        }
    }
}
