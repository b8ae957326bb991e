package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, reconciles each playlist item's cache flag and play state with both services.
 * Returns true if anything changed.
 */
final class CacheSyncTask2 extends AsyncTask {
		/**
		 * Must be set before execute(), because doInBackground dereferences it without a check.
		 */
		Audio60960 audio = null;
		
		@Override
		protected final Object doInBackground(Object[] params) {
			boolean playlistChanged = false;

			// With no playlist or no cache service, nothing is done and false is returned.
			if (audio.playlist != null && audio.audioCacheService != null) {
				// Both settings are read once per run, so a change during the loop is not seen.
				boolean cacheAllowed = NetworkUtils.isCacheAllowed();
				boolean queueAllowed = NetworkUtils.isQueueCacheAllowed();

				int count;

				if (audio.audioService != null) {
					boolean syncedWithService = audio.playlist.matches(audio.audioService.getPlaylist()); 

					// Get the current playing item before the loop
					AudioItem curItem = (syncedWithService) ? audio.audioService.getCurrentItem() : AudioItem.empty();

					count = audio.playlist.size();
					// Checked per item, so a cancel stops early but keeps the changes already
					// made.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = audio.playlist.getItem(i);
						if (item == null) continue;
						String itemKey = item.getUri();
						boolean isCurrentItem = item.isSameAs(curItem);
						
						if (audio.audioCacheService.hasItem(itemKey)) {
							CacheItem cItem = audio.audioCacheService.getItem(itemKey);

							if (cItem.isCached()) {
								// The cached flag is cleared if caching is not kept or
								// isCached returns false.
								boolean isCached = cacheAllowed && Audio60960.isCached(audio, itemKey);
								if (!isCached) {
									audio.audioCacheService.setCached(itemKey, false);
									playlistChanged = true;
								}
							}
							
							CacheState state = cItem.getState();
							// QUEUED items are requested only when queue caching is allowed,
							// and never for a live stream.
							if (queueAllowed && state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									audio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING
									|| state == CacheState.PAUSED) {
								// PLAYING, STREAMING or PAUSED is reset to STOPPED on every item
								// except the service's current one.
								if (!syncedWithService || (syncedWithService && !isCurrentItem)) {
									audio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
									playlistChanged = true;
								}
							}
						}

						// Get and update play state information for the current item
						if (syncedWithService && isCurrentItem) {
							// A service that is neither playing nor paused leaves the current
							// item's state untouched.
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
									playlistChanged = true;
								} else {
									audio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
									playlistChanged = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
								playlistChanged = true;
							}
						}
					}
				} else {
					// Without the player service, only clear stale cache flags
					count = audio.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = audio.playlist.getItem(i);
						if (item == null) continue;
						
						String itemKey = item.getUri();
						if (audio.audioCacheService.hasItem(itemKey)) {
							CacheItem cItem = audio.audioCacheService.getItem(itemKey);
							if (cItem.isCached()) {
								boolean isCached = cacheAllowed && Audio60960.isCached(audio, itemKey);
								if (!isCached) {
									audio.audioCacheService.setCached(itemKey, false);
									playlistChanged = true;
								}
							}
						}
					}
				}
			}

			return Boolean.valueOf(playlistChanged);
		}

		@Override
		protected final void onCancelled() {
        }

		@Override
		protected final void onPostExecute(Object result) {
			Boolean playlistChanged = (Boolean) result;		
			// A cancelled run never refreshes the list, even if states were already changed.
			if (!isCancelled() && playlistChanged) {
				BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}
