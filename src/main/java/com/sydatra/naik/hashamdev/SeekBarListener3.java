package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class SeekBarListener3
	implements SeekBar.OnSeekBarChangeListener
{

	final Audio59798 activity;

	SeekBarListener3(Audio59798 audio59798)
	{
		activity = audio59798;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// Only user drags act. The label always follows the thumb, but the player seeks only while
		// this playlist is playing.
		if (fromUser && activity.audioService != null)
		{
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
