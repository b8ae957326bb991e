package com.sydatra.naik.hashamdev;

import android.app.Activity;

/**
 * Start-up step each playlist screen runs in onCreate.
 */
final class AudioHelper {

    private AudioHelper() {
    }

    /**
     * Gives NetworkUtils the application context it reads connectivity and preferences from.
     */
    static void init(Activity activity) {
        NetworkUtils.setContext(activity);
    }
}
