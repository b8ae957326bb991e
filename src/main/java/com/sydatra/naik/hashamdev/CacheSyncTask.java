package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings each item's cached flag and cache state in line
 * with the player and the network.
 */
final class CacheSyncTask extends AsyncTask {

    Audio60956 audio;

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1;
        boolean1 = (Boolean) obj;
        // A cancelled task or a false result skips the redraw. A null adapter is tolerated.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) audio.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
        return;
    }

    @Override
    protected final void onCancelled() {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed
    @Override
    protected final Object doInBackground(Object[] aobj) {
        boolean flag1 = false;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Read once per pass, so every item is judged against the same cache and download
            // permissions.
            boolean flag6 = NetworkUtils.isCacheAllowed();
            boolean flag7 = NetworkUtils.isQueueCacheAllowed();
            if (audio.audioService != null) {
                boolean flag8;
                AudioItem audioitem;
                int j;
                // The service's current item counts only when it plays this same playlist.
                // Otherwise an empty item matches no row, so none is treated as active.
                flag8 = audio.playlist.matches(audio.audioService.getPlaylist());
                if (flag8) {
                    audioitem = audio.audioService.getCurrentItem();
                } else {
                    audioitem = AudioItem.empty();
                }
                j = audio.playlist.size();
                flag1 = false;
                // isCancelled is checked on each item, so a cancel stops the pass partway. Null
                // items are skipped.
                for (int k = 0; k < j && !isCancelled(); k++) {
                    AudioItem audioitem1 = audio.playlist.getItem(k);
                    if (audioitem1 == null) {
                        continue;
                    }
                    String s = audioitem1.getUri();
                    boolean flag3 = audioitem1.isSameAs(audioitem);
                    if (audio.audioCacheService.hasItem(s)) {
                        CacheItem cacheitem = audio.audioCacheService.getItem(s);
                        // A cached entry keeps its flag only while caching is allowed and it is kept cached.
                        // Otherwise the flag is dropped.
                        if (cacheitem.isCached() && !(flag6 && Audio60956.isKeptCached(audio, s))) {
                            audio.audioCacheService.setCached(s, false);
                            flag1 = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued item starts downloading only when downloads are allowed and the
                        // item is cacheable and not a live stream.
                        if (flag7 && cachestate == CacheState.QUEUED) {
                            if (audioitem1.isCacheable() && !audioitem1.getTrackType().isLiveStream()) {
                                audio.audioCacheService.download(audioitem1.getUri(), false, false);
                            }
                        } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING
                                || cachestate == CacheState.PAUSED)
                                && (!flag8 || !flag3)) {
                            // A row still PLAYING, STREAMING or PAUSED that is no longer the active
                            // item is reset to STOPPED.
                            audio.audioCacheService.setStatus(s, CacheState.STOPPED);
                            flag1 = true;
                        }
                    }
                    // The active row takes STREAMING, PLAYING or PAUSED from the service. A
                    // stopped service leaves the state set above.
                    if (flag8 && flag3) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                flag1 = true;
                            } else {
                                audio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                flag1 = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(s, CacheState.PAUSED);
                            flag1 = true;
                        }
                    }
                }
            } else {
                // Without the audio service only the cached flags are checked. Play states are
                // left alone.
                int i = audio.playlist.size();
                flag1 = false;
                for (int l = 0; l < i && !isCancelled(); l++) {
                    AudioItem audioitem2 = audio.playlist.getItem(l);
                    if (audioitem2 == null) {
                        continue;
                    }
                    String s1 = audioitem2.getUri();
                    if (audio.audioCacheService.hasItem(s1)) {
                        CacheItem cacheitem1 = audio.audioCacheService.getItem(s1);
                        if (cacheitem1.isCached() && !(flag6 && Audio60956.isKeptCached(audio, s1))) {
                            audio.audioCacheService.setCached(s1, false);
                            flag1 = true;
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService audiocacheservice = audio.audioCacheService;
            }
        }
        return new Boolean(flag1);
    }
}
