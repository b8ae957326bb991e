/*
 * Opens dialog 2 for an Audio59797 item without fetched metadata. It removes dialog 3 and clears
 * the pending item and task, then takes the title and description from the item, blanks the other
 * fields and resets the scroll.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoRunnable2
	implements Runnable
{

	final Audio59797 audio;
	final AudioItem item;

	TrackInfoRunnable2(Audio59797 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.metadataTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
