package com.sydatra.naik.hashamdev;

final class TrackLoadRunnable2 implements Runnable
{
    @Override
    public void run()
    {
        // Dialog 3 is removed before the filled-in dialog 2 is shown. showingTrackInfo is set
        // before showDialog, and the html check comes after the dialog opens.
        activity.removeDialog(3);
        Audio60952.fillTrackInfo(activity, item, result);
        Audio60952.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio60952.checkNewHtml(activity, item.getUri());
    }

    TrackLoadRunnable2(final Audio60952 parent, final AudioItem track, final TrackMetadata info)
    {
        activity = parent;
        item = track;
        result = info;
    }

    final Audio60952 activity;
    final AudioItem item;
    final TrackMetadata result;
}
