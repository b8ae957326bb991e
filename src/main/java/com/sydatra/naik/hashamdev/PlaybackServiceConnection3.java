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
        Audio60968.updateProgress();

        // Runs only when the service reports Paused.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio60968.resumePausedPlayback(audio);
        }

        // Sync the playlist with the one held by the service
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist replaces this screen's copy when it needs updating. A
            // null or empty one is replaced by this screen's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (audio.playlist.needsUpdateFrom(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.updatePlaylist();
                    audio.audioService.setCurrentIndex(Audio60968.currentTrackIndex());
                    Audio60968.currentTrackIndex();

                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.updatePlaylist();
                audio.audioService.setCurrentIndex(Audio60968.currentTrackIndex());
            }

            Audio60968.currentTrackIndex();
            // A pending sync also restores the selection afterwards.
            if (audio.needsPlaylistSync) {
                Audio60968.syncPlaylist(audio);
                Audio60968.restoreSelection(audio);
            }
        }

        Audio60968.finishServiceSetup(audio);
    }



    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }

}
