/*
 * Receives the result of a track load for one item. A success goes to postTrackInfo with that
 * item. An error whose state is -3 or -1 stores its html in lastHtml.
 */
package com.sydatra.naik.hashamdev;

final class ServiceTrackListener implements TrackLoadListener2 {
    final Audio60964 audio;
    final AudioItem item;

    ServiceTrackListener(Audio60964 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        Audio60964.postTrackInfo(this.audio, this.item, metadata);
    }

    @Override
    public final void onError(String html, int state) {
        // Any other state is dropped, and lastHtml keeps its previous value.
        switch (state) {
            case -3:
            case -1:
                this.audio.lastHtml = html;
                break;
        }
    }
}
