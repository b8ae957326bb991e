/*
 * Applies playlist-manager broadcasts to an Audio60960 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist, reapply the repeat and shuffle modes
 * stored in preferences, sync it with the player service and refresh the list and indicators; the
 * loaded case also saves the playlist and refreshes the seek bar, the expanded case hides the
 * refresh spinner. PLAYLIST_NOT_LOADED starts an expansion instead, and an ERROR with status
 * ERROR_EXPANDING hides the spinner.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60960$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio60960 activity;

	public Audio60960$PlaylistManagerReceiver(Audio60960 activity) {
			super();
			this.activity = activity;
		}

	@Override
	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before activity.playlist is replaced: true when the service has no
				// playlist or is on the old one, so only then is the new list pushed to the
				// service below.
				boolean updateServicePlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().matches(activity.playlist));
				// The modes are read from preferences, so whatever the manager's playlist carried
				// is overwritten with the user's current choices.
				RepeatMode newRepeatMode = activity.getRepeatMode();
				PlaylistMode newShuffleMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio60960_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
                    /*
                    * Update the repeat mode and playlist mode on the new
                    * playlist.
                    */
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(newRepeatMode);
					activity.playlist.setPlaylistMode(newShuffleMode);

					// syncServicePlaylist copies the service's current index into the new list
					// when both describe the same playlist, keeping the highlighted row on the
					// playing track.
					Audio60960.syncServicePlaylist(activity, activity.playlist);
					Audio60960.refreshListView(activity, activity.getListView());
					Audio60960.updateIndicators(activity);
					activity.savePlaylist();
					if (updateServicePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					Audio60960.traceStateEnabled();
					activity.updateSeekBar();
					Audio60960.tracePositionEnabled();
					// Paused playback gets the blinking time label back after updateSeekBar has
					// refreshed the controls.
					if (activity.audioService != null && activity.isPlayingPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						Audio60960.blinkCurrentTime(activity);
					}
					Audio60960.traceCacheEnabled();
				}
			} else if ("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updateServicePlaylist = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null || activity.audioService
								.getPlaylist().matches(activity.playlist));
				RepeatMode newRepeatMode = activity.getRepeatMode();
				PlaylistMode newShuffleMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio60960_PlaylistManager.getCurrentPlaylist();

				if (newPlaylist != null) {
                    /*
                    * Update the repeat mode and playlist mode on the new
                    * playlist.
                    */
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(newRepeatMode);
					activity.playlist.setPlaylistMode(newShuffleMode);

					Audio60960.syncServicePlaylist(activity, activity.playlist);
					Audio60960.refreshListView(activity, activity.getListView());
					Audio60960.updateIndicators(activity);
					if (updateServicePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					Audio60960.traceCacheEnabled();
				}
				// The spinner is hidden even when the manager has no current playlist.
				activity.hideRefreshProgress();
			} else if ("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra(
						"com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
				if (status != null) {
					// PlaylistStatus.valueOf throws IllegalArgumentException for a status name the
					// enum lacks.
					switch (PlaylistStatus.valueOf(status)) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
