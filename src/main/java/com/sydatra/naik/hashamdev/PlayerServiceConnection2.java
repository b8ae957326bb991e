package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wires the bound player service into the activity and reconciles the two playlists.
 */
final class PlayerServiceConnection2 implements ServiceConnection
{
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) Audio59799.startBlinking(activity);
        if (activity.playlist != null && activity.audioService != null)
        {
            final Playlist playlist = activity.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it takes the activity's playlist. A
            // matching one is adopted instead. Auto-resume is turned off after the refresh.
            if (playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoResume(false);
            }
            else if (activity.playlist.matches(playlist))
            {
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoResume(false);
                final PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
                if (listAdapter != null) listAdapter.setPlaylist(playlist);
            }
            // The first track is played, and the pending refresh cleared, only when a playlist exists
            // and a refresh is pending.
            if (activity.refreshPending)
            {
                Audio59799.playFirstTrack(activity);
                Audio59799.clearPendingSync(activity);
            }
        }
        // This runs even when the activity has no playlist.
        Audio59799.updateModeIndicators(activity);
    }

    PlayerServiceConnection2(final Audio59799 parent)
    {
        activity = parent;
    }

    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
        // Only the flag is cleared. audioService keeps its last reference, so null checks
        // elsewhere still pass.
        activity.serviceBound = false;
    }

    final Audio59799 activity;
}
