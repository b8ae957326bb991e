/*
 * Connection to the player service for an Audio59798. On connect it stores the service, updates
 * the seek bar and starts blinking if playback is paused. It then reconciles playlists: a missing
 * or empty service playlist gets the activity's playlist, a matching one replaces the activity's
 * playlist and the adapter's, and a differing one is left as it is. A pending refresh then plays
 * track 0, and the mode indicators are updated last.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
	implements ServiceConnection
{

	final Audio59798 activity;

	PlayerServiceConnection(Audio59798 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.startBlinking();
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist playlist1 = activity.audioService.getPlaylist();
			if (playlist1 == null || playlist1.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setAutoResume(false);
			} else
			if (activity.playlist.matches(playlist1))
			{
				// The service's instance is adopted, so the activity, the adapter and the service
				// share one Playlist object.
				activity.playlist = playlist1;
				activity.audioService.refreshPlaylist();
				activity.audioService.setAutoResume(false);
				PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist1);
			}
			// A refresh requested before binding is applied only now that the service exists.
			if (activity.refreshPending)
			{
				activity.playTrack(0);
				activity.refreshPending = false;
			}
		}
		activity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
