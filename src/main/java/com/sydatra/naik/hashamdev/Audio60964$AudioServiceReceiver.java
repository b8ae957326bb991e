/*
 * Dispatches on the broadcast action and writes straight into the owning activity's
 * package-visible fields and helpers. A state change resets or refreshes the seek bar, play/pause
 * buttons and blinking time label, then redraws the rows and restarts the cache-state refresh. A
 * position change moves the seek bar and time label, while text changes and errors rewrite the
 * title. The seekBar and statusText fields may be null, for example after onStop, so each use
 * checks them first.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from AudioService broadcasts while the service plays the activity's list.
 * It is registered in onStart and unregistered in onStop.
 */
public class Audio60964$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The owning activity; every view, field and service the receiver touches is reached through
	 * it.
	 */
	final Audio60964 activity;

	public Audio60964$AudioServiceReceiver(Audio60964 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Events for another list are dropped.
		if (!activity.isPlayingPlaylist()) {
			return;
		}

		if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
			// Enum.valueOf throws IllegalArgumentException for a name no PlayerState has, and
			// NullPointerException when the STATE extra is missing.
			switch (PlayerState.valueOf(intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE"))) {
				case Preparing:
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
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

					// The title is blanked only when it is not already the no_track text, so that
					// placeholder survives a stop.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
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
					// The current-time label blinks until the next state change.
					Audio60964.startBlinking(activity);
					break;

				default:
					break;
			}

			// The adapter is null until refreshList first runs; when present, the rows are redrawn
			// so they show the new player state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			activity.refreshCacheStates();
		} else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// The value is in the same units as the seek bar's max, which updateSeekBar takes
				// from getDuration; a missing extra gives 0 and "0:00".
				int seekPosition = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);

				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTime(Audio60964.formatTime(seekPosition));
			}
		} else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");

			// An empty text shows no_track; while stopped, any other title is blanked.
			if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else if ((activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null)
					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
				nowPlayingText = "";
			}

			activity.setTrackTitle(nowPlayingText);
		} else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");

			if (message != null) {
				activity.setTrackTitle(message);
			}
		}
	}
}
