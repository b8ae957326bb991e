/*
 * Fills Audio60957's track-info fields for one item once its info arrives, then swaps dialog 3 for
 * dialog 2. The title and description come from the item. Artist, album and year come from the
 * info, or are blank when it is null, and shoutcast is always blank.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoReadyB implements TrackInfoListener {

    final Audio60957 audio;
    final AudioItem item;

    TrackInfoReadyB(Audio60957 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingTrack = null;
        audio.trackInfoTitle = item.getTitle();
        // Example: a null info gives empty artist, album and year, while the title still shows.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The offset is reset to 0 so the new dialog opens scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoLoader = null;
        audio.showDialog(2);
    }
}
