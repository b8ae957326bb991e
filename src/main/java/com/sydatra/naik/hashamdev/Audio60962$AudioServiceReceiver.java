/*
 * Mirrors player broadcasts in the activity it is built with. State changes toggle play/pause,
 * blinking, the seek bar and the title; position changes move the seek bar; text changes and
 * errors set the title. Every action is dropped unless isPlayingPlaylist is true, so a service
 * playing another list leaves this screen alone.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio60962$AudioServiceReceiver extends BroadcastReceiver {
	final Audio60962 activity;	

	public Audio60962$AudioServiceReceiver(Audio60962 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isCurrentPlaylist = activity.isPlayingPlaylist();
		
		// Don't pick up changes coming from outside
		//  our playlist...
		if (isCurrentPlaylist) {
			BaseAdapter adapter;

			if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
				intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);

				// The STATE extra must be an exact PlayerState constant name, since
				// PlayerState.valueOf throws for a missing or unknown name.
				switch (PlayerState.valueOf(stateName)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						Audio60962.setPlayPauseState(activity, true);
						Audio60962.stopBlinking(activity);
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setCurrentTime("0:00");
						
						break;
						
					case Stopped:
						Audio60962.resetSeekBar(activity);
						Audio60962.setPlayPauseState(activity, false);
						Audio60962.stopBlinking(activity);
						
						if (activity.statusText != null) {
							// The title is blanked unless it already shows the no_track text, so
							// that placeholder survives a stop.
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						
						break;
						
					case Playing:
						Audio60962.traceStateChanges();
						// Re-reads duration and position from the service and restarts the
						// one-second seek updates while it plays.
						activity.updateSeekBar();
						Audio60962.setPlayPauseState(activity, true);
						Audio60962.stopBlinking(activity);
						
						break;
						
					case Paused:
						Audio60962.setPlayPauseState(activity, false);
						Audio60962.startBlinking(activity);
						
						break;
						
					default:
						break;
				}

				// Any state change redraws the rows and recomputes cache states, so the list
				// follows the player.
				adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				activity.refreshCacheStates();
			} else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra reads as 0, which moves the bar back to the start.
					int seekPosition = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(Audio60962.formatTime(seekPosition));
				} else {
					Audio60962.tracePositionChanges();
				}
			} else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio60962.traceTextChanges();

				String nowPlayingText = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");

				// Non-empty text is blanked when the service is stopped and the title is not
				// already the no_track text. Empty or missing text becomes the no_track string.
				if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
					if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)
							&& (activity.statusText != null)
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = activity.getString(R.string.no_track);
				}

				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)
					&& "com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");

				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
