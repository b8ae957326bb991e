/*
 * Scrolls the given view back to the owner's saved trackInfoScrollY, keeping the x offset at 0.
 */
package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
		final Audio60960 audio;
		final ScrollView view;
		
		ScrollToPositionRunnable3(Audio60960 pa, ScrollView v) {
			audio = pa;
			view = v;
		}

		public final void run() {
			view.scrollTo(0, audio.trackInfoScrollY);
		}
	}
