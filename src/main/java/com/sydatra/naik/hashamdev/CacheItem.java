package com.sydatra.naik.hashamdev;

/**
 * One track's entry in the audio cache: the path of its file, whether that file is complete, the
 * resume point and the state shown in its list row. Written only through {@link AudioCacheMap}.
 */
public class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    String filePath = "";
    /** Resume point in ms. */
    int progress;
    boolean cached;
    CacheState state = CacheState.NONE;

    /** The shared entry returned for a url the cache does not know; never written. */
    static CacheItem empty() {
        return EMPTY;
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        return state;
    }

    /** The resume point in ms. */
    public int getProgress() {
        return progress;
    }
}
