package com.sydatra.naik.hashamdev;

/**
 * Opens dialog 2 with only the title and description from the item; every other info field is blanked.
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
			Audio60960.clearTrackInfoItem(audio);
    		Audio60960.clearMetadataTask(audio);
    		audio.trackInfoTitle = item.getTitle();
    		audio.trackInfoArtist = "";
    		audio.trackInfoAlbum = "";
    		audio.trackInfoYear = "";
    		audio.trackInfoShoutcast = "";
    		audio.trackInfoDescription = item.getDescription();
        	Audio60960.resetTrackInfoScroll(audio);
    		audio.showingTrackInfo = true;
			audio.showDialog(2);
		}
	}
