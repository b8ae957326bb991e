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
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		// Only user drags act. The label always follows the thumb, but the player seeks only while
		// this playlist is playing.
		if (flag && activity.audioService != null)
		{
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(i);
			activity.setTimeCurrent(TimeFormatter.format(i));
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
