/*
 * Process-wide singleton that stores any value under a string key for five minutes. Entries expire
 * lazily: get discards a stale entry when it finds one, and put always starts a new five-minute
 * window.
 */
package com.brirenix.mobile.network;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple in-memory content cache with per-entry TTL.
 */
public final class ContentCache {

    private static final ContentCache INSTANCE = new ContentCache();
    private final ConcurrentHashMap<String, Entry<?>> cache = new ConcurrentHashMap<>();
    private static final long TTL_MS = 5 * 60 * 1000L; // 5 minutes

    public static ContentCache getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Entry<?> entry = cache.get(key);
        if (entry == null || entry.isExpired()) {
            if (entry != null) cache.remove(key);
            return null;
        }
        return (T) entry.data;
    }

    public <T> void put(String key, T data) {
        cache.put(key, new Entry<>(data, TTL_MS));
    }

    public void clear() {
        cache.clear();
    }

    public static class Entry<T> {
        final T data;
        final long expiresAt;

        public Entry(T data, long ttlMs) {
            this.data = data;
            this.expiresAt = System.currentTimeMillis() + ttlMs;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    // ── Key builders ─────────────────────────────────────────────
    public static String keyHome(String userId) {
        return "home_" + (userId != null ? userId : "");
    }

    public static String keyGenres() {
        return "genres";
    }

    public static String keyMoviesByGenre(String genreId, boolean isSeries) {
        // For example, keyMoviesByGenre("7", true) gives "genre_7_series", which is kept apart
        // from the movies entry for the same genre.
        return "genre_" + genreId + "_" + (isSeries ? "series" : "movies");
    }
}
