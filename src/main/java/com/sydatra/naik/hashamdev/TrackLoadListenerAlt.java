/*
 * Passes loaded track metadata to Audio60961.showTrackInfo for the item given at construction.
 */
package com.sydatra.naik.hashamdev;

final class TrackLoadListenerAlt implements TrackLoadListener2 {
        final Audio60961 audio;
        final AudioItem item;
        
        TrackLoadListenerAlt(Audio60961 audio, AudioItem item) {
        	this.audio = audio;
        	this.item = item;
        }

        @Override
		public final void onLoaded(TrackMetadata track) {
        	Audio60961.showTrackInfo(audio, item, track);
		}

		@Override
		public final void onError(String artUrl, int reason) {
			// Only reasons -3 and -1 store the URL in lastErrorUrl; any other reason is dropped
			// and the field keeps its old value.
			switch (reason) {
		    case -3:
		    case -1:
		    	// Save it for display when dialog is created
		        audio.lastErrorUrl = artUrl;
		        break;
		    default:
		        break;
		    }
		}
	}
