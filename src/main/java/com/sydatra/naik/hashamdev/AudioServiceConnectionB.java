package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles its playlist with the activity's.
 */
final class AudioServiceConnectionB implements ServiceConnection {

    final Audio60964 owner;

    AudioServiceConnectionB(Audio60964 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        owner.audioService = (AudioService) ((ServiceBinder) binder).getService();
        owner.serviceConnected = true;
        owner.updateSeekBar();
        Audio60964.access$4000();
        if (owner.audioService.getState() == PlayerState.Paused)
            Audio60964.access$6800(owner);
        if (owner.playlist != null && owner.audioService != null) {
            Playlist playlist = owner.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.setOptions(Audio60964.access$4800());
            } else
            if (owner.playlist.matches(playlist)) {
                owner.playlist = playlist;
                owner.audioService.refresh();
                owner.audioService.setOptions(Audio60964.access$4800());
                Audio60964.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) owner.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            Audio60964.access$4800();
            if (owner.pendingSync) {
                Audio60964.access$7600(owner);
                Audio60964.access$7700(owner);
            }
        }
        Audio60964.access$7100(owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the connected flag is cleared; the audioService field keeps its value.
        owner.serviceConnected = false;
    }
}
