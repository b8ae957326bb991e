/*
 * Opens dialog 2 for an Audio59798 item without fetched metadata. It removes dialog 3 and clears
 * gettingTrackInfo and the task, then takes the title and description from the item, blanks the
 * other fields and resets the scroll to the top.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoRunnableAlt
	implements Runnable
{

	final Audio59798 audio;
	final AudioItem item;

	TrackInfoRunnableAlt(Audio59798 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.gettingTrackInfo = null;
		audio.trackInfoTask = null;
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
