package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Audio60956 audio;

    PlayerServiceConnectionAlt(Audio60956 audio) {
        this.audio = audio;
    }

    /**
     * On bind, the service is stored and the controls are refreshed before the playlists are
     * compared.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.isBound = true;
        this.audio.updateSeekBar();
        // A paused player has its state restored before any playlist work.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startBlinking();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            // A non-empty service playlist that matches replaces the screen's list and the
            // adapter's. A missing or empty one is replaced by the screen's playlist.
            if (serviceList != null && serviceList.size() != 0) {
                if (this.audio.playlist.matches(serviceList)) {
                    this.audio.playlist = serviceList;
                    this.audio.audioService.refreshPlaylist();
                    this.audio.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setAutoResume(false);
            }
            // The first track is played, and the flag cleared, only when needsPlaybackSync is set.
            if (this.audio.needsPlaybackSync) {
                this.audio.playFirstTrack();
                this.audio.clearNeedsPlaybackSync();
            }
        }
        // updateModeIndicators runs even when there is no playlist.
        this.audio.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here; audioService keeps its reference.
        this.audio.isBound = false;
    }
}
