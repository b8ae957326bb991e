/*
 * Links the player to the playback service. On connect it stores the service, sets
 * mServiceConnected and refreshes the seek bar, and starts blinking if the service is paused. It
 * then reconciles the activity's playlist with the service's, plays the first track if a sync is
 * pending, and updates the mode indicators.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio59796 player;

    PlaybackServiceConnection(Audio59796 audio) {
        player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AudioService audioservice = (AudioService)((ServiceBinder)binder).getService();
        player.mService = audioservice;
        player.mServiceConnected = true;
        player.updateSeekBar();
        // Only the Paused state starts blinking here.
        if (player.mService.getState() == PlayerState.Paused) {
            player.startBlinking();
        }
        if (player.playlist != null && player.mService != null) {
            Playlist servicePlaylist = player.mService.getPlaylist();
            // A missing or empty service playlist is filled from the activity. When both have
            // items and they match, the service's playlist is adopted.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.mService.setPlaylist(player.playlist);
                player.mService.refreshPlaylist();
                AudioService service = player.mService;
                // Auto-resume is turned off in both branches, after the service playlist is either
                // filled or adopted.
                service.setAutoResume(false);
            } else if (player.playlist.matches(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.mService.refreshPlaylist();
                AudioService service = player.mService;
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
            // the flag is cleared only after playTrack returns.
            if (player.pendingSync)
            {
                player.playTrack(0);
                player.pendingSync = false;
            }
        }
        // Runs even when the player has no playlist.
        player.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentName)
    {
        // Only the flag is cleared; mService still holds the last service reference.
        player.mServiceConnected = false;
    }
}
