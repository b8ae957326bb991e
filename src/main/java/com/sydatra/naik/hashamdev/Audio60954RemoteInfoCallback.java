package com.sydatra.naik.hashamdev;

final class Audio60954RemoteInfoCallback implements TrackLoadListener2 {
    final Audio60954 audio;
    final AudioItem item;

    Audio60954RemoteInfoCallback(Audio60954 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    public final void onLoaded(TrackMetadata result) {
        // Resolved metadata is handed over together with the item it was requested for.
        audio.postLoadedTrack(item, result);
    }

    public final void onError(String url, int errorCode) {
        // Only error codes -3 and -1 record the url in lastBadHtml; all other codes are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}
