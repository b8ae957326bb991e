/*
 * Binds an Audio60962 screen to the audio service and then matches the screen's playlist with the
 * one the service holds. On connect it stores the service, refreshes the seek bar and starts
 * blinking if playback is paused. A missing or empty service playlist is replaced by the screen's
 * playlist. A matching service playlist replaces the screen's copy and the adapter's copy.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {

    final Audio60962 owner;

    AudioServiceConnection2(Audio60962 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose getService returns an AudioService, or a
        // ClassCastException is thrown here.
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceBound = true;
        owner.updateSeekBar();
        Audio60962.tracePositionChanges();
        if (owner.audioService.getState() == PlayerState.Paused)
            Audio60962.startBlinking(owner);
        if (owner.playlist != null && owner.audioService != null) {
            Playlist playlist = owner.audioService.getPlaylist();
            // The service has no tracks to keep, so the screen's playlist is pushed into it. A
            // non-empty service playlist that does not match is left alone in both places.
            if (playlist == null || playlist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.setAutoResume(Audio60962.traceCacheChanges());
            } else
            if (owner.playlist.matches(playlist)) {
                // The screen adopts the service's own instance, so the screen, the adapter and the
                // service share one object.
                owner.playlist = playlist;
                owner.audioService.refreshPlaylist();
                owner.audioService.setAutoResume(Audio60962.traceCacheChanges());
                Audio60962.traceCacheChanges();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) owner.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            Audio60962.traceCacheChanges();
            // The pending sync runs only after the playlists are matched. The flag is cleared
            // straight away, so a reconnect does not restart the first track.
            if (owner.needsPlaylistSync) {
                Audio60962.playFirstTrack(owner);
                Audio60962.clearPlaylistSync(owner);
            }
        }
        Audio60962.updateModeIndicators(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is reset here; owner.audioService keeps its last reference.
        owner.serviceBound = false;
    }
}
