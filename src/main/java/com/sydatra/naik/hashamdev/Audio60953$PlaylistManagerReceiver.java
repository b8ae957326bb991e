/*
 * Applies the playlist manager's results to the activity: a loaded or expanded playlist replaces
 * the activity's list, takes the stored shuffle and repeat modes, is reconciled with the audio
 * service and redraws the list. A failed load starts an expansion, and an expansion's end or
 * failure hides the refresh spinner. The activity registers it in onStart and removes it in
 * onStop, so results that arrive while the activity is stopped are not seen here.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60953$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio60953 activity;

   public Audio60953$PlaylistManagerReceiver(Audio60953 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean syncService = true;
      String action = intent.getAction();
      if("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Decided against the old list, before it is replaced: && groups first, so the service is
         // re-given the list at the end when it is bound and has either no playlist or one
         // matching the old list. An unbound service, or one holding a list that does not match,
         // is left alone.
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
            syncService = false;
         }

         // The modes come from getRepeatMode and getPlaylistMode, which read shared preferences
         // first, so the user's current choice overrides whatever the loaded list carried.
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist loaded = Audio60953_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.activity.playlist = loaded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            Audio60953.syncServicePlaylist(this.activity, this.activity.playlist);
            Audio60953.refreshList(this.activity, this.activity.getListView());
            Audio60953.updateModeIndicators(this.activity);
            // Only the loaded branch writes the list back; the expand path asks the manager to
            // save through the SAVE_AFTER_EXPANDING extra set in expandPlaylist.
            this.activity.savePlaylist();
            if(syncService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refreshPlaylist();
            }

            Audio60953 owner = this.activity;
            Audio60953.seekBarUpdatesEnabled();
            this.activity.updateSeekBar();
            Audio60953 host = this.activity;
            Audio60953.positionLoggingEnabled();
            // updateSeekBar does not start the blink, so a paused service gets the blinking time
            // restored here.
            if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
               Audio60953.blinkCurrentTime(this.activity);
            }

            Audio60953 parent = this.activity;
            Audio60953.cacheLoggingEnabled();
         }
      } else if("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No usable cached file: the playlist is rebuilt from the resource arrays, and the answer
         // returns as PLAYLIST_EXPANDED or ERROR.
         this.activity.expandPlaylist();
      } else if("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
            syncService = false;
         }

         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist expanded = Audio60953_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.activity.playlist = expanded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            Audio60953.syncServicePlaylist(this.activity, this.activity.playlist);
            Audio60953.refreshList(this.activity, this.activity.getListView());
            Audio60953.updateModeIndicators(this.activity);
            if(syncService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refreshPlaylist();
            }

            Audio60953 owner = this.activity;
            Audio60953.cacheLoggingEnabled();
         }

         // The spinner is hidden even when the manager hands over no playlist.
         this.activity.hideProgressSpinner();
      } else if(!"com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.ERROR".equals(action)) {
         String status = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
         if(status != null) {
            // valueOf throws on a status name that is not a PlaylistStatus constant; only
            // ERROR_EXPANDING has an effect, and PLAYLIST_SAVED reaches no branch.
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            switch(playlistStatus) {
            case ERROR_EXPANDING:
               this.activity.hideProgressSpinner();
               break;
            default:
               break;
            }
         }
      }

   }
}
