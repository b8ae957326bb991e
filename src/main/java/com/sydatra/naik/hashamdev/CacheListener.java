package com.sydatra.naik.hashamdev;

/**
 * Told by an {@link AudioCacheMap} when the state of one of its entries changes.
 */
interface CacheListener {
    void onStatusChanged(String url, CacheState state);
}
