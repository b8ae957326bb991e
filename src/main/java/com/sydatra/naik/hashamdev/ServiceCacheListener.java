package com.sydatra.naik.hashamdev;

/**
 * Sends the state changes of the map set up in the service's onCreate as the service's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String url, CacheState state) {
        service.broadcastStatusChange(url, state);
    }
}
