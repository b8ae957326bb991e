/*
 * Passes loaded metadata for its item to Audio59799.onTrackMetadataLoaded. On some errors it
 * records a uri in activity.lastHtml.
 */
package com.sydatra.naik.hashamdev;

final class TrackLoadCallback2 implements TrackLoadListener2
{
    @Override
    public void onLoaded(final TrackMetadata result)
    {
        // The item given at construction is passed along with the result.
        Audio59799.onTrackMetadataLoaded(activity, item, result);
    }

    @Override
    public void onError(final String uri, final int error)
    {
        // Only error codes -1 and -3 record the uri in lastHtml. Every other code is ignored.
        switch (error)
        {
            // Cases -1 and -3 do the same assignment. The uri passed to onError is stored, not the
            // item's own uri.
            case -1:
                activity.lastHtml = uri;
                break;
            case -3:
                activity.lastHtml = uri;
                break;
        }
    }

    TrackLoadCallback2(final Audio59799 parent, final AudioItem track)
    {
        activity = parent;
        item = track;
    }

    final Audio59799 activity;
    final AudioItem item;
}
