package com.sydatra.naik.hashamdev;

/**
 * Pushes the player position into the seek bar and time label.
 */
final class ProgressUpdateRunnable22 implements Runnable
{
    @Override
    public void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(Audio60952.formatTime(position));
                }
                else
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                // Reposts every 1000 ms only while playing, so pausing or stopping ends the update
                // chain until something posts seekUpdater again.
                if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.seekUpdater, 1000); //repeat updates
            }
        }
    }

    ProgressUpdateRunnable22(final Audio60952 parent)
    {
        activity = parent;
    }

    final Audio60952 activity;
}
