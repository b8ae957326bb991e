package com.sydatra.naik.hashamdev;

/**
 * Sends the state changes of the service's cache map, set up in onCreate or loaded from file, as the
 * service's STATUS_CHANGE broadcast.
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
