/*
 * Reacts to the playlist manager's broadcasts for an Audio59797 activity. Loaded and expanded
 * playlists are read from the manager's static current playlist and given the modes stored in
 * preferences. They are then synced into the service and shown in the list. A failed load starts
 * an expansion, and an expansion error hides the refresh spinner. Only the loaded path also saves
 * the playlist, redraws the seek bar and restores the paused blinking.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59797$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio59797 activity;

	public Audio59797$PlaylistManagerReceiver(Audio59797 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This must be computed before activity.playlist is replaced. The service gets the new
			// list only if it had no playlist, or if its playlist matched the old one the activity
			// showed.
			boolean updateServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Modes come from preferences, so the user's settings override whatever the loaded
			// list carried.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newPlaylist = Audio59797_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist carries the service's current track and state over to the
				// new list before the list view is rebuilt from it.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();

				if (updateServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// A paused service on this playlist gets its blinking back, because the list swap
				// does not trigger a state broadcast.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.markPausedIndicator();
				}
			}
		} else if ("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt by expanding the resource arrays.
			activity.expandPlaylist();
		} else if ("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The expanded path mirrors the loaded one but does not save, because expandPlaylist
			// asks the manager to save after expanding.
			boolean updateServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newPlaylist = Audio59797_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				activity.updateModeIndicators();

				if (updateServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when no playlist came back, so the spinner stops after any expansion
			// result.
			activity.hideRefreshProgress();
		} else if ("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
			// A missing STATUS extra gives a null status and skips the switch; a name that is not
			// a PlaylistStatus constant makes valueOf throw.
			final PlaylistStatus playlistStatus = statusString != null ? PlaylistStatus.valueOf(statusString) : null;
			if (playlistStatus != null) {
				switch (playlistStatus) {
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
