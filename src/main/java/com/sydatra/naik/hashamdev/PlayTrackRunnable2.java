package com.sydatra.naik.hashamdev;

final class PlayTrackRunnable2 implements Runnable {
    final Audio60955 audio;
    final AudioItem item;
    final TrackMetadata result;

    PlayTrackRunnable2(Audio60955 audio2, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.audio = audio2;
        this.item = audioItem;
        this.result = trackMetadata;
    }

    @Override
    public final void run() {
        // The waiting dialog is closed before the track details are filled in and dialog 2 is
        // shown. The html check comes last.
        this.audio.removeDialog(3);
        audio.setTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        audio.hasNewHtml(item.getUri());
    }
}
