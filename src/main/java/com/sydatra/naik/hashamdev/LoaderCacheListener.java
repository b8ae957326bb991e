package com.sydatra.naik.hashamdev;

/**
 * Sends the state changes of a map loaded from file as the service's STATUS_CHANGE broadcast.
 */
final class LoaderCacheListener implements CacheListener {
    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String url, CacheState state) {
        receiver.service.broadcastStatusChange(url, state);
    }
}
