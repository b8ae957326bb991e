/*
 * Turns the player service's broadcasts into updates of the Audio60958 screen, but only while the
 * service holds a playlist that matches the screen's. Broadcasts for any other playlist are
 * dropped before the action is read. A state change resets or refreshes the seek bar, switches the
 * play and pause buttons, and starts or stops the blinking time; it then redraws the list and
 * restarts the cache-state task. A position change moves the bar and the current time, a text
 * change sets the title, and an error message replaces the title. The receiver reads and writes
 * the activity's fields directly and is registered in onStart and unregistered in onStop.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts in Audio60958 while the service plays its playlist.
 */
public class Audio60958$AudioServiceReceiver
  extends BroadcastReceiver {

  /**
   * The screen whose views, playlist and service reference every branch uses; it is set once by
   * the constructor.
   */
  final Audio60958 activity;

  public Audio60958$AudioServiceReceiver(final Audio60958 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // This check runs before the action is read, so no broadcast touches the views when the
    // service plays another screen's playlist or is not bound (isPlayingPlaylist is false while
    // audioService is null).
    if (!activity.isPlayingPlaylist()) {
      return;
    }
    if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
      // valueOf throws IllegalArgumentException for a name outside PlayerState, and
      // NullPointerException when the extra is missing.
      final PlayerState state = PlayerState.valueOf(intent.getStringExtra(
          "com.sydatra.naik.hashamdev.extra.STATE"));
      switch (state) {
        case Preparing:
          // A new track is starting: its text comes from the service, pause is shown, the time
          // stops blinking and the bar and time go back to zero.
          activity.setTrackTitle(activity.audioService.getNowPlayingText());
          activity.updatePlayPauseButtons(true);
          activity.stopTimeBlink();
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeCurrent("0:00");
          break;
        case Stopped:
          // Stopped puts the bar at 0 and shows play; resetSeekBar also looks up the bar if it is
          // not yet cached.
          activity.resetSeekBar();
          activity.updatePlayPauseButtons(false);
          activity.stopTimeBlink();
          // The title is cleared unless it shows the no_track placeholder.
          if (activity.statusText != null &&
              !activity.statusText.equals(activity.getString(R.string.no_track))) {
            activity.setTrackTitle("");
          }
          break;
        case Playing:
          // refreshSeekBar reads the duration and position from the service and schedules the next
          // progress update while playing.
          activity.refreshSeekBar();
          activity.updatePlayPauseButtons(true);
          activity.stopTimeBlink();
          break;
        case Paused:
          activity.updatePlayPauseButtons(false);
          // Paused starts the blinking of the current time through the activity's private
          // controller.
          Audio60958.startBlinking(activity);
          break;
        default:
          break;
      }
      // This runs for every state, including ones the switch ignores, so the rows and the cache
      // states follow each change.
      final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
      activity.refreshCacheStates();
    } else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
      if (activity.seekBar != null) {
        // A missing position extra counts as 0, which moves the bar to the start and shows 0:00.
        final int seekPosition = intent.getIntExtra(
            "com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(seekPosition);
        activity.setTimeCurrent(Audio60958.formatTime(seekPosition));
      }
    } else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      String trackTitle = intent.getStringExtra(
          "com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
      // Empty text shows the no_track placeholder; while stopped, other text is blanked as above.
      if (trackTitle == null || trackTitle.length() == 0) {
        trackTitle = activity.getString(R.string.no_track);
      } else if (activity.audioService.getState() == PlayerState.Stopped
          && activity.statusText != null
          && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        trackTitle = "";
      }
      activity.setTrackTitle(trackTitle);
    } else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
      final String errorMessage = intent.getStringExtra(
          "com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
      // A broadcast without a message leaves the current title as it is.
      if (errorMessage != null) {
        activity.setTrackTitle(errorMessage);
      }
    }
  }

}
