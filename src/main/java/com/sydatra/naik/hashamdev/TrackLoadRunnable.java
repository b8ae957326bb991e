package com.sydatra.naik.hashamdev;

final class TrackLoadRunnable implements Runnable
{
    @Override
    public void run()
    {
        // Dialog 3 is removed before the filled-in dialog 2 is shown. showingTrackInfo is set
        // before showDialog, and the html check comes after it.
        activity.removeDialog(3);
        Audio59799.fillTrackInfo(activity, item, result);
        Audio59799.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio59799.checkNewHtml(activity, item.getUri());
    }

    TrackLoadRunnable(final Audio59799 parent, final AudioItem track, final TrackMetadata info)
    {
        activity = parent;
        item = track;
        result = info;
    }

    final Audio59799 activity;
    final AudioItem item;
    final TrackMetadata result;
}
