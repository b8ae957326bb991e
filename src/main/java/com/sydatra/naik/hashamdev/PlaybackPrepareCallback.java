/*
 * Opens the track-info dialog once a track's info arrives. It removes dialog 3 and clears
 * pendingItem and currentTask. It fills the trackInfo fields from the item's title and description
 * plus the info's artist, album and year, and blanks the shoutcast field. It then resets the
 * scroll to the top, sets showingTrackInfo and shows dialog 2.
 */
package com.sydatra.naik.hashamdev;

final class PlaybackPrepareCallback implements TrackInfoListener {
    final Audio59796 player;
    final AudioItem item;

    PlaybackPrepareCallback(Audio59796 audio, AudioItem item) {
        player = audio;
        this.item = item;
    }

    public final void onInfo(TrackInfo trackInfo) {
        player.removeDialog(3);

        player.pendingItem = null;

        player.trackInfoTitle = item.getTitle();

        // A null trackInfo still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        // Zero, so the dialog opens at the top instead of at a previous track's scroll offset.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.currentTask = null;
        player.showDialog(2);
    }
}
