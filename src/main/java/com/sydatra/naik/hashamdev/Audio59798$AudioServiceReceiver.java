/*
 * Turns the audio service's broadcasts into updates on the owning activity's playback controls.
 * Every broadcast is dropped unless the activity's isPlayingPlaylist() is true, so playback of
 * some other playlist leaves this screen unchanged. A state change sets the play/pause buttons,
 * the seek bar, the blinking of the elapsed-time label and the title, then redraws the list and
 * starts a cache refresh. Position, now-playing text and error broadcasts each touch only the seek
 * bar and time label, or the title.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio59798$AudioServiceReceiver extends BroadcastReceiver 
{
	/**
	 * The receiver reads and writes the activity's package-level fields directly, such as seekBar,
	 * statusText and audioService, so it must only run while the activity exists.
	 */
	final Audio59798 activity;
	
	public Audio59798$AudioServiceReceiver(Audio59798 activity)
	{
		super();
		this.activity = activity;
	}
	
    @Override 
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        
		// This gate covers all four actions, so a paused or stopped broadcast for another playlist
		// changes neither the buttons nor the title.
		if (activity.isPlayingPlaylist())
		{
            if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) 
            {
            	String stateName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
            	
                intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
 
            	// The STATE extra must hold the exact name of a PlayerState constant, because
            	// Enum.valueOf throws for null or unknown names.
            	PlayerState playerState = PlayerState.valueOf(stateName);
            	switch (playerState)
            	{
            	// A new track is being prepared, so progress restarts at 0:00.
            	// updatePlayPauseButtons(true) shows the pause button, because the
            	// isPlayingPlaylist gate has already passed.
            	case Preparing:
            		// Set the label to the track being prepared
                	if (activity.audioService != null)
                		activity.setTrackTitle(activity.audioService.getNowPlayingText());
                	
            		activity.updatePlayPauseButtons(true);
            		activity.stopBlinking();
 
                	if (activity.seekBar != null)
                		activity.seekBar.setProgress(0);
               		// setTimeCurrent also looks up timeCurrentView, which the stopBlinking call
               		// above needs before it can make the label visible again.
               		activity.setTimeCurrent("0:00");
            		break;
                
            	case Stopped:
            		activity.resetSeekBar();
            		activity.updatePlayPauseButtons(false);
            		activity.stopBlinking();
 
                	// The title is blanked unless it already shows the no_track text, so a stop
                	// after "no track" keeps that message.
                	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                		activity.setTrackTitle("");
                	break;

            	case Playing:
                	// Might be a new track playing, update seek bar and track title
                	activity.updateSeekBar();
               		activity.updatePlayPauseButtons(true);
               		activity.stopBlinking();
                	break;

            	case Paused:
            		activity.updatePlayPauseButtons(false);
            		// While paused, the elapsed-time label blinks through progressIndicator until
            		// a Preparing, Stopped or Playing broadcast calls stopBlinking.
            		activity.startBlinking();
            		break;

            	default:
            		break;
                }
            	
				// Every state change redraws all rows, so the current-track and cache indications
				// follow the player, and it launches a fresh cache refresh task.
				BaseAdapter ad = (BaseAdapter)activity.getListAdapter();
				if (ad != null)
					ad.notifyDataSetChanged();
				activity.startCacheRefresh();
            }
            else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) 
            {
                if (activity.seekBar != null)
                {
                	// The position uses the same units as the seek bar's maximum, which
                	// updateSeekBar sets from getDuration. A missing extra resets the bar to 0.
                	int position = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
                	activity.seekBar.setProgress(position);
               		activity.setTimeCurrent(TimeFormatter.format(position));
                }
			}
            else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
            {
            	// Set the track title
            	String nowPlayingText = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
            	
                // An empty or missing text becomes the no_track string. Non-empty text that
                // arrives while the service is stopped blanks the title instead, unless the title
                // already reads no_track. For example, "Song A" arriving after Stopped shows "".
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                	nowPlayingText = activity.getString(R.string.no_track);
                else if (activity.audioService != null &&
					 activity.audioService.getState() == PlayerState.Stopped &&
                     activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                	nowPlayingText = "";
                
        		activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action))
            {
    			String message = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE"); 
    			// A broadcast without a message leaves the current title in place.
    			if (message != null)
    				activity.setTrackTitle(message);
            }
		}
    }
}
