package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class ClickDismissListener
	implements DialogInterface.OnClickListener
{

	final Audio59797 activity;

	ClickDismissListener(Audio59797 audio59797)
	{
		activity = audio59797;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// Any button clears the flag. The button index is ignored.
		activity.showingTrackInfo = false;
	}
}
