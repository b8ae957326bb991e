/*
 * Turns the audio service's broadcasts into screen updates on the Audio60968 activity it is built
 * with. onStart registers it for the STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED,
 * TRACK_CHANGED and ERROR actions, and onStop unregisters it. Every broadcast is ignored unless
 * the activity's playlist matches the one the service holds, so a service playing another list
 * leaves this screen untouched. A state change switches the play and pause buttons, resets or
 * refreshes the seek bar and the blinking time, then redraws the rows and restarts the cache-state
 * refresh.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio60968$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; the receiver reads and writes the activity's package-visible
     * fields, such as seekBar, statusText and audioService, directly.
     */
    final Audio60968 activity;

    public Audio60968$AudioServiceReceiver(Audio60968 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
                String name = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
                intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(name);
                switch (state) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.stopProgressBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopProgressBlinking();
                        // The title is blanked only when it shows something other than the
                        // no_track text, so that placeholder stays on screen after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayButtons(true);
                        activity.stopProgressBlinking();
                        break;
                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.startProgressBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change, including the unlisted ones, redraws the rows and starts a
                // fresh cache-state refresh, which first cancels any run still going.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                activity.refreshCacheStates();
            } else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // While the service is stopped, a new non-empty text is replaced by an empty
                    // title unless the no_track text is showing. An empty or missing text always
                    // becomes no_track.
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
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
    
}
