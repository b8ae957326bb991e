package com.sydatra.naik.hashamdev;

final class Audio60954TrackInfoPoster implements Runnable {
    final Audio60954 audio;
    final AudioItem item;
    final TrackMetadata result;

    Audio60954TrackInfoPoster(Audio60954 audio, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.audio = audio;
        this.item = audioItem;
        this.result = trackMetadata;
    }

    @Override
    public final void run() {
        // The waiting dialog is closed before the track details are filled in and dialog 2 is
        // shown. The URI check comes last.
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(item, result);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isDifferentFromLastHtml(item.getUri());
    }
}
