package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelDismissListenerAlt
	implements DialogInterface.OnCancelListener
{

	final Audio59798 activity;

	CancelDismissListenerAlt(Audio59798 audio59798)
	{
		activity = audio59798;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// A back-cancel clears the flag, just as a button click does.
		activity.showingTrackInfo = false;
	}
}
