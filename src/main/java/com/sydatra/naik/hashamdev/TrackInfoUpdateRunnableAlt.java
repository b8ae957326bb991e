/*
 * Opens dialog 2 for an item with only its title and description, after removing dialog 3 and
 * clearing the track-info item and metadata task; artist, album, year and Shoutcast fields are
 * blanked.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoUpdateRunnableAlt implements Runnable {
	    final Audio60961 audio;
	    final AudioItem item;
	    
	    TrackInfoUpdateRunnableAlt(Audio60961 audio, AudioItem item) {
	        this.audio = audio;
	        this.item = item;
	    }

	    public final void run() {
	        audio.removeDialog(3);
	        Audio60961.clearTrackInfoItem(audio);
	        Audio60961.clearMetadataTask(audio);
	        audio.trackInfoTitle = item.getTitle();
	        audio.trackInfoArtist = "";
	        audio.trackInfoAlbum = "";
	        audio.trackInfoYear = "";
	        audio.trackInfoShoutcast = "";
	        audio.trackInfoDescription = item.getDescription();
	        Audio60961.resetTrackInfoScroll(audio);
	        audio.showingTrackInfo = true;
	        audio.showDialog(2);
	    }
	}
