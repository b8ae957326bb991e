package com.sydatra.naik.hashamdev;

final class PlaybackPrepareCallback implements TrackInfoListener {
    final Audio59796 player;
    final AudioItem item;

    PlaybackPrepareCallback(Audio59796 audio, AudioItem audioitem) {
        player = audio;
        item = audioitem;
    }

    /**
     * Removes dialog 3, then opens dialog 2 once every track-info field is set.
     */
    public final void onInfo(TrackInfo trackinfo) {
        player.removeDialog(3);

        player.pendingItem = null;

        player.trackInfoTitle = item.getTitle();

        // A null trackinfo still opens the dialog, with artist, album and year blank.
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        player.trackInfoScrollY = 0;
        // The flag is set before showDialog(2) so it is already true when the dialog appears.
        player.showingTrackInfo = true;
        player.currentTask = null;
        player.showDialog(2);
    }
}
