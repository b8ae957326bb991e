/*
 * For Audio60961, removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.sydatra.naik.hashamdev;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {
	    final Audio60961 audio;
	    
	    TrackInfoErrorRunnableAlt(Audio60961 audio) {
	        this.audio = audio;
	    }

	    public final void run() {
	        audio.removeDialog(3);
	        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	    }
	}
