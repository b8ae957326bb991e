/*
 * Click listener for an Audio59797 dialog; a click on any button, whatever its index, clears the
 * activity's showingTrackInfo flag.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class ClickDismissListener
	implements DialogInterface.OnClickListener
{

	final Audio59797 activity;

	ClickDismissListener(Audio59797 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		activity.showingTrackInfo = false;
	}
}
