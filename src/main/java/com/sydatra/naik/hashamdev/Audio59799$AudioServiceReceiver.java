/*
 * Turns AudioService broadcasts into changes on the Audio59799 screen: the title text, the play
 * and pause buttons, the seek bar, the time label and the list rows. It reads and writes the
 * activity's package-level fields and calls its helpers directly, so it must only run on the main
 * thread while the activity is started. onStart registers it and onStop unregisters it.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles AudioService broadcasts only while the service plays this activity's playlist.
 */
public class Audio59799$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio59799 activity;

    public Audio59799$AudioServiceReceiver(Audio59799 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingPlaylist is also false when the service is not bound. This guard therefore
        // keeps the later audioService calls from running on a null service, and keeps another
        // playlist's playback off this screen.
        if (!activity.isPlayingPlaylist())
            return;

        if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action))
        {
            // valueOf throws when the STATE extra is missing or names no PlayerState constant.
            switch (PlayerState.valueOf(intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE")))
            {
            case Preparing:
                // A track is preparing: the service's now-playing text becomes the title, pause
                // shows, blinking stops and the position goes back to 0:00.
                activity.setStatusText(activity.audioService.getNowPlayingText());
                activity.updatePlayPauseButtons(true);
                activity.stopBlinking();
                if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                activity.setTimeCurrent("0:00");
                break;

            case Stopped:
                activity.resetSeekBar();
                activity.updatePlayPauseButtons(false);
                activity.stopBlinking();
                // The no_track placeholder survives a stop
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    activity.setStatusText("");
                break;

            case Playing:
                // Might be a new track playing, update seek bar and track title
                activity.updateSeekBar();
                activity.updatePlayPauseButtons(true);
                activity.stopBlinking();
                break;

            case Paused:
                activity.updatePlayPauseButtons(false);
                // While paused, the current time blinks until the next state change calls
                // stopBlinking.
                Audio59799.startBlinking(activity);
                break;

            default:
                break;
            }

            // After every state change the rows are redrawn and a new cache refresh starts, so the
            // row states follow the player.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            activity.startCacheRefresh();
        }
        else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action))
        {
            if (activity.seekBar != null)
            {
                // A missing position extra counts as 0. The seek bar and time label are only
                // updated while the seek bar exists, because onStop drops it.
                int position = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                activity.setTimeCurrent(Audio59799.formatTime(position));
            }
        }
        else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String nowPlayingText = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");

            // Empty text shows the placeholder; while stopped, new text is blanked unless the
            // title shows the placeholder
            if (nowPlayingText == null || nowPlayingText.length() == 0)
                nowPlayingText = activity.getString(R.string.no_track);
            else if (activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track)))
                nowPlayingText = "";

            activity.setStatusText(nowPlayingText);
        }
        else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action))
        {
            String message = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
            // An error broadcast without a message leaves the title as it is.
            if (message != null)
                activity.setStatusText(message);
        }
    }
}
