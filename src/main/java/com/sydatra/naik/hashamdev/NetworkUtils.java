package com.sydatra.naik.hashamdev;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity and cache settings read by the cache service and the screens' cache refresh tasks.
 * The context comes from {@link #setContext}, called by AudioHelper.init and the cache service.
 * Until a context is known the device counts as online and the settings keep their defaults.
 */
final class NetworkUtils {
    private static final String PREFS_NAME = "com.sydatra.naik.hashamdev.AudioActivity";
    /** Preference: keep the cached mark of tracks a screen protects (default true). */
    private static final String KEY_KEEP_CACHE = "KEEP_CACHE";
    /** Preference: download tracks queued for the cache (default true). */
    private static final String KEY_DOWNLOAD_QUEUED = "DOWNLOAD_QUEUED";

    private static volatile Context appContext;

    private NetworkUtils() {
    }

    static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * True when a network connection is up, or when no context is known yet.
     */
    static boolean isOnline() {
        Context context = appContext;
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether cached marks of protected tracks are kept; otherwise every mark is cleared.
     */
    static boolean isCacheAllowed() {
        return getSetting(KEY_KEEP_CACHE);
    }

    /**
     * Whether queued tracks may be downloaded now: caching is kept, downloads are enabled and the
     * device is online.
     */
    static boolean isQueueCacheAllowed() {
        return isCacheAllowed() && getSetting(KEY_DOWNLOAD_QUEUED) && isOnline();
    }

    private static boolean getSetting(String key) {
        Context context = appContext;
        if (context == null) {
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, true);
    }
}
