/*
 * Passes the result of loading one item's track on to Audio60956. Metadata goes to the static
 * postTrackInfo along with the stored item, and an error with code -1 or -3 records the failing
 * uri in lastBadHtml.
 */
package com.sydatra.naik.hashamdev;

final class Audio60956TrackCallback implements TrackLoadListener2 {

    final AudioItem item;
    final Audio60956 audio;

    Audio60956TrackCallback(Audio60956 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata trackMetadata) {
        Audio60956.postTrackInfo(audio, item, trackMetadata);
    }

    @Override
    public final void onError(String uri, int code) {
        switch (code) {
            // Every error code other than -1 and -3 is ignored, so lastBadHtml keeps its previous
            // value.
            default:
                break;
            case -3:
            case -1:
                audio.lastBadHtml = uri;
                break;
        }
    }
}
