/*
 * Listener for one item's metadata load: on success it passes the metadata to postTrackInfo, and
 * on failure it keeps the url for codes -1 and -3.
 */
package com.sydatra.naik.hashamdev;

final class TrackLoadCallback5 implements TrackLoadListener2 {
    final Audio60962 owner;
    final AudioItem item;

    TrackLoadCallback5(Audio60962 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        Audio60962.postTrackInfo(owner, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Code -2 and any code not listed leave lastMetadataHtml unchanged.
        switch (errorCode) {
            case -1:
            case -3:
                owner.lastMetadataHtml = url;
                break;

            case -2:
                break;
        }
    }
}
