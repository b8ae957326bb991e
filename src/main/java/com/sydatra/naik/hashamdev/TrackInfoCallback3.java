package com.sydatra.naik.hashamdev;

/**
 * Fills the track-info fields for one item and replaces dialog 3 with dialog 2 once the info
 * arrives.
 */
final class TrackInfoCallback3 implements TrackInfoListener {
		final Audio60960 audio;
		final AudioItem item;
		
		TrackInfoCallback3(Audio60960 pa, AudioItem ai) {
			audio = pa;
			item = ai;
		}

		@Override
		public final void onInfo(TrackInfo info) {
			audio.removeDialog(3);
			Audio60960.clearTrackInfoItem(audio);
			audio.trackInfoTitle = item.getTitle();	            
			// A null info still opens the dialog, with blank artist, album and year; title and
			// description always come from the item.
			if (info != null) {
				audio.trackInfoArtist = info.getArtist();
				audio.trackInfoAlbum = info.getAlbum();
				audio.trackInfoYear = info.getYear();
			} else {
				audio.trackInfoArtist = "";
				audio.trackInfoAlbum = "";
				audio.trackInfoYear = "";
			}
			audio.trackInfoShoutcast = "";
			audio.trackInfoDescription = item.getDescription();
        	Audio60960.resetTrackInfoScroll(audio);
    		audio.showingTrackInfo = true;
    		Audio60960.clearMetadataTask(audio);
			audio.showDialog(2);
		}
	}
