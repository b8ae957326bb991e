package com.sydatra.naik.hashamdev;

/**
 * Removes dialog 3, shows the loaded metadata in dialog 2, then checks the item's uri against the
 * last failed one.
 */
final class DelayedTrackLoadRunnable implements Runnable {
		final Audio60961 audio;
		final AudioItem item;
		final TrackMetadata result;
		
		DelayedTrackLoadRunnable(Audio60961 audio, AudioItem item, TrackMetadata info) {
			this.audio = audio;
			this.item = item;
			this.result = info;
		}

		public final void run() {
			audio.removeDialog(3);
			Audio60961.setShoutcastInfo(audio, item, result);
        	Audio60961.resetTrackInfoScroll(audio);
    		audio.showingTrackInfo = true;
			audio.showDialog(2);
			Audio60961.checkNewHtml(audio, item.getUri());
		}
	}
