/*
 * Reacts to the playlist manager's broadcasts by installing the manager's current playlist in the
 * activity and, when needed, in the audio service. LOADED and EXPANDED both read the stored modes,
 * apply them to the new list, sync it with the service and redraw the list; only LOADED saves it
 * again and restarts the ticker. NOT_LOADED starts an expansion instead, and EXPANDED and an
 * ERROR_EXPANDING status both hide the refresh spinner.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60954$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio60954 activity;

	public Audio60954$PlaylistManagerReceiver(Audio60954 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean playlistChanged;
		String status;
		// playlistChanged is true when the service has no playlist or its playlist matches the
		// activity's old one; a null service gives false, which keeps the setPlaylist call below
		// from being reached.
		if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			if (activity.audioService == null) {
				playlistChanged = false;
			} else if (activity.audioService.getPlaylist() == null) {
				playlistChanged = true;
			} else {
				playlistChanged = activity.audioService.getPlaylist().matches(activity.playlist);
			}
			// Modes are read from preferences before the list is swapped, so the freshly loaded
			// list carries the user's stored shuffle and repeat choices.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio60954_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Writes the loaded list back through the manager so the saved file reflects the
				// applied modes.
				activity.savePlaylist();
				if (playlistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// When this list is paused in the service, the ticker is restarted, as the state
				// broadcast that would start it is not repeated.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTicker();
				}
			}
		} else if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With nothing saved to load, the activity rebuilds the list by expanding it.
			activity.expandPlaylist();
		} else if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null) {
				playlistChanged = false;
			} else if (activity.audioService.getPlaylist() == null) {
				playlistChanged = true;
			} else {
				playlistChanged = activity.audioService.getPlaylist().matches(activity.playlist);
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio60954_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (playlistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when the manager has no current playlist, so the spinner is always cleared
			// after an expansion finishes.
			activity.hideRefreshProgress();
		} else if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.ERROR".equals(action)) {
			status = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the STATUS extra is not a PlaylistStatus constant name.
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
