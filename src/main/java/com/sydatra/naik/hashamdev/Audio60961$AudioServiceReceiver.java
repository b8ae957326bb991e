/*
 * Turns AudioService broadcasts into updates of the Audio60961 screen. A state change resets or
 * resumes the seek bar, elapsed time, play/pause buttons and title, then redraws the rows and
 * starts a new cache refresh. Position, now-playing text and error broadcasts each update one
 * view. The activity's fields are read and written directly, and a receiver registered without a
 * handler runs on the main thread.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the AudioService broadcasts registered in onStart; all are ignored unless the service
 * is playing this screen's playlist.
 */
public class Audio60961$AudioServiceReceiver extends BroadcastReceiver {
	final Audio60961 activity;

	public Audio60961$AudioServiceReceiver(Audio60961 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Another screen's playlist may be playing, and its broadcasts must not touch this
		// screen's views.
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		String action = intent.getAction();
		if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
			// valueOf throws when the STATE extra is missing or names no PlayerState constant.
			switch (PlayerState.valueOf(intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE"))) {
			case Preparing:
				activity.setTrackTitle(activity.audioService.getNowPlayingText());
				activity.updatePlayPauseButtons(true);
				Audio60961.showCurrentTime(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				Audio60961.resetSeekBar(activity);
				activity.updatePlayPauseButtons(false);
				Audio60961.showCurrentTime(activity);
				// The title is cleared unless it already shows the "no track" text.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				Audio60961.showCurrentTime(activity);
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				Audio60961.blinkCurrentTime(activity);
				break;
			default:
				break;
			}
			// This runs after every state branch, so each row is rebound against the new state and
			// the cache states are read again.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			activity.refreshCacheStates();
		} else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// The same value goes to the bar and, through formatTime, to the elapsed-time
				// text. A missing extra gives 0.
				int position = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(Audio60961.formatTime(position));
			}
		} else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
			// A null or empty text becomes the "no track" string. Only a real title can be blanked
			// while stopped.
			if (text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else if (activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
				// While stopped, a title is blanked unless "no track" is shown.
				text = "";
			}
			activity.setTrackTitle(text);
		} else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
			if (message != null) {
				activity.setTrackTitle(message);
			}
		}
	}
}
