package com.sydatra.naik.hashamdev;

/**
 * Receives, on the UI thread, a live stream's status read by RemoteMetadataTask.
 */
interface TrackLoadListener2 {

    void onLoaded(TrackMetadata metadata);

    /**
     * code is one of the error codes listed in RemoteMetadataTask.
     */
    void onError(String uri, int code);
}
