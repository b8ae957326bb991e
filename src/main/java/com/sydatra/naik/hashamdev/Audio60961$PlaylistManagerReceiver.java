package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles Audio60961_PlaylistManager results: a loaded or expanded list becomes the screen's
 * playlist, with the repeat and shuffle modes from the preferences.
 */
public class Audio60961$PlaylistManagerReceiver extends BroadcastReceiver {
	private static final String BROADCAST = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.broadcast.";
	final Audio60961 activity;

	public Audio60961$PlaylistManagerReceiver(Audio60961 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((BROADCAST + "PLAYLIST_LOADED").equals(action)) {
			// A loaded list is saved again; an expanded one was saved by the manager.
			if (adoptPlaylist()) {
				activity.savePlaylist();
				activity.updateSeekBar();
				if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					Audio60961.blinkCurrentTime(activity);
				}
			}
		} else if ((BROADCAST + "PLAYLIST_NOT_LOADED").equals(action)) {
			activity.expandPlaylist();
		} else if ((BROADCAST + "PLAYLIST_EXPANDED").equals(action)) {
			adoptPlaylist();
			activity.hideRefreshProgress();
		} else if ((BROADCAST + "ERROR").equals(action)) {
			String status = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
			if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
				activity.hideRefreshProgress();
			}
		}
	}

	/**
	 * Makes the manager's current playlist the screen's and shows it; the service takes it when it
	 * had no playlist or played the old one. False when there is none.
	 */
	private boolean adoptPlaylist() {
		// Compared against the old playlist, before it is replaced.
		boolean updateServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
				|| activity.audioService.getPlaylist().matches(activity.playlist));
		Playlist newPlaylist = Audio60961_PlaylistManager.getCurrentPlaylist();
		if (newPlaylist == null) {
			return false;
		}
		activity.playlist = newPlaylist;
		newPlaylist.setRepeatMode(activity.getRepeatMode());
		newPlaylist.setPlaylistMode(activity.getPlaylistMode());
		Audio60961.syncServicePlaylist(activity, newPlaylist);
		activity.updateListView(activity.getListView());
		Audio60961.updateIndicators(activity);
		if (updateServicePlaylist) {
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refreshPlaylist();
		}
		return true;
	}
}
