/*
 * When the dialog is cancelled while a track-info task is pending, cancels it with interruption,
 * clears the task and gettingTrackInfo, and removes dialog 3.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelTaskListenerAlt
	implements DialogInterface.OnCancelListener
{

	final Audio59798 activity;

	CancelTaskListenerAlt(Audio59798 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		// With no pending task this does nothing, so dialog 3 is not removed here.
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.gettingTrackInfo = null;
			activity.removeDialog(3);
		}
	}
}
