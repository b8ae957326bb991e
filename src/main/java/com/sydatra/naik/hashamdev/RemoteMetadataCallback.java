package com.sydatra.naik.hashamdev;

/**
 * Forwards loaded stream metadata for this item to the owner and records some load errors.
 */
final class RemoteMetadataCallback implements TrackLoadListener2 {
    final Audio60953 owner;
    final AudioItem item;

    RemoteMetadataCallback(Audio60953 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        Audio60953.postTrackInfo(owner, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Codes -1 and -3 keep the url in lastHtml. -2 and any other code are ignored.
        switch (errorCode) {
            case -1:
            case -3:
                owner.lastHtml = url;
                break;

            case -2:
                break;
        }
    }
}
