/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls:
 * playback state, position, now-playing text and error messages. The activity registers one
 * instance in onStart and unregisters it in onStop, so updates arrive only while it is started.
 * Every broadcast is dropped unless the service holds a playlist matching the activity's own, so
 * another list's playback cannot change this screen.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio60953$AudioServiceReceiver extends BroadcastReceiver {
   final Audio60953 activity;

   public Audio60953$AudioServiceReceiver(Audio60953 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // isPlayingThisPlaylist is false when the service is unbound or holds another list, and then
      // the broadcast is ignored entirely.
      if(this.activity.isPlayingThisPlaylist()) {
         if("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
            intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name that is not a PlayerState
            // constant, and NullPointerException when the STATE extra is missing.
            switch(PlayerState.valueOf(state)) {
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               // Preparing counts as playing for the buttons, so Pause shows while the track
               // loads; the time label restarts at 0:00, and the bar at zero when it exists.
               Audio60953.updatePlayPause(this.activity, true);
               Audio60953.showCurrentTime(this.activity);
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setCurrentTimeText("0:00");
               break;
            case Stopped:
               Audio60953.resetSeekBar(this.activity);
               Audio60953.updatePlayPause(this.activity, false);
               Audio60953.showCurrentTime(this.activity);
               // On stop the title is blanked, unless it already shows the no_track text, which is
               // kept.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing: {
               Audio60953 owner = this.activity;
               Audio60953.seekBarUpdatesEnabled();
               // updateSeekBar reloads duration and position and schedules the position updater
               // while the service reports playing.
               this.activity.updateSeekBar();
               Audio60953.updatePlayPause(this.activity, true);
               Audio60953.showCurrentTime(this.activity);
               break;
            }
            case Paused:
               Audio60953.updatePlayPause(this.activity, false);
               // Paused keeps Play visible and starts the blinking current time, which the
               // showCurrentTime call in the other branches stops.
               Audio60953.blinkCurrentTime(this.activity);
               break;
            default:
               break;
            }

            // Every state change redraws the rows and starts a new cache refresh task.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
            this.activity.refreshCache();
         } else if("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // A missing position extra counts as 0, which resets the bar and shows the
               // formatted zero.
               int position = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTimeText(Audio60953.formatTime(position));
            } else {
               Audio60953 owner = this.activity;
               Audio60953.positionLoggingEnabled();
            }
         } else if("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio60953 owner = this.activity;
            Audio60953.nowPlayingUpdatesEnabled();
            String text = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
            // Example: an empty or missing text becomes the no_track string; a non-empty text that
            // arrives while the service is Stopped and the title is not no_track becomes an empty
            // title.
            if(text != null && text.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null
                     && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  text = "";
               }
            } else {
               text = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(text);
         } else if(!"com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)
               && "com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
            // TRACK_CHANGED broadcasts reach no branch and change nothing; an ERROR without a
            // message extra also leaves the title alone.
            String errorMessage = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
            if(errorMessage != null) {
               this.activity.setTrackTitle(errorMessage);
            }
         }
      }

   }
}
