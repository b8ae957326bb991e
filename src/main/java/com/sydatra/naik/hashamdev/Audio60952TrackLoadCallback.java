package com.sydatra.naik.hashamdev;

final class Audio60952TrackLoadCallback implements TrackLoadListener2
{
    /**
     * Hands the loaded metadata to the activity together with the track this callback was created
     * for.
     */
    @Override
    public void onLoaded(final TrackMetadata result)
    {
        Audio60952.onTrackMetadataLoaded(activity, item, result);
    }

    @Override
    public void onError(final String uri, final int error)
    {
        final String errorText = "onError: " + error + " for: " + uri;
        // Only error codes -1 and -3 record the uri in lastHtml. Every other code is ignored, and
        // errorText is never shown.
        switch (error)
        {
            case -1:
                activity.lastHtml = uri;
                break;
            case -3:
                activity.lastHtml = uri;
                break;
        }
    }

    Audio60952TrackLoadCallback(final Audio60952 parent, final AudioItem track)
    {
        activity = parent;
        item = track;
    }

    final Audio60952 activity;
    final AudioItem item;
}
