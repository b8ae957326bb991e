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
		Audio59798.applyTrackInfo(audio, item, result);
		Audio59798.updateTrackInfoView(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		// Art loading starts only after the info dialog is shown, keyed by the item's id.
		Audio59798.loadItemArt(audio, item.getId());
	}
}
