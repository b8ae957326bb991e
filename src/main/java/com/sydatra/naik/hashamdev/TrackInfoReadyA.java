/*
 * Fills Audio60956's track-info fields for one item once its info arrives, then swaps dialog 3 for
 * dialog 2. The title and description come from the item. Artist, album and year come from the
 * info, or are blank when it is null, and shoutcast is always blank.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoReadyA implements TrackInfoListener {

    final AudioItem item;
    final Audio60956 audio;

    TrackInfoReadyA(Audio60956 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio60956.clearPendingTrackItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // Example: a null info leaves artist, album and year as empty strings, while the title and
        // description still show.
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
        audio.trackInfoExtra = item.getDescription();
        audio.resetTrackInfoScroll();
        audio.showingTrackInfo = true;
        // The loader is cleared before dialog 2 opens.
        Audio60956.clearTrackInfoLoader(audio);
        audio.showDialog(2);
    }
}
