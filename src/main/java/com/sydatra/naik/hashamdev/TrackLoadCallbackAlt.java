/*
 * Load listener for an Audio59798 item: on success it passes the metadata to showTrackInfo, and on
 * error code -1 or -3 it records the uri in lastHtml.
 */
package com.sydatra.naik.hashamdev;

final class TrackLoadCallbackAlt
	implements TrackLoadListener2
{

	final Audio59798 audio;
	final AudioItem item;

	TrackLoadCallbackAlt(Audio59798 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onError(String uri, int code)
	{
		// Any other error code is ignored and lastHtml keeps its previous value.
		switch (code)
		{
		case -3: 
		case -1: 
			audio.lastHtml = uri;
			break;
		}
	}

	@Override
	public final void onLoaded(TrackMetadata trackMetadata)
	{
		audio.showTrackInfo(item, trackMetadata);
	}
}
