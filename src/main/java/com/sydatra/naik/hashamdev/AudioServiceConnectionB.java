/*
 * Binds an Audio60964 screen to the audio service, stores the service and refreshes the seek bar.
 * It blinks the time display while playback is paused, then matches the two playlists with
 * auto-resume set to false. A pending sync plays the first track once, and the mode indicators
 * update on every connect.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionB implements ServiceConnection {

    final Audio60964 owner;

    AudioServiceConnectionB(Audio60964 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A ClassCastException is thrown here if the binder is not a ServiceBinder.
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceConnected = true;
        owner.updateSeekBar();
        if (owner.audioService.getState() == PlayerState.Paused)
            Audio60964.startBlinking(owner);
        if (owner.playlist != null && owner.audioService != null) {
            Playlist playlist = owner.audioService.getPlaylist();
            // If the service playlist is null or empty, the screen's playlist becomes the
            // service's playlist.
            if (playlist == null || playlist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.setAutoResume(false);
            } else
            if (owner.playlist.matches(playlist)) {
                // On a match, the service's instance replaces the screen's, so both refer to the
                // same object.
                owner.playlist = playlist;
                owner.audioService.refreshPlaylist();
                owner.audioService.setAutoResume(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) owner.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            if (owner.pendingSync) {
                Audio60964.playFirstTrack(owner);
                Audio60964.clearPlaylistSync(owner);
            }
        }
        Audio60964.updateModeIndicators(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is reset here; owner.audioService still points to the old service.
        owner.serviceConnected = false;
    }
}
