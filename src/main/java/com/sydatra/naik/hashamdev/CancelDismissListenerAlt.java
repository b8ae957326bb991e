/*
 * Cancel listener for an Audio59798 dialog that clears the activity's showingTrackInfo flag
 * whenever the dialog is cancelled.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelDismissListenerAlt
	implements DialogInterface.OnCancelListener
{

	final Audio59798 activity;

	CancelDismissListenerAlt(Audio59798 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		activity.showingTrackInfo = false;
	}
}
