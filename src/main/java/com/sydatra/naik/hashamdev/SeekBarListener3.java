/*
 * Seek bar listener for Audio59798 that acts only on user drags. It seeks the player only when the
 * activity's playlist is the one playing, but always moves the time label to the dragged position.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class SeekBarListener3
	implements SeekBar.OnSeekBarChangeListener
{

	final Audio59798 activity;

	SeekBarListener3(Audio59798 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress set by code reports fromUser as false, so the ticker's own updates never cause
		// a seek.
		if (fromUser && activity.audioService != null)
		{
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
