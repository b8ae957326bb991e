/*
 * Cancel listener for an Audio59797 dialog that clears the activity's showingTrackInfo flag when
 * the dialog is cancelled.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelDismissListener
	implements DialogInterface.OnCancelListener
{

	final Audio59797 activity;

	CancelDismissListener(Audio59797 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		activity.showingTrackInfo = false;
	}
}
