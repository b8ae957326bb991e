/*
 * Handles the playlist manager's result broadcasts for Audio60958. A loaded or expanded playlist
 * is read from Audio60958_PlaylistManager's current playlist, given the modes stored in
 * preferences, and made the screen's playlist; it is then handed to the player service and shown.
 * A load is also saved back and refreshes the seek bar. When no saved file could be loaded, the
 * screen expands the playlist from its arrays; a finished expand or an expand error hides the
 * refresh progress indicator. PLAYLIST_SAVED and the other error statuses are registered for in
 * onStart but lead to no action here.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs the playlists Audio60958_PlaylistManager delivers in Audio60958, with the stored repeat
 * and shuffle modes.
 */
public class Audio60958$PlaylistManagerReceiver extends BroadcastReceiver {

  /**
   * This is the shared prefix; each action below is this prefix plus a suffix, and these are the
   * names onStart registers.
   */
  private static final String BROADCAST =
      "com.sydatra.naik.hashamdev.Audio60958.PlaylistManager.broadcast.";

  final Audio60958 activity;

  public Audio60958$PlaylistManagerReceiver(final Audio60958 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // A load and an expand follow the same install path but differ in saving, in refreshing the
    // seek bar and in hiding the progress indicator.
    final boolean loaded = (BROADCAST + "PLAYLIST_LOADED").equals(action);
    if (loaded || (BROADCAST + "PLAYLIST_EXPANDED").equals(action)) {
      // Decided against the old playlist: the service had none, or one matching ours.
      final boolean updateServicePlaylist = activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
              activity.audioService.getPlaylist().matches(activity.playlist));
      final Playlist newPlaylist = Audio60958_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        // The modes stored in preferences override whatever the manager's copy carries.
        newPlaylist.setRepeatMode(activity.getRepeatMode());
        newPlaylist.setPlaylistMode(activity.getPlaylistMode());
        // This is assigned only after updateServicePlaylist was computed, so that test compared
        // the service list against the previous playlist.
        activity.playlist = newPlaylist;
        activity.syncServicePlaylist(newPlaylist);
        activity.updatePlaylistView(activity.getListView());
        Audio60958.updateModeIndicators(activity);
        // Only a loaded list is saved here; an expand request already asks the manager to save
        // after expanding.
        if (loaded) {
          activity.savePlaylist();
        }
        // This covers a service list that matched the old playlist but not the new one:
        // syncServicePlaylist returned early for it, and the new list is installed here.
        if (updateServicePlaylist) {
          activity.audioService.setPlaylist(newPlaylist);
          activity.audioService.refreshPlaylist();
        }
        if (loaded) {
          activity.refreshSeekBar();
          // The blinking time resumes when the reloaded playlist is the one the service holds and
          // has paused.
          if (activity.isPlayingPlaylist()
              && activity.audioService.getState() == PlayerState.Paused) {
            Audio60958.startBlinking(activity);
          }
        }
      }
      // The indicator is hidden even when getCurrentPlaylist returned null, so a finished expand
      // does not leave the spinner running.
      if (!loaded) {
        activity.hideProgressIndicator();
      }
    } else if ((BROADCAST + "PLAYLIST_NOT_LOADED").equals(action)) {
      // With no usable saved file, the list is built from the arrays and expanded, which shows the
      // progress indicator.
      activity.expandPlaylist();
    } else if ((BROADCAST + "ERROR").equals(action)) {
      final String status = intent.getStringExtra(
          "com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
      // Only an expand error stops the indicator; other statuses are ignored, and valueOf throws
      // for a name that is not a PlaylistStatus.
      if (status != null
          && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
        activity.hideProgressIndicator();
      }
    }
  }

}
