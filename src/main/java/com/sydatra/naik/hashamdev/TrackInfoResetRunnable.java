/*
 * Shows dialog 2 for an item using only its title and description. Artist, album, year and
 * shoutcast text are blanked. Dialog 3, the pending item and the task are cleared first.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoResetRunnable implements Runnable
{
    @Override
    public void run()
    {
        activity.removeDialog(3);
        Audio59799.clearPendingItem(activity);
        Audio59799.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDescription();
        Audio59799.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // removeDialog(3) runs first, so the progress dialog is gone before dialog 2 opens.
        activity.showDialog(2);
    }

    TrackInfoResetRunnable(final Audio59799 parent, final AudioItem track)
    {
        activity = parent;
        item = track;
    }

    final Audio59799 activity;
    final AudioItem item;
}
