package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs loaded or expanded playlists into the activity and the service, and stops the spinner.
 */
public class Audio60964$PlaylistManagerReceiver extends BroadcastReceiver {
	private static final String PM = "com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.broadcast.";

	final Audio60964 activity;

	public Audio60964$PlaylistManagerReceiver(Audio60964 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ((PM + "PLAYLIST_LOADED").equals(action)) {
			if (takePlaylist()) {
				// The loaded list is written back through the manager right away.
				activity.savePlaylist();
				activity.updateSeekBar();

				if (activity.isPlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
					Audio60964.startBlinking(activity);
				}
			}
		} else if ((PM + "PLAYLIST_NOT_LOADED").equals(action)) {
			// With nothing saved to load, the list is built from the resources.
			activity.expandPlaylist();
		} else if ((PM + "PLAYLIST_EXPANDED").equals(action)) {
			takePlaylist();
			activity.hideRefreshProgress();
		} else if ((PM + "ERROR").equals(action)) {
			String status = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");

			if ((status != null) && (PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING)) {
				activity.hideRefreshProgress();
			}
		}
	}

	/**
	 * Takes the manager's current playlist with the stored modes and hands it to the service,
	 * unless the service holds a list that does not match the old one. False when there is none.
	 */
	private boolean takePlaylist() {
		Playlist current = Audio60964_PlaylistManager.getCurrentPlaylist();

		if (current == null) {
			return false;
		}

		// Decided before activity.playlist is replaced.
		boolean syncService = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null)
				|| activity.audioService.getPlaylist().matches(activity.playlist));

		current.setRepeatMode(activity.getRepeatMode());
		current.setPlaylistMode(activity.getPlaylistMode());
		activity.playlist = current;
		activity.syncServicePlaylist(current);
		activity.refreshList(activity.getListView());
		Audio60964.updateModeIndicators(activity);

		if (syncService) {
			activity.audioService.setPlaylist(current);
			activity.audioService.refreshPlaylist();
		}

		return true;
	}
}
