package com.sydatra.naik.hashamdev;

final class PlayTrackRunnable
	implements Runnable
{

	final Audio59798 audio;
	final AudioItem item;
	final TrackMetadata result;

	PlayTrackRunnable(Audio59798 audio59798, AudioItem audioitem, TrackMetadata trackmetadata)
	{
		audio = audio59798;
		item = audioitem;
		result = trackmetadata;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.setTrackInfo(item, result);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.hasNewHtml(item.getUri());
	}
}
