package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player to the playback service; once connected, the activity and service playlists are
 * brought into agreement.
 */
final class PlaybackServiceConnectionV2 implements ServiceConnection {
    final Audio59797 player;

    PlaybackServiceConnectionV2(Audio59797 audio) {
        player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws
        // ClassCastException.
        AudioService audioservice = (AudioService)((ServiceBinder)binder).getService();
        player.audioService = audioservice;
        player.serviceBound = true;
        player.updateSeekBar();
        Audio59797.syncPlayerState();
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            Audio59797.handlePausedState(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity. When both have
            // items and they differ, the service's playlist wins.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reloadPlaylist();
                AudioService service = player.audioService;
                service.setPlaylistPosition(Audio59797.currentPlaylistIndex());
            } else if (player.playlist.differsFrom(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.audioService.reloadPlaylist();
                AudioService service = player.audioService;
                service.setPlaylistPosition(Audio59797.currentPlaylistIndex());
                Audio59797.currentPlaylistIndex();
                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio59797.currentPlaylistIndex();
            // Pending sync and restore are applied only after the playlists agree.
            if (player.needsReload)
            {
                Audio59797.applyPendingSync(player);
                Audio59797.applyPendingRestore(player);
            }
        }
        Audio59797.onServiceReady(player);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService still holds the last service reference.
        player.serviceBound = false;
    }
}
