package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // Only user drags seek. Programmatic setProgress calls arrive with fromUser false, so
        // progress updates never feed back into seekTo.
        if (fromUser && activity.audioService != null)
        {
            // Seeks only while this activity's playlist is playing, but the time label follows the
            // drag either way.
            if (activity.isPlayingPlaylist()) activity.audioService.seekTo(progress);
            activity.setTimeCurrent(Audio60952.formatTime(progress));
        }
    }

    ProgressSeekListener2(final Audio60952 parent)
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

    final Audio60952 activity;
}
