package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollRestoreRunnable
	implements Runnable
{

	final Audio59797 audio;
	final ScrollView scroller;

	ScrollRestoreRunnable(Audio59797 audio59797, ScrollView scrollview)
	{
		audio = audio59797;
		scroller = scrollview;
	}

	@Override
	public final void run()
	{
		// Restores only the saved vertical offset. Horizontal scroll is always set to 0.
		scroller.scrollTo(0, audio.trackInfoScrollY);
	}
}
