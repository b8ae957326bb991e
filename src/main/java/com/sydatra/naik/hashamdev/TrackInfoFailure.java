package com.sydatra.naik.hashamdev;

/**
 * Shows dialog 2 with only the item's title and description when its asset could not be opened.
 * Artist, album, year and shoutcast are blanked so no earlier values remain.
 */
final class TrackInfoFailure implements Runnable {
    final Audio60953 owner;
    final AudioItem item;

    TrackInfoFailure(Audio60953 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio60953.clearPendingItem(owner);
        Audio60953.clearInfoTask(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio60953.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
