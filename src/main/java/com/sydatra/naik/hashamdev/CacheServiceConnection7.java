/*
 * Binds Audio60960 to the cache service. On connect it stores the service, sets cacheBound,
 * switches to the owner's main cache file and refreshes cache states; on disconnect it clears
 * cacheBound and the owner's list loader.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the AudioCacheService binding. cacheBound is true only between connect and disconnect.
 */
final class CacheServiceConnection7 implements ServiceConnection {
        final Audio60960 owner;
        
        CacheServiceConnection7(Audio60960 audio) {
        	owner = audio;
        }

        @Override
		public final void onServiceConnected(ComponentName arg0, IBinder binder) {
        	// The binder is cast to ServiceBinder, so any other binder type throws
        	// ClassCastException here.
        	owner.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
            owner.cacheBound = true;
            
            // Start in the main cache
            owner.audioCacheService.switchCache("Audio60960_cache.dat");
            owner.refreshCacheStates();

	        Audio60960.traceCacheEnabled();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
            owner.cacheBound = false;
            
			Audio60960.clearListLoader(owner);
	        Audio60960.traceCacheEnabled();			
		}
	}
