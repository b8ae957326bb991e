/*
 * Takes the bound AudioService into Audio60969, refreshes the seek bar and starts blinking when
 * paused, then settles which playlist the screen and service share. A matching non-empty service
 * playlist replaces the screen's copy, while a null or empty one gets the screen's playlist. A
 * pending restore then plays track 0, and indicators update last; disconnecting only clears
 * isBound.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles Audio60969's playlist with the one the service holds.
 */
final class AudioConnection implements ServiceConnection {
    final Audio60969 audio;

    AudioConnection(Audio60969 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.isBound = true;

        audio.updateSeekBar();

        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startBlinking();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist of the same list replaces this screen's copy. A null or
            // empty one is replaced by this screen's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A service playlist that does not match is left alone, so the screen keeps its
                // own list and the service keeps playing its list.
                if (audio.playlist.matches(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refreshPlaylist();
                    // With autoResume false, a later PLAY for the track already playing starts it
                    // over; a paused one still resumes.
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

            // The flag is cleared after playTrack(0), so the restore runs once, and only when the
            // screen has a playlist.
            if (audio.needsRestore) {
                audio.playTrack(0);
                audio.needsRestore = false;
            }
        }

        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.isBound = false;
    }
}
