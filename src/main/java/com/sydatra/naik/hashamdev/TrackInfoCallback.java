package com.sydatra.naik.hashamdev;

final class TrackInfoCallback
	implements TrackInfoListener
{

	final Audio59797 audio;
	final AudioItem item;

	TrackInfoCallback(Audio59797 audio59797, AudioItem audioitem)
	{
		audio = audio59797;
		item = audioitem;
	}

	@Override
	public final void onTrackInfoReady(TrackInfo trackinfo)
	{
		audio.removeDialog(3);
		Audio59797.clearTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null result still opens the info dialog. Artist, album and year are blank, and the
		// title and URL come from the item.
		if (trackinfo != null)
		{
			audio.trackInfoArtist = trackinfo.getArtist();
			audio.trackInfoAlbum = trackinfo.getAlbum();
			audio.trackInfoYear = trackinfo.getYear();
		} else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();
		Audio59797.updateTrackInfoView(audio);
		audio.showingTrackInfo = true;
		Audio59797.resetTrackInfoState(audio);
		audio.showDialog(2);
	}
}
