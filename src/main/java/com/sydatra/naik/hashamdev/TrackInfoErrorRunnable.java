/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.sydatra.naik.hashamdev;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
		final Audio60960 audio;
		
		TrackInfoErrorRunnable(Audio60960 pa) {
			audio = pa;
		}

		public final void run() {
			audio.removeDialog(3);
			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
