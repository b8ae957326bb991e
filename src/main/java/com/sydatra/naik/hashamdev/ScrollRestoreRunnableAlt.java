/*
 * Scrolls the given ScrollView to the Audio59798's trackInfoScrollY, read at run time rather than
 * at construction, with horizontal offset 0.
 */
package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollRestoreRunnableAlt
	implements Runnable
{

	final Audio59798 audio;
	final ScrollView scroller;

	ScrollRestoreRunnableAlt(Audio59798 audio, ScrollView scroller)
	{
		this.audio = audio;
		this.scroller = scroller;
	}

	@Override
	public final void run()
	{
		scroller.scrollTo(0, audio.trackInfoScrollY);
	}
}
