package com.sydatra.naik.hashamdev;

final class TrackInfoCallbackAlt
	implements TrackInfoListener
{

	final Audio59798 audio;
	final AudioItem item;

	TrackInfoCallbackAlt(Audio59798 audio59798, AudioItem audioitem)
	{
		audio = audio59798;
		item = audioitem;
	}

	@Override
	public final void onTrackInfoReady(TrackInfo trackinfo)
	{
		audio.removeDialog(3);
		Audio59798.clearTrackInfo(audio);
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
		Audio59798.updateTrackInfoView(audio);
		audio.showingTrackInfo = true;
		Audio59798.resetTrackInfoState(audio);
		audio.showDialog(2);
	}
}
