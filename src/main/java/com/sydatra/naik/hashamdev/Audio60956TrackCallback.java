package com.sydatra.naik.hashamdev;

/**
 * Passes a finished metadata load for one item back to the owning screen.
 */
final class Audio60956TrackCallback implements TrackLoadListener2 {

    final AudioItem item;
    final Audio60956 audio;

    Audio60956TrackCallback(Audio60956 audio60956, AudioItem audioitem) {
        audio = audio60956;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackMetadata trackmetadata) {
        Audio60956.loadTrackInfo(audio, item, trackmetadata);
    }

    @Override
    public final void onError(String s, int i) {
        String s2 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        switch (i) {
            default:
                break;
            // Codes -3 and -1 keep the failing input in lastBadHtml. Every other code is ignored.
            case -3:
            case -1:
                audio.lastBadHtml = s;
                break;
        }
    }
}
