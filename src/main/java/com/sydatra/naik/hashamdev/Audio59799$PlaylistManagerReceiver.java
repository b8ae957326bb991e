/*
 * Applies the results of the activity's playlist manager to the screen. A LOADED or EXPANDED
 * broadcast installs the playlist from the manager's slot and forces the stored modes onto it. It
 * passes that playlist to the bound service when the service has no playlist or is playing this
 * one, and it refreshes the list and indicators. A loaded playlist is also saved back and restores
 * the seek bar. NOT_LOADED starts an expansion, and an ERROR_EXPANDING error hides the spinner.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static slot.
 */
public class Audio59799$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio59799 activity;

    public Audio59799$PlaylistManagerReceiver(Audio59799 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // The action names are built from the activity's pm prefix, so this one receiver class
        // works with whatever manager the screen was built with.
        String pm = activity.pm + "broadcast.";
        boolean loaded = (pm + "PLAYLIST_LOADED").equals(action);
        if (loaded || (pm + "PLAYLIST_EXPANDED").equals(action))
        {
            // The service gets the new playlist only when it is not playing another one
            boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            // The playlist comes from the manager's static slot through the activity, which a twin
            // screen points at its own manager.
            Playlist current = activity.getManagerPlaylist();
            if (current != null)
            {
                // The modes stored in preferences override the playlist's
                current.setRepeatMode(activity.getRepeatMode());
                current.setPlaylistMode(activity.getPlaylistMode());
                activity.playlist = current;
                // syncServicePlaylist itself leaves the service alone when the service plays a
                // playlist that neither this screen's list nor the new one matches.
                activity.syncServicePlaylist(current);
                activity.updateListAdapter(activity.getListView());
                Audio59799.updateModeIndicators(activity);

                // A freshly loaded playlist is sent back through SAVE, with the modes taken from
                // preferences.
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
                        Audio59799.startBlinking(activity);
                }
            }

            // Only an expansion ends the spinner here. A load reply leaves it as it is.
            if (!loaded)
                activity.hideProgress();
        }
        else if ((pm + "PLAYLIST_NOT_LOADED").equals(action))
            activity.expandPlaylist();
        else if ((pm + "ERROR").equals(action))
        {
            String statusName = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
            // valueOf throws when the name matches no PlaylistStatus constant.
            if (statusName != null && PlaylistStatus.valueOf(statusName) == PlaylistStatus.ERROR_EXPANDING)
                activity.hideProgress();
        }
    }
}
