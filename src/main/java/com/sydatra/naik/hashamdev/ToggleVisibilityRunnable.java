package com.sydatra.naik.hashamdev;

final class ToggleVisibilityRunnable
	implements Runnable
{

	final Audio59798 activity;

	ToggleVisibilityRunnable(Audio59798 audio59798)
	{
		activity = audio59798;
	}

	@Override
	public final void run()
	{
		// Each run flips the current-time label between visible (0) and invisible (4), so repeated
		// runs make it blink.
		if (activity.timeCurrentView != null)
		{
			if (activity.finishing)
				activity.timeCurrentView.setVisibility(0);
			else
				activity.timeCurrentView.setVisibility(4);
			activity.finishing = !activity.finishing;
		}
	}
}
