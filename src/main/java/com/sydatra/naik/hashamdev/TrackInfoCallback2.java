/*
 * Takes fetched track info and fills the activity's track-info fields from it and from the item.
 * It then swaps dialog 3 for dialog 2 and clears the pending item and the task.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoCallback2 implements TrackInfoListener
{
    @Override
    public void onInfo(final TrackInfo info)
    {
        activity.removeDialog(3);
        Audio59799.clearPendingItem(activity);
        // Title and details always come from the item, not from info.
        activity.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings, so dialog 2 still opens.
        if (info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast text is always cleared on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDescription();
        Audio59799.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio59799.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }

    TrackInfoCallback2(final Audio59799 parent, final AudioItem track)
    {
        activity = parent;
        item = track;
    }

    final Audio59799 activity;
    final AudioItem item;
}
