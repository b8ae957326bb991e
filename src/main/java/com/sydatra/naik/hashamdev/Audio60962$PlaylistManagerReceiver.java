/*
 * Applies the playlist manager's results to the activity. A loaded or expanded list replaces
 * activity.playlist and takes the repeat and shuffle modes read from preferences. It is then
 * synced to the player, and the list view and mode indicators are redrawn. A not-loaded result
 * starts an expansion, and an expansion result or error ends the refresh spinner; SAVED arrives
 * too but matches no branch.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60962$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio60962 activity;

	public Audio60962$PlaylistManagerReceiver(Audio60962 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean syncService = true;
		String action = intent.getAction();
		Playlist current;

		if ("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced: no sync when there is no service, or
			// when the service holds a list that does not match the old one.
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
					&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
				syncService = false;
			}

			// Modes are read before the swap, so the user's stored modes override whatever the
			// loaded list carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			current = Audio60962_PlaylistManager.getCurrentPlaylist();

			if (current != null) {
				activity.playlist = current;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Audio60962.syncServicePlaylist(activity, activity.playlist);
				Audio60962.refreshListView(activity, activity.getListView());
				Audio60962.updateModeIndicators(activity);

				// Only a loaded list is saved back from here; expandPlaylist asks the manager to
				// save after expanding.
				activity.savePlaylist();

				// Sync playlist to AudioService...
				if (syncService) {
					// audioService is non-null here, because syncService is cleared whenever it is
					// null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				Audio60962.traceStateChanges();
				activity.updateSeekBar();
				Audio60962.tracePositionChanges();

				// A paused player that is on this list resumes the blinking time display.
				if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
					Audio60962.startBlinking(activity);
				}

				Audio60962.traceCacheChanges();
			}
		} else if ("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// No stored list could be loaded, so expandPlaylist sends an EXPAND request built from
			// the resource arrays and shows the refresh spinner.
			activity.expandPlaylist();
		} else if ("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
					&& !activity.audioService.getPlaylist().matches(activity.playlist))) {
				syncService = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			current = Audio60962_PlaylistManager.getCurrentPlaylist();

			if (current != null) {
				activity.playlist = current;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Audio60962.syncServicePlaylist(activity, activity.playlist);
				Audio60962.refreshListView(activity, activity.getListView());
				Audio60962.updateModeIndicators(activity);

				// Sync playlist to AudioService...
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				Audio60962.traceCacheChanges();
			}

			// Runs whether or not a current list was available, so the spinner is hidden in both
			// cases.
			activity.hideRefreshProgress();
		} else if (!"com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");

			if (statusString != null) {
				// The STATUS extra must name a PlaylistStatus constant exactly, or valueOf throws.
				PlaylistStatus error = PlaylistStatus.valueOf(statusString);

				// Only a failed expansion hides the spinner; other error statuses leave it as it
				// is.
				switch (error) {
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
