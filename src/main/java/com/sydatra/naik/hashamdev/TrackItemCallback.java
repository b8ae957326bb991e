/*
 * Receives the outcome of a track load. On success, the item and metadata go to postTrackInfo.
 * Error codes -3 and -1 store the failing URL in lastBad7Html, and every other code is ignored.
 */
package com.sydatra.naik.hashamdev;

final class TrackItemCallback implements TrackLoadListener2 {
    final Audio60955 audio;
    final AudioItem item;

    TrackItemCallback(Audio60955 audio2, AudioItem audioItem) {
        this.audio = audio2;
        this.item = audioItem;
    }

    public final void onLoaded(TrackMetadata result) {
        audio.postTrackInfo(item, result);
    }

    public final void onError(String url, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBad7Html = url;
                return;
            default:
                return;
        }
    }
}
