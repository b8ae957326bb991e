/*
 * Turns playback broadcasts into updates of an Audio59797 screen, and does so only while the
 * activity's playlist matches the one the audio service holds. A state change sets the play/pause
 * buttons, the paused blinking, the seek bar and the title. After that, every state change redraws
 * the list rows and starts a cache refresh. Position broadcasts move the seek bar and the elapsed
 * time. Now-playing text becomes the title, and error messages replace the title.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio59797$AudioServiceReceiver extends BroadcastReceiver {
	final Audio59797 activity;

	public Audio59797$AudioServiceReceiver(Audio59797 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Broadcasts about another playlist are ignored, so this screen never shows the progress
		// of a list it is not displaying.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
				intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant; Enum.valueOf
				// throws on null or on any other text.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.markPausedIndicator();
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.clearPausedIndicator();
						break;
					case Preparing:
						// On Preparing, the title comes from the service when it is bound, and the
						// time resets to zero before any position broadcast arrives.
						if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						activity.clearPausedIndicator();
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.clearPausedIndicator();
						// A stop clears only a real title. If the title already shows the no-track
						// string, that placeholder stays.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so they reflect the new player state.
				final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
				activity.startCacheRefresh();
			} else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped until the seek bar has been looked up;
				// updateSeekBar and resetSeekBar do that lookup.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					// While the service is stopped, a real title is blanked instead of shown. This
					// happens only if the current title is not already the no-track string.
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the title unchanged.
				String error = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
				if (error != null)
					activity.setTrackTitle(error);
			}
		}
	}
}
