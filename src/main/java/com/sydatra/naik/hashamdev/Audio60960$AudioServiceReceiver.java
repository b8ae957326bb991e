/*
 * Keeps an Audio60960 screen in step with the player service's broadcasts, and acts on them only
 * while isPlayingPlaylist says the service holds the activity's own playlist. STATE_CHANGED drives
 * the play/pause buttons, the current-time label (steady through showCurrentTime, blinking through
 * blinkCurrentTime), the seek bar and the title, then redraws the list rows and restarts the
 * cache-state scan. POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title, and TRACK_CHANGED is accepted without action. The activity registers an instance in
 * onStart and unregisters it in onStop, so broadcasts arrive only between those calls.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio60960$AudioServiceReceiver extends BroadcastReceiver {
		final Audio60960 activity;

		public Audio60960$AudioServiceReceiver(Audio60960 activity) {
			super();
			this.activity = activity;
		}

		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

            // Only handle when we're currently playing.
            if (activity.isPlayingPlaylist()) {
				if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
					intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
					// PlayerState.valueOf throws NullPointerException when the STATE extra is
					// missing and IllegalArgumentException for a name the enum lacks.
					switch (PlayerState.valueOf(stateName)) {
                        case Preparing:
                            if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							// Preparing counts as playing for the buttons, and the time label
							// stops blinking before it is reset to 0:00 below.
							Audio60960.setPlayPauseState(activity, true);
							Audio60960.showCurrentTime(activity);

                            // Set the seekbar to 0:00
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;
						case Stopped:
							// resetSeekBar looks the seek bar up again when onStop has cleared it,
							// then sets it and the time label to zero.
							Audio60960.resetSeekBar(activity);
							Audio60960.setPlayPauseState(activity, false);
							Audio60960.showCurrentTime(activity);

                           /* If we're stopped, clear the track title unless it
                             * already shows the "no track" text.
                             */
							if (activity.statusText != null
									&& !activity.statusText
											.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						case Playing:
							Audio60960.traceStateEnabled();
                            activity.updateSeekBar();
							Audio60960.setPlayPauseState(activity, true);
							Audio60960.showCurrentTime(activity);
							break;
						case Paused:
							Audio60960.setPlayPauseState(activity, false);
							Audio60960.blinkCurrentTime(activity);
							break;
						default:
							break;
					}

					// Every state change ends by redrawing the rows and restarting the cache scan;
					// refreshCacheStates cancels a scan still running before starting a new one.
					BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					activity.refreshCacheStates();
				} else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The position is in the unit the seek bar's max uses (updateSeekBar sets
						// it from getDuration), and formatTime treats it as milliseconds; a
						// missing extra reads as 0.
						int position = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
                        activity.setCurrentTime(Audio60960.formatTime(position));
					} else {
						Audio60960.tracePositionEnabled();
					}
				} else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio60960.traceNowPlayingEnabled();
					String nowPlayingText = intent
							.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
                    // A null or empty text is replaced by the no_track string.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else {
                        // Still, if we're stopped, don't show "now playing" text...
						if (activity.audioService != null) {
							if (activity.audioService.getState() == PlayerState.Stopped) {
								if (activity.statusText != null
										&& !activity.statusText
												.equals(activity.getString(R.string.no_track))) {
									nowPlayingText = "";
								}
							}
						}
					}

					activity.setTrackTitle(nowPlayingText);
				} else if ("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)) {
					/* Nothing to do here. */
				} else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
					// A broadcast without the message extra leaves the current title in place.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
