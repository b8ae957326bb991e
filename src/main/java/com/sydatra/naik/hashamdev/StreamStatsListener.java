package com.sydatra.naik.hashamdev;

/**
 * Passes one live stream's status, read by RemoteMetadataTask, back to the Audio60969 screen.
 */
final class StreamStatsListener implements TrackLoadListener2 {
    final Audio60969 audio;
    final AudioItem item;

    StreamStatsListener(Audio60969 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata trackMetadata) {
        this.audio.postTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onError(String uri, int code) {
        // Only codes -3 and -1 keep the uri in lastBadHtml; other codes are ignored.
        switch (code) {
            case -3:
            case -1:
                this.audio.lastBadHtml = uri;
                break;
        }
    }
}
