/*
 * Gathers what the device SDK reports through its listener interfaces and through EventBus, so
 * tests can block until something expected arrives. Most callbacks add one object to the events
 * list under this object's monitor and call notifyAll: the bean itself, a Message or Names
 * wrapper, or a short marker string. Playback stream bytes, G.711 frames and the MJPEG packet
 * count go to their own fields instead, and tests wait on them with awaitTrue. await and awaitTrue
 * wait on the same monitor, and wait releases it so that callbacks on SDK threads can add entries
 * meanwhile.
 */
package com.syrerix.home.common.sdk;

import static org.junit.Assert.fail;

import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.bean.MessageBackBean;
import com.syrerix.rtc.ISyrerixAudioData;
import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.ISyrerixVideoData;

import org.greenrobot.eventbus.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Collects what the SDK hands to the screens' listeners and the EventBus, for the tests to wait on. */
public class DeviceEvents implements INaxLiveListener, ISyrerixPlaybackListener, ISyrerixAudioData, ISyrerixVideoData {
    /**
     * Entries are never removed, so await can match something that arrived before it was called.
     */
    public final List<Object> events = new ArrayList<>();
    /**
     * Playback media bytes are appended in arrival order, so a whole file can be compared with
     * toByteArray.
     */
    public final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    public final List<byte[]> g711 = new ArrayList<>();
    public int videoPackets;

    synchronized void add(Object event) {
        events.add(event);
        notifyAll();
    }

    /** Waits up to 10 s for an event that matches, and returns it. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
        // The deadline is 10 s from the call and is not reset by each wake-up.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The list is rescanned from the start on each wake-up, so the earliest match is
            // returned, even one that an earlier await already returned.
            for (Object e : events) {
                if (type.isInstance(e) && match.test((T) e)) return (T) e;
            }
            long left = end - System.currentTimeMillis();
            // fail throws an AssertionError, which ends the loop, and its message lists everything
            // collected.
            if (left <= 0) fail("no " + type.getSimpleName() + " as expected; got " + events);
            wait(left);
        }
    }

    /**
     * The condition is tested while the monitor is held.
     */
    public synchronized void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) fail("condition not met; got " + events);
            // The wait lasts at most 50 ms because some conditions read state, such as
            // DeviceStandIn counters, whose changes send no notifyAll here.
            wait(Math.min(left, 50));
        }
    }

    /** A device message: its map and the device it came from. */
    public static class Message {
        public final Map<String, Object> map;
        public final String devId;

        Message(Map<String, Object> map, String devId) {
            this.map = map;
            this.devId = devId;
        }

        /**
         * This throws NullPointerException when the map has no code and ClassCastException when
         * the code is not a Number; inside an await predicate either one aborts the wait.
         */
        public int code() {
            return ((Number) map.get("code")).intValue();
        }

        @Override
        public String toString() {
            return devId + map;
        }
    }

    /** The playback channel's list of file names for a date. */
    public static class Names {
        public final String date;
        public final List<String> names;

        Names(String date, List<String> names) {
            this.date = date;
            this.names = names;
        }

        @Override
        public String toString() {
            return date + names;
        }
    }

    @Subscribe
    public void onEvent(AnyEventType<?> event) {
        add(event);
    }

    @Override public void onDeviceAddress(MessageBackBean bean) { add(bean); }
    @Override public void onDeviceMessage(Map<String, Object> map, String devId) { add(new Message(map, devId)); }
    @Override public void onError(MessageBackBean bean) { add(bean); }
    @Override public void onLiveStreamStart(MessageBackBean bean) { add(bean); }
    @Override public void onLiveStreamStop(MessageBackBean bean) { add(bean); }
    /**
     * Registering the playback channel carries no payload, so a fixed marker string records it.
     */
    @Override public void onDevicePlaybackChannelRegister() { add("playbackChannel"); }
    @Override public void onDevicePlaybackPhotoData(int channel, String fileName, String photoData) { add(photoData); }

    /**
     * These bytes are not added to events: they go to stream, and notifyAll wakes awaitTrue
     * callers that poll its size.
     */
    @Override
    public synchronized void onDevicePlaybackMediaStreamData(String did, byte[] data, short fileSeq) {
        stream.write(data, 0, data.length);
        notifyAll();
    }

    @Override public void onDevicePlaybackMessage(Map<String, Object> msg, String did) { add(new Message(msg, did)); }
    @Override public void onDevicePlaybackError(int errorCode) { add("playbackError " + errorCode); }
    @Override public void onDevicePlaybackFileNameList(String date, List<String> names) { add(new Names(date, names)); }

    /**
     * PCM audio is dropped, and only G.711 frames are kept.
     */
    @Override public void onAudioPcm(String did, byte[] data) { }

    @Override
    public synchronized void onAudioG711(String did, byte[] data) {
        g711.add(data);
        notifyAll();
    }

    @Override
    public synchronized void onMjpegPacket(String did, byte[] data) {
        // Only the number of MJPEG packets is kept, not their bytes.
        videoPackets++;
        notifyAll();
    }
}
