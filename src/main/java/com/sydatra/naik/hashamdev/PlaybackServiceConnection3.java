package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles this screen's playlist with the one the service holds.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio60968 audio;

    PlaybackServiceConnection3(Audio60968 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;

        audio.updateSeekBar();

        // Runs only when the service reports Paused.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startProgressBlinking();
        }

        // Sync the playlist with the one held by the service
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist replaces this screen's copy when the two match. A
            // null or empty one is replaced by this screen's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (audio.playlist.matches(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setAutoResume(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
            }

            // A pending sync starts track 0 and is then cleared.
            if (audio.needsPlaylistSync) {
                audio.playTrack(0);
                audio.needsPlaylistSync = false;
            }
        }

        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }



    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }

}
