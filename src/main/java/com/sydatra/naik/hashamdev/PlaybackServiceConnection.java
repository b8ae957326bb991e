package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player to the playback service; once connected, the activity and service playlists are
 * brought into agreement.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio59796 player;

    PlaybackServiceConnection(Audio59796 audio) {
        player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws
        // ClassCastException.
        AudioService audioservice = (AudioService)((ServiceBinder)binder).getService();
        player.audioService = audioservice;
        player.serviceConnected = true;
        player.updateSeekBar();
        Audio59796.syncPlayerState();
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            Audio59796.handlePausedState(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity. When both have
            // items and they differ, the service's playlist wins.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reloadPlaylist();
                AudioService service = player.audioService;
                service.setPlaylistPosition(Audio59796.currentPlaylistIndex());
            } else if (player.playlist.differsFrom(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.audioService.reloadPlaylist();
                AudioService service = player.audioService;
                service.setPlaylistPosition(Audio59796.currentPlaylistIndex());
                Audio59796.currentPlaylistIndex();
                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio59796.currentPlaylistIndex();
            // Pending sync and restore are applied only after the playlists agree.
            if (player.pendingSync)
            {
                Audio59796.applyPendingSync(player);
                Audio59796.applyPendingRestore(player);
            }
        }
        Audio59796.onServiceReady(player);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService still holds the last service reference.
        player.serviceConnected = false;
    }
}
