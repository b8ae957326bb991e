/*
 * Seeks the player and updates the current-time label as the user drags the seek bar.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // fromUser filters out progress set by code, so setProgress calls never cause a seek. The
        // label also needs a bound service.
        if (fromUser && activity.audioService != null)
        {
            // When the shown playlist is not the one playing, only the label moves and the player
            // keeps its position.
            if (activity.isPlayingPlaylist()) activity.audioService.seekTo(progress);
            activity.setTimeCurrent(Audio59799.formatTime(progress));
        }
    }

    ProgressSeekListener(final Audio59799 parent)
    {
        activity = parent;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar)
    {
    }

    final Audio59799 activity;
}
