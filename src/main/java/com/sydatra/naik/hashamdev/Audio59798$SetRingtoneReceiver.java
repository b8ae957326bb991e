package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Neither success nor error leads to any action here.
 */
public class Audio59798$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio59798 activity;

	public Audio59798$SetRingtoneReceiver(Audio59798 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if ("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        	// Nothing to do when the sound has been set
        }
        else if ("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR".equals(action))
        {
			// Errors are not reported to the user
        }
    }
}
