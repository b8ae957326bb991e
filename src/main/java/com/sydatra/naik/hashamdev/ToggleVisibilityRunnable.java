/*
 * Blink step for the Audio59798 current-time label: each run shows or hides the label according to
 * blinkVisible, then flips the flag, so repeated runs alternate.
 */
package com.sydatra.naik.hashamdev;

import android.view.View;

final class ToggleVisibilityRunnable
	implements Runnable
{

	final Audio59798 activity;

	ToggleVisibilityRunnable(Audio59798 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// With no label view the flag is not flipped either.
		if (activity.timeCurrentView != null)
		{
			if (activity.blinkVisible)
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			else
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
