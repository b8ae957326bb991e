package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio60954ServiceConnection implements ServiceConnection {
    final Audio60954 audio;

    Audio60954ServiceConnection(Audio60954 audio) {
        this.audio = audio;
    }

    /**
     * On bind, the service is stored and the controls are refreshed before the playlists are
     * compared.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        // A paused player starts the ticker before any playlist work.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startTicker();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            // A non-empty service playlist that is the same list replaces the screen's list and the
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
            // Playback restarts at row 0 only when pendingSync is set.
            if (this.audio.pendingSync) {
                this.audio.playTrack(0);
                this.audio.pendingSync = false;
            }
        }
        // The mode indicators are updated even when there is no playlist.
        this.audio.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here; audioService keeps its reference.
        this.audio.serviceConnected = false;
    }
}
