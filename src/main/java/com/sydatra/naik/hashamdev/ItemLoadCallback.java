/*
 * Receives the result of loading one track's metadata. On success, the item and metadata go to the
 * player's postTrackInfo. On an error with status -1 or -3, the failing name is stored in
 * lastBadHtml; -2 and every other status are ignored.
 */
package com.sydatra.naik.hashamdev;

final class ItemLoadCallback implements TrackLoadListener2 {

    final Audio59796 player;
    final AudioItem item;

    ItemLoadCallback(Audio59796 audio, AudioItem item) {
        player = audio;
        this.item = item;
    }

    public final void onLoaded(TrackMetadata result) {
        player.postTrackInfo(item, result);
    }

    public final void onError(String name, int status) {
        String.format("onError: %s for: %s", status, name);
        switch (status)
        {
            case -3:
            case -1:
                player.lastBadHtml = name;
                break;
            case -2:
            default:
                break;
        }
    }
}
