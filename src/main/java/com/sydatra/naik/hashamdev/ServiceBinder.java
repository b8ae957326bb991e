package com.sydatra.naik.hashamdev;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder shared by AudioService and AudioCacheService: a bound client casts getService() to
 * the service it bound.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
