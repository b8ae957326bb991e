package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static slot.
 */
public class Audio60952$PlaylistManagerReceiver extends BroadcastReceiver
{
    private static final String PM = "com.sydatra.naik.hashamdev.Audio60952.PlaylistManager.broadcast.";

    final Audio60952 activity;

    public Audio60952$PlaylistManagerReceiver(Audio60952 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        boolean loaded = (PM + "PLAYLIST_LOADED").equals(action);
        if (loaded || (PM + "PLAYLIST_EXPANDED").equals(action))
        {
            // The service gets the new playlist only when it is not playing another one
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            Playlist current = Audio60952_PlaylistManager.getCurrentPlaylist();
            if (current != null)
            {
                // The modes stored in preferences override the playlist's
                current.setRepeatMode(activity.getRepeatMode());
                current.setPlaylistMode(activity.getPlaylistMode());
                activity.playlist = current;
                activity.syncServicePlaylist(current);
                activity.updateListAdapter(activity.getListView());
                Audio60952.refreshPlayback(activity);

                if (loaded)
                    activity.savePlaylist();

                if (updateService)
                {
                    activity.audioService.setPlaylist(current);
                    activity.audioService.refreshPlaylist();
                }

                if (loaded)
                {
                    activity.updateSeekBar();
                    if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                        Audio60952.resumeFromPaused(activity);
                }
            }

            if (!loaded)
                activity.hideProgress();
        }
        else if ((PM + "PLAYLIST_NOT_LOADED").equals(action))
            activity.expandPlaylist();
        else if ((PM + "ERROR").equals(action))
        {
            String statusName = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
            if (statusName != null && PlaylistStatus.valueOf(statusName) == PlaylistStatus.ERROR_EXPANDING)
                activity.hideProgress();
        }
    }
}
