package com.sydatra.naik.hashamdev;

/**
 * Opens dialog 2 with only the title and source from the item; every other info field is blanked.
 */
final class TrackInfoUpdateRunnable implements Runnable {
		final Audio60960 audio;
		final AudioItem item;
		
		TrackInfoUpdateRunnable(Audio60960 pa, AudioItem ai) {
			audio = pa;
			item = ai;
		}

		public final void run() {
			// Dialog 3 is removed before dialog 2 is shown.
			audio.removeDialog(3);
			Audio60960.access$5000(audio);
    		Audio60960.access$5300(audio);
    		audio.trackInfoTitle = item.getTitle();
    		audio.trackInfoArtist = "";
    		audio.trackInfoAlbum = "";
    		audio.trackInfoYear = "";
    		audio.trackInfoShoutcast = "";
    		audio.trackInfoSource = item.getSource();
        	Audio60960.access$4600(audio);
    		audio.showingTrackInfo = true;
			audio.showDialog(2);
		}
	}
