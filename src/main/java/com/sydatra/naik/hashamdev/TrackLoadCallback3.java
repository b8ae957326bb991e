/*
 * Handles arriving track info. It closes dialog 3, fills the owner's track-info fields and opens
 * dialog 2. A null info blanks artist, album and year, shoutcast is always cleared, and title and
 * description come from the item.
 */
package com.sydatra.naik.hashamdev;

final class TrackLoadCallback3 implements TrackInfoListener {
    final Audio60955 audio;
    final AudioItem item;

    TrackLoadCallback3(Audio60955 audio2, AudioItem audioItem) {
        this.audio = audio2;
        this.item = audioItem;
    }

    public final void onInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        audio.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The load task is cleared before dialog 2 opens, so a later cancel of the loading dialog
        // finds no task and does nothing.
        audio.infoLoadTask = null;
        audio.showDialog(2);
    }
}
