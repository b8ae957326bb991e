/*
 * Receives track info for one item, removes dialog 3, fills the owner's track-info fields and
 * opens dialog 2.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoCallbackAlt2 implements TrackInfoListener {
	    final Audio60961 audio;
	    final AudioItem item;
	    
	    TrackInfoCallbackAlt2(Audio60961 audio, AudioItem item) {
	        this.audio = audio;
	        this.item = item;
	    }

	    @Override
	    public final void onInfo(TrackInfo info) {
	        audio.removeDialog(3);
	        Audio60961.clearTrackInfoItem(audio);
	        audio.trackInfoTitle = item.getTitle();              
	        // A null info still opens the dialog with blank artist, album and year; title and
	        // description come from the item either way.
	        if (info != null) {
	            audio.trackInfoArtist = info.getArtist();
	            audio.trackInfoAlbum = info.getAlbum();
	            audio.trackInfoYear = info.getYear();
	        } else {
	            audio.trackInfoArtist = "";
	            audio.trackInfoAlbum = "";
	            audio.trackInfoYear = "";
	        }
	        // The Shoutcast field is blanked on every call.
	        audio.trackInfoShoutcast = "";
	        audio.trackInfoDescription = item.getDescription();
	        Audio60961.resetTrackInfoScroll(audio);
	        audio.showingTrackInfo = true;
	        Audio60961.clearMetadataTask(audio);
	        audio.showDialog(2);
	    }
	}
