/*
 * Links the player to the playback service. On connect it stores the service as audioService, sets
 * serviceBound and refreshes the seek bar, and marks the paused indicator if the service is
 * paused. It then reconciles the activity's playlist with the service's, plays the first track if
 * a reload is pending, and updates the mode indicators.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV2 implements ServiceConnection {
    final Audio59797 player;

    PlaybackServiceConnectionV2(Audio59797 audio) {
        player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AudioService audioservice = (AudioService)((ServiceBinder)binder).getService();
        player.audioService = audioservice;
        player.serviceBound = true;
        player.updateSeekBar();
        // Only the Paused state marks the indicator here.
        if (player.audioService.getState() == PlayerState.Paused) {
            player.markPausedIndicator();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity. When both have
            // items and are the same playlist, the service's copy wins.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                AudioService service = player.audioService;
                // Auto-resume is turned off in both branches, after the service playlist is either
                // filled or adopted.
                service.setAutoResume(false);
            } else if (player.playlist.matches(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.audioService.refreshPlaylist();
                AudioService service = player.audioService;
                service.setAutoResume(false);
                // Points the list at the adopted service playlist, so the list and the service
                // share one playlist object.
                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Checked after reconciliation, so track 0 comes from whichever playlist is now set;
            // the flag is cleared only after playTrackAt returns.
            if (player.needsReload)
            {
                player.playTrackAt(0);
                player.needsReload = false;
            }
        }
        player.updateModeIndicators();
    }

    /**
     * Only serviceBound is cleared; audioService keeps its last reference, so the null checks in
     * the progress and seek listeners still pass.
     */
    public final void onServiceDisconnected(ComponentName componentName)
    {
        player.serviceBound = false;
    }
}
