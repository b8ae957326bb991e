/*
 * Click listener for an Audio59798 dialog; a click on any button, whatever its index, clears the
 * activity's showingTrackInfo flag.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class ClickDismissListenerAlt
	implements DialogInterface.OnClickListener
{

	final Audio59798 activity;

	ClickDismissListenerAlt(Audio59798 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		activity.showingTrackInfo = false;
	}
}
