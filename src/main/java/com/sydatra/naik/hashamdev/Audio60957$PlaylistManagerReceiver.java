/*
 * Applies playlist manager results to the Audio60957 activity. A loaded or expanded playlist is
 * read from Audio60957_PlaylistManager's static holder and given the repeat and shuffle modes
 * saved in preferences. It is then installed as the activity's playlist, synced to the service and
 * shown in the list. A failed load falls back to asking the manager to expand the playlist. The
 * expanded result and an ERROR_EXPANDING error both hide the refresh progress indicator. The
 * service is switched to the new list directly as well when it had none or held a list matching
 * the activity's previous one.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for PlaylistManager.
 */
public class Audio60957$PlaylistManagerReceiver extends BroadcastReceiver {

  final Audio60957 activity;

  public Audio60957$PlaylistManagerReceiver(final Audio60957 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // The playlist will be found in Audio60957_PlaylistManager, who loaded it.
      boolean updateServicePlaylist =
          activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
              activity.audioService.getPlaylist().matches(activity.playlist));
      // updateServicePlaylist was decided against the old playlist, before it is replaced below. It
      // holds when the service had no list, or had one matching the activity's.
      RepeatMode repeatMode = activity.getRepeatMode();
      // The modes come from preferences, so the user's saved choice replaces any modes the
      // incoming list carried.
      PlaylistMode playlistMode = activity.getPlaylistMode();
      // The broadcast carries no playlist, so it is read from the manager's static holder; when
      // that is null nothing below runs.
      Playlist newPlaylist = Audio60957_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        // syncServicePlaylist runs after playlist has been replaced, so its isSame test compares
        // the service's list with the new list itself; it carries the service's current track over
        // when the lists match.
        activity.syncServicePlaylist(activity.playlist);
        activity.updatePlaylistView(activity.getListView());
        activity.updateIndicators();
        // Loaded lists are saved again at once. The expanded branch skips this; the expand request
        // built by expandPlaylist carries SAVE_AFTER_EXPANDING set to true.
        activity.savePlaylist();
        // Uses the decision taken before the swap; audioService was non-null then, and nothing in
        // this branch clears it.
        if (updateServicePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        activity.refreshSeekBar();

        // If playback is paused, start the time blinking.
        if (activity.audioService != null &&
            activity.isPlayingPlaylist() &&
            activity.audioService.getState() == PlayerState.Paused) {
          activity.startTimeBlink();
        }
      }
    } else if ("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // The playlist couldn't be loaded, so it will be expanded.
      activity.expandPlaylist();
    } else if ("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // Same decision and update as for a loaded list, without the save, the seek bar refresh or
      // the blink check.
      boolean updateServicePlaylist =
          activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
              activity.audioService.getPlaylist().matches(activity.playlist));
      RepeatMode repeatMode = activity.getRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist newPlaylist = Audio60957_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updatePlaylistView(activity.getListView());
        activity.updateIndicators();
        if (updateServicePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
      }
      // Hidden even when no playlist was produced, since this broadcast ends the expansion that
      // showProgressIndicator was shown for.
      activity.hideProgressIndicator();
    } else if ("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
      // Nothing to do.
    } else if ("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      String statusString = intent.getStringExtra(
          "com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
      if (statusString != null) {
        // valueOf throws for a STATUS that is no PlaylistStatus name; only ERROR_EXPANDING changes
        // anything here, and other errors are ignored.
        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        switch (status) {
          case ERROR_EXPANDING:
            activity.hideProgressIndicator();
            break;
          default:
            break;
        }
      }
    }
  }

}
