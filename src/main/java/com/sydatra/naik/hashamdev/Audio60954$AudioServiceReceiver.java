/*
 * Turns the audio service's broadcasts into updates of the activity's title, seek bar, time label,
 * play/pause buttons and list rows. Every action is ignored unless isPlayingThisPlaylist reports
 * that the service is playing the activity's own playlist, so broadcasts about another list never
 * touch this screen.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio60954$AudioServiceReceiver extends BroadcastReceiver {
	final Audio60954 activity;

	public Audio60954$AudioServiceReceiver(Audio60954 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Gate for all actions: a service playing some other playlist must not change this screen.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
				intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
				// Enum.valueOf needs the exact constant name; a missing or unknown STATE extra
				// throws here.
				PlayerState ps = PlayerState.valueOf(state);
				switch (ps) {
				// A new track is loading, so the title is taken from the service and the seek bar
				// and time are reset to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTicker();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTicker();
					break;
				// The paused state runs the ticker, while every other state stops it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTicker();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTicker();
					// Blanks the title on stop unless it already shows the no-track text.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Redraws the rows after any state change so per-track state in the list stays
				// current.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				activity.refreshCacheStates();
			} else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			} else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
				// An empty text falls back to the no-track string; a non-empty text is blanked
				// while the service is stopped, unless the title already shows no-track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null) {
					if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
