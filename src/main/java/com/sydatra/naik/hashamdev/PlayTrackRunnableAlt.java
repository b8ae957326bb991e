package com.sydatra.naik.hashamdev;

final class PlayTrackRunnableAlt implements Runnable {
    final Audio60956 audio;
    final AudioItem item;
    final TrackMetadata result;

    PlayTrackRunnableAlt(Audio60956 audio2, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.audio = audio2;
        this.item = audioItem;
        this.result = trackMetadata;
    }

    @Override
    public final void run() {
        // The waiting dialog is closed before the track details are filled in and dialog 2 is
        // shown. The html check comes last.
        this.audio.removeDialog(3);
        audio.fillTrackInfo(item, result);
        audio.resetTrackInfoScroll();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        audio.hasNewHtml(item.getUri());
    }
}
