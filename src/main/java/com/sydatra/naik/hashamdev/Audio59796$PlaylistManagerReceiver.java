/*
 * Applies playlist manager broadcasts to the audio list activity. On a load or expansion, the
 * manager's static current playlist is taken. It gets the activity's stored repeat and playlist
 * modes and is handed to the service. It is then shown in the list, and the mode indicators are
 * updated. A load also saves the list and restarts the blinking when the service is paused on it.
 * A failed load starts an expansion, and an expansion error hides the refresh progress.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59796$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio59796 activity;

	public Audio59796$PlaylistManagerReceiver(Audio59796 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the service's list is compared
			// with the previous activity playlist. The result is false with no service and true
			// when the service holds no playlist.
			boolean updateServicePlaylist = activity.mService == null ? false
					: (activity.mService.getPlaylist() == null) ? true
					: activity.mService
					.getPlaylist().matches(activity.playlist);

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist tempList = Audio59796_PlaylistManager.getCurrentPlaylist();
			if (tempList != null) {
				activity.playlist = tempList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());

				activity.updateModeIndicators();

				// savePlaylist stores activity.playlist as the manager's current playlist again
				// before the service update below.
				activity.savePlaylist();

				// The flag can be true only if mService was non-null when it was computed.
				if (updateServicePlaylist) {
					activity.mService.setPlaylist(activity.playlist);
					activity.mService.refreshPlaylist();
				}

				activity.updateSeekBar();

				boolean paused = activity.mService != null
						&& activity.isPlayingPlaylist()
						&& activity.mService
						.getState() == PlayerState
						.Paused;
				if (paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, an expansion is started; its result returns
			// as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateServicePlaylist = activity.mService == null ? false
					: (activity.mService.getPlaylist() == null) ? true
					: activity.mService
					.getPlaylist().matches(activity.playlist);

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist tempList = Audio59796_PlaylistManager.getCurrentPlaylist();
			if (tempList != null) {
				activity.playlist = tempList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();

				if (updateServicePlaylist) {
					activity.mService.setPlaylist(activity.playlist);
					activity.mService.refreshPlaylist();
				}
			}
			// Progress is hidden even when the manager has no current playlist to apply.
			activity.hideRefreshProgress();
		} else if (!"com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED also arrives here but takes neither branch. Only ERROR reads the
			// status extra, and a missing status leaves the progress showing.
			String statusString = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");

			if (statusString != null) {
				// Enum valueOf throws IllegalArgumentException for a status name PlaylistStatus
				// does not declare.
				PlaylistStatus status = PlaylistStatus.valueOf(
						statusString);
				switch (status) {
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
