/*
 * Links Audio60957 to the bound player service. On connect it stores the service, marks it bound,
 * refreshes the seek bar and indicators, starts the time blink when the player is paused, and
 * reconciles the screen's playlist with the service's. On disconnect only the bound flag is
 * cleared and audioService keeps its reference.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio60957 audio;

    AudioServiceConnection(Audio60957 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // If the service already holds a matching non-empty playlist, the screen adopts
                // the service's instance and points its adapter at it. A non-matching one is left
                // untouched.
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setAutoResume(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                // A missing or empty service playlist is replaced by the screen's own, and
                // auto-resume is switched off as in the matching case.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
            }
            // A pending refresh starts the first track only after the service holds the playlist.
            if (audio.playlistRefreshNeeded) {
                audio.playTrack(0);
                audio.playlistRefreshNeeded = false;
            }
        }
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.serviceBound = false;
    }
}
