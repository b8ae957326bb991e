/*
 * Turns AudioService broadcasts into screen updates on the Audio60957 activity it was built with,
 * reaching into that activity's package-visible fields and methods. The action string picks a
 * branch. State changes switch the play and pause buttons, the seek bar and the blinking time.
 * Position changes move the seek bar, and text and error broadcasts set the title. Nothing is done
 * unless the activity's own playlist is the one the service is playing, so playback of another
 * list leaves this screen untouched.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for AudioService.
 */
public class Audio60957$AudioServiceReceiver
  extends BroadcastReceiver {

  /**
   * The activity whose views are updated; fixed at construction.
   */
  final Audio60957 activity;

  public Audio60957$AudioServiceReceiver(final Audio60957 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // isPlayingPlaylist is false while the service is unbound or the activity has no playlist, so
    // each branch below runs only with both present, though views such as seekBar still need null
    // checks.
    if (activity.isPlayingPlaylist()) {
      if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
        final String stateName = intent.getStringExtra(
            "com.sydatra.naik.hashamdev.extra.STATE");
        intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
        // valueOf throws IllegalArgumentException for a name that is no PlayerState constant, and
        // NullPointerException when the STATE extra is missing, so senders must put the exact enum
        // name.
        PlayerState state = PlayerState.valueOf(stateName);
        switch (state) {
          case Preparing:
            // The title, time, and seek bar may not yet be ready.
            if (activity.audioService != null) {
              activity.setTrackTitle(
                  activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlink();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            break;

          case Stopped:
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.stopTimeBlink();
            // statusText holds the last title set through setTrackTitle; the title is blanked only
            // when it is not the no_track placeholder, so that text stays visible after a stop.
            if (activity.statusText != null &&
                !activity.statusText.equals(
                    activity.getString(R.string.no_track))) {
              // Clear the title while stopped.
              activity.setTrackTitle("");
            }
            break;

          case Playing:
            // Refresh the seek bar and stop the time blinking.
            activity.refreshSeekBar();
            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlink();
            break;

          // Pausing starts the time blink through the activity's progress controller; Playing,
          // Stopped and Preparing all stop it again.
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.startTimeBlink();
            break;

          default:
            break;
        }
        // After any state change the list rows are redrawn from the adapter, and
        // refreshCacheStates starts a fresh background task after cancelling any earlier one.
        BaseAdapter adapter =
            (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        activity.refreshCacheStates();
      } else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // The SEEK_POSITION extra defaults to 0, so a broadcast without it rewinds the bar and
          // shows that value through TimeFormatter.
          final int seekPosition = intent.getIntExtra(
              "com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);
          activity.setCurrentTimeText(
              TimeFormatter.format(seekPosition));
        }
      } else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String trackTitle = intent.getStringExtra(
            "com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
        // An empty or missing text becomes the no_track string. A real title is blanked while the
        // service is Stopped, unless the title on screen is the no_track placeholder. For example,
        // stopped with "no track" shown and new text "Song" keeps "Song", while stopped with "Song
        // A" shown blanks it.
        if (trackTitle == null || trackTitle.length() == 0) {
          trackTitle = activity.getString(R.string.no_track);
        } else {
          if (activity.audioService != null &&
              activity.audioService.getState() == PlayerState.Stopped) {
            if (activity.statusText != null) {
              if (!activity.statusText.equals(
                  activity.getString(R.string.no_track))) {
                trackTitle = "";
              }
            }
          }
        }
        activity.setTrackTitle(trackTitle);
      } else if ("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)) {
        // Nothing to do for a track change.
      } else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra(
            "com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
        // An ERROR broadcast without a message leaves the title as it is.
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }

}
