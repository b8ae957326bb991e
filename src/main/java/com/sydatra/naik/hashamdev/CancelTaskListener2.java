/*
 * When the dialog is cancelled while a metadata task is pending, cancels that task with
 * interruption, drops the task and its item, and removes dialog 3.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelTaskListener2
	implements DialogInterface.OnCancelListener
{

	final Audio59797 activity;

	CancelTaskListener2(Audio59797 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		// With no pending task this does nothing, so dialog 3 is not removed here.
		if (activity.metadataTask != null)
		{
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
