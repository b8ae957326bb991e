/*
 * Connects Audio60953 to the audio service. On connect it stores the service, marks it bound,
 * updates the seek bar and starts the time blink when paused, then reconciles playlists, runs any
 * pending first-track play, and refreshes the mode indicators.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with the activity's.
 */
final class Audio60953AudioConnection implements ServiceConnection {

    final Audio60953 owner;

    Audio60953AudioConnection(Audio60953 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceConnected = true;
        owner.updateSeekBar();
        Audio60953.positionLoggingEnabled();
        if (owner.audioService.getState() == PlayerState.Paused)
            Audio60953.blinkCurrentTime(owner);
        if (owner.playlist != null && owner.audioService != null) {
            Playlist playlist = owner.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.setAutoResume(Audio60953.cacheLoggingEnabled());
            } else
            if (owner.playlist.matches(playlist)) {
                // After this both hold the same Playlist object, so the adapter is pointed at it
                // too.
                owner.playlist = playlist;
                owner.audioService.refreshPlaylist();
                owner.audioService.setAutoResume(Audio60953.cacheLoggingEnabled());
                Audio60953.cacheLoggingEnabled();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) owner.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            Audio60953.cacheLoggingEnabled();
            // needsSync is handled only when the activity has a playlist, and is cleared only
            // after playFirstTrack returns.
            if (owner.needsSync) {
                Audio60953.playFirstTrack(owner);
                Audio60953.clearNeedsSync(owner);
            }
        }
        // Runs whether or not a playlist was reconciled.
        Audio60953.updateModeIndicators(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; the audioService field keeps its value.
        owner.serviceConnected = false;
    }
}
