/*
 * Counts, per partner, the ad loads started in the last minute and lets a new one start only while
 * fewer than ten fall in that window. Callers ask isNewCacheAvailable before a load and call
 * recordAdCache when they start one. Both, and dump, go through recentCaches, which trims expired
 * times first, and all of it runs under the instance lock.
 */
package com.velsavan.ad.manager;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a partner from being asked for more than MAX_CACHES_PER_WINDOW ad loads within
 * WINDOW_MS, so a failing network is not hammered by the cache timer.
 */
public class AdCacheLimitation {
    private static final AdCacheLimitation instance = new AdCacheLimitation();
    private static final long WINDOW_MS = 60 * 1000;
    private static final int MAX_CACHES_PER_WINDOW = 10;

    /**
     * Per partner, the elapsedRealtime of each recorded load, oldest first; entries leave only
     * when that partner is next looked up.
     */
    private final Map<String, Deque<Long>> cacheTimes = new HashMap<>();

    public static AdCacheLimitation getInstance() {
        return instance;
    }

    public synchronized void recordAdCache(String partner) {
        recentCaches(partner).addLast(SystemClock.elapsedRealtime());
    }

    public synchronized boolean isNewCacheAvailable(String partner) {
        return recentCaches(partner).size() < MAX_CACHES_PER_WINDOW;
    }

    public synchronized String dump() {
        StringBuilder text = new StringBuilder("\nAdCacheLimitation (max " + MAX_CACHES_PER_WINDOW + " per " + WINDOW_MS / 1000 + "s):");
        for (String partner : cacheTimes.keySet()) {
            text.append("\n  ").append(partner).append(": ").append(recentCaches(partner).size());
        }
        return text.toString();
    }

    // The partner's cache times within the window; older ones are dropped.
    private Deque<Long> recentCaches(String partner) {
        Deque<Long> times = cacheTimes.get(partner);
        if (times == null) {
            times = new ArrayDeque<>();
            cacheTimes.put(partner, times);
        }
        long now = SystemClock.elapsedRealtime();
        // A time exactly WINDOW_MS old already counts as expired: one recorded at 0 is dropped at
        // 60000.
        while (!times.isEmpty() && now - times.peekFirst() >= WINDOW_MS) {
            times.removeFirst();
        }
        return times;
    }
}
