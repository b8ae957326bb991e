package com.sydatra.naik.hashamdev;

/**
 * Opens the track-info dialog with only the item's title and description. Every other field is blank.
 */
final class ShowTrackDialogTask implements Runnable {
    final Audio59796 player;
    final AudioItem item;

    ShowTrackDialogTask(Audio59796 audio, AudioItem item) {
        player = audio;
        this.item = item;
    }

    public final void run() {
        player.removeDialog(3);
        player.pendingItem = null;
        // Loading state is cleared before the fields are filled, unlike the metadata path.
        player.currentTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;

        player.showDialog(2);
    }
}
