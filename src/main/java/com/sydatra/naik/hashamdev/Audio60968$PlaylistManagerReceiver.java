/*
 * Reacts to the playlist manager's broadcasts for the Audio60968 activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the repeat and shuffle
 * modes the activity already had. It is then pushed into the audio service and shown in the list;
 * only the loaded path also saves it and refreshes the seek bar. A not-loaded broadcast asks the
 * activity to expand the playlist, and both an expansion result and an ERROR_EXPANDING status hide
 * the refresh spinner.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60968$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio60968 activity;

    public Audio60968$PlaylistManagerReceiver(Audio60968 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // tracksChanged is computed against the old activity.playlist, before it is replaced.
            // It is true when the service has no playlist or holds one matching the old list. It
            // can only be true when audioService was non-null here, which the later setPlaylist
            // call relies on.
            boolean tracksChanged = false;
            if (activity.audioService != null) {
                Playlist oldPlaylist = activity.audioService.getPlaylist();
                if (oldPlaylist == null || oldPlaylist.matches(activity.playlist)) {
                    tracksChanged = true;
                }
            }
            // The modes are read before the playlist is swapped. getRepeatMode and getShuffleMode
            // return the values stored in preferences, so the user's choices carry over onto the
            // new list.
            RepeatMode oldRepeatMode = activity.getRepeatMode();
            PlaylistMode oldPlaylistMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio60968_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(oldPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // savePlaylist hands the new list to the manager through its static holder and
                // starts a SAVE request for PLAYLIST_FILENAME.
                activity.savePlaylist();
                if (tracksChanged) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                if (activity.audioService != null) {
                    // The time display starts blinking again only when the service is paused on
                    // this playlist.
                    if (activity.isPlayingPlaylist()) {
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            activity.startProgressBlinking();
                        }
                    }
                }
            }
        } else if ("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expand it here on this end:
            activity.expandPlaylist();
        } else if ("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean tracksChanged = false;
            if (activity.audioService != null) {
                Playlist oldPlaylist = activity.audioService.getPlaylist();
                if (oldPlaylist == null || oldPlaylist.matches(activity.playlist)) {
                    tracksChanged = true;
                }
            }
            RepeatMode oldRepeatMode = activity.getRepeatMode();
            PlaylistMode oldPlaylistMode = activity.getShuffleMode();

            Playlist newPlaylist = Audio60968_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(oldPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (tracksChanged) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager returned no playlist, so the spinner started by
            // expandPlaylist goes away on every PLAYLIST_EXPANDED broadcast.
            activity.hideRefreshProgress();
        } else if ("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.ERROR".equals(action)) {
            String name = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
            if (name != null) {
                // A status name that is not a PlaylistStatus constant makes valueOf throw. Only
                // ERROR_EXPANDING leads to any action.
                PlaylistStatus status = PlaylistStatus.valueOf(name);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
}
