/*
 * Replaces dialog 3 with dialog 2 showing a track's loaded metadata, then passes the item's uri to
 * hasNewHtml.
 */
package com.sydatra.naik.hashamdev;

final class PlayTrackRunnable
	implements Runnable
{

	final Audio59798 audio;
	final AudioItem item;
	final TrackMetadata result;

	PlayTrackRunnable(Audio59798 audio, AudioItem item, TrackMetadata result)
	{
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.setTrackInfo(item, result);
		// The scroll offset is reset before showDialog(2), so the new track's info opens at the
		// top.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.hasNewHtml(item.getUri());
	}
}
