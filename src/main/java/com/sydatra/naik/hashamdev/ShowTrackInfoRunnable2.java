package com.sydatra.naik.hashamdev;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
 * blanked so no earlier values remain.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio60962 owner;
    final AudioItem item;

    ShowTrackInfoRunnable2(Audio60962 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio60962.clearPendingTrackItem(owner);
        Audio60962.clearPendingInfoTask(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio60962.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
