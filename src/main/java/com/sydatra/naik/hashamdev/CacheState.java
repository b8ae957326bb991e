package com.sydatra.naik.hashamdev;

/**
 * The state of a track in the cache, and the play state its list row shows.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY,
    PLAYING, STREAMING, PAUSED, STOPPED
}
