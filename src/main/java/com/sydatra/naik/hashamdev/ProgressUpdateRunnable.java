/*
 * Ticker for the Audio59798 seek bar: it copies the service's position into the bar and the time
 * label. While playing, it reposts every 1000 ms.
 */
package com.sydatra.naik.hashamdev;

final class ProgressUpdateRunnable
	implements Runnable
{

	final Audio59798 activity;

	ProgressUpdateRunnable(Audio59798 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int i = activity.audioService.getPosition();
				// A position of -1 still goes to the bar unchanged, but the label shows 0:00
				// instead of a formatted -1.
				if (i != -1)
				{
					activity.seekBar.setProgress(i);
					activity.setTimeCurrent(TimeFormatter.format(i));
				} else
				{
					activity.seekBar.setProgress(i);
					activity.setTimeCurrent("0:00");
				}
				// Updates stop once playback stops or pauses, because nothing is reposted.
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.updateSeekBarRunnable, 1000L);
			}
		}
	}
}
