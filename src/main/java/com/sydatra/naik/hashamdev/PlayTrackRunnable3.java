package com.sydatra.naik.hashamdev;

final class PlayTrackRunnable3 implements Runnable {

    final TrackMetadata result;
    final AudioItem item;
    final Audio60957 audio;

    PlayTrackRunnable3(Audio60957 audio60957, AudioItem audioitem, TrackMetadata trackmetadata) {
        audio = audio60957;
        item = audioitem;
        result = trackmetadata;
    }

    @Override
    public final void run() {
        // Closes dialog 3, fills the fields from the result, opens dialog 2, then refreshes the
        // title shown for this item's id.
        audio.removeDialog(3);
        Audio60957.applyTrackInfo(audio, item, result);
        Audio60957.updateTrackInfoText(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio60957.updateTrackTitle(audio, item.getId());
    }
}
