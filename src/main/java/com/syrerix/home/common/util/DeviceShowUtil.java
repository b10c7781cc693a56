/*
 * Records when string keys were first added and reports whether a key was added within a time
 * window; a background task deletes entries once they are as old as the window. DeviceShow(...)
 * must run first because it creates the map and the task, and shutdown() stops the task.
 */
package com.syrerix.home.common.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceShowUtil {

    private ConcurrentHashMap<String, Long> cache;
    private long windowMillis;
    private ScheduledExecutorService cleaner;

    private void cleanExpiredEntries() {
        long now = System.currentTimeMillis();
        cache.entrySet().removeIf(entry -> now - entry.getValue() >= windowMillis);
    }

    public void DeviceShow(long windowSeconds) {
        cache = new ConcurrentHashMap<>();
        windowMillis = windowSeconds * 1000;
        cleaner = Executors.newSingleThreadScheduledExecutor();
        cleaner.scheduleAtFixedRate(() -> cleanExpiredEntries(), 1, 1, TimeUnit.SECONDS);
    }

    public void addDuplicate(String item) {
        long now = System.currentTimeMillis();
        // putIfAbsent keeps the first timestamp, so adding the same key again does not extend the
        // window.
        cache.putIfAbsent(item, now);
    }

    public boolean isDuplicate(String item) {
        long now = System.currentTimeMillis();
        Long previousTimestamp = cache.getOrDefault(item, 0L);
        // An absent key defaults to 0, so it is never reported as a duplicate. With a 5 s window,
        // a key added 3000 ms ago gives true.
        return previousTimestamp != null && (now - previousTimestamp) < windowMillis;
    }

    public void shutdown() {
        cleaner.shutdown();
    }
}
