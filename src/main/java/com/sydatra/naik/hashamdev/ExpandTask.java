package com.sydatra.naik.hashamdev;

/**
 * The audio cache map: entries keyed by track url. Implemented by {@link AudioCacheMap} and by
 * {@link AudioCacheService}, which forwards to its current map.
 */
public interface ExpandTask {
    /** The entry, or {@link CacheItem#empty()} when there is none. */
    CacheItem getItem(String key);

    /** Sets the resume point in ms. */
    void setProgress(String key, int progress);

    void setCached(String key, boolean cached);

    void setStatus(String key, CacheState status);

    void setProgressStatus(String key, int progress, CacheState status);

    void setFilePath(String key, String path);

    boolean hasItem(String url);

    boolean isCached(String key);

    /** The stored path of the cached file, or "" when none is stored. */
    String getFilePath(String key);

    /** The name of the cache file for a url. */
    String getFileName(String key);

    /** The folder holding the cached files. */
    String getDirectory();

    /** The path a download of url is stored at: getFileName(url) in getDirectory(). */
    String generatePath(String url);

    CacheState getStatus(String url);

    /** Sets the listener told about state changes; null for none. */
    void setListener(CacheListener listener);
}
