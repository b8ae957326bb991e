/*
 * Turns audio service broadcasts into updates of the audio list activity's player controls.
 * Nothing happens unless the activity's playlist matches the service's playlist, so broadcasts
 * about any other playlist are dropped. A state change sets the play and pause buttons, the seek
 * bar, the elapsed time and the blinking. It then redraws the list and starts a fresh cache
 * refresh task. Position, now-playing text and error broadcasts each update only the seek bar, the
 * time or the title.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio59796$AudioServiceReceiver extends BroadcastReceiver {
	final Audio59796 activity;

	public Audio59796$AudioServiceReceiver(Audio59796 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
				intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException for a name PlayerState does not
				// declare, and NullPointerException when the STATE extra is missing.
				switch (PlayerState.valueOf(stateString)) {
				case Preparing:
					if (activity.mService != null) {
						activity.setTrackTitle(activity.mService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// The title is blanked only when it differs from the no_track text, so that
					// placeholder stays on screen after a stop.
					if (activity.statusText != null
							&& (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;
				default:
					break;
				}
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				// Each state broadcast creates and starts a new task, and it is handed the
				// activity before it runs. The field is overwritten without cancelling the earlier
				// task; onStop cancels only the one stored last.
				activity.cacheRefreshTask = new CacheRefreshTask();
				activity.cacheRefreshTask.player = activity;
				activity.cacheRefreshTask.execute();
			} else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int currentPosition =
							intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime(Audio59796.formatTime(currentPosition));
				}
			} else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String message = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. Other text is replaced by an empty title
				// while the service is stopped, unless the title already reads no_track. Example:
				// stopped service, title "Talk 3", new text "Talk 4" gives "".
				if (message == null || message.length() == 0) {
					message = activity.getString(R.string.no_track);
				} else if (activity.mService != null
						&& activity.mService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					message = "";
				}
				activity.setTrackTitle(message);
			} else if (!"com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)
					&& "com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch; TRACK_CHANGED and any other action change
				// nothing. A null message leaves the current title in place.
				String errorMsg = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");

				if (errorMsg != null) {
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
