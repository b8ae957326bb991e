/*
 * Runnable for an Audio59797 that removes dialog 3 and shows a long toast saying track info could
 * not be retrieved.
 */
package com.sydatra.naik.hashamdev;

import android.widget.Toast;

final class TrackInfoErrorToast
	implements Runnable
{

	final Audio59797 activity;

	TrackInfoErrorToast(Audio59797 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
