/*
 * Applies the playlist manager's results to the owning activity. When a load or an expansion
 * yields a playlist, it replaces activity.playlist, takes the shuffle and repeat modes stored in
 * preferences, is synced into the audio service and is shown in the list. A loaded playlist is
 * also saved again, and then the seek bar and blinking are refreshed. A failed load falls back to
 * expandPlaylist. A finished expansion, or an ERROR broadcast whose status is ERROR_EXPANDING,
 * hides the refresh spinner that expandPlaylist showed.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59798$PlaylistManagerReceiver extends BroadcastReceiver 
{
	final Audio59798 activity;
	
	public Audio59798$PlaylistManagerReceiver(Audio59798 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override 
	public void onReceive(Context context, Intent intent)
    {
        // updateService is decided before activity.playlist is replaced, by comparing against the
        // old list. It turns false when there is no service, or when the service holds a playlist
        // that does not match it. Because && binds tighter than ||, a service whose playlist is
        // null keeps it true.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Playlist has been loaded from a file

            // Only hand the loaded playlist to the service if the service isn't playing another one
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist))
                updateService = false;

        	// Get current repeat and playlist modes
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The loaded playlist is taken from the manager's static current playlist, not from
            // the broadcast. A null result skips everything below.
            Playlist current = Audio59798_PlaylistManager.getCurrentPlaylist();

            if (current != null)
            {
            	activity.playlist = current;
            	// The modes held in preferences override whatever modes the loaded file carried,
            	// so the user's latest shuffle and repeat choice wins.
            	activity.playlist.setRepeatMode(repeatMode); 
            	activity.playlist.setPlaylistMode(playlistMode);
            	// syncServicePlaylist runs after the assignment above. Its isSame check therefore
            	// compares the service's playlist with this new one.
            	activity.syncServicePlaylist(activity.playlist);
             
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();

                // Save the new playlist
                activity.savePlaylist();

                // updateService true implies audioService was non-null when it was checked, so the
                // dereference here relies on that earlier check.
                if (updateService)
                {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.refreshPlaylist();
                }
 
                // Set the seekbar and track title
                activity.updateSeekBar();

                // Restarts the blinking time label when the service is paused on this playlist,
                // since the new seek-bar state would otherwise show a steady label.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused)
                	activity.startBlinking();
            }
        }
        else if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
        	// Playlist could not be loaded from a file, so expand it
        	activity.expandPlaylist();
        }
        else if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	// Playlist has been expanded

            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist))
                updateService = false;

        	// Get current repeat and playlist modes
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist current = Audio59798_PlaylistManager.getCurrentPlaylist();

            if (current != null)
            {
            	// The expanded playlist goes through the same steps as a loaded one, except that
            	// it is not saved here and the seek bar is not refreshed.
            	activity.playlist = current;
            	activity.playlist.setRepeatMode(repeatMode); 
            	activity.playlist.setPlaylistMode(playlistMode);
            	activity.syncServicePlaylist(activity.playlist);
             
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();

                if (updateService)
                {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.refreshPlaylist();
                }
            }
            
            // The spinner is hidden even when no playlist came back, so a failed expansion does
            // not leave it running.
            activity.hideProgress();
        }
        else if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
 
        }
        else if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.ERROR".equals(action))
        {
			String statusName = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING has a
				// visible effect, which is to stop the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
        }
    }
}
