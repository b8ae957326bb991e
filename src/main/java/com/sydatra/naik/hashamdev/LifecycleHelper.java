package com.sydatra.naik.hashamdev;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hooks the playlist screens call from their lifecycle methods. None has work to do in this app;
 * they mark the places where screen-wide additions would go.
 */
final class LifecycleHelper {

    private LifecycleHelper() {
    }

    /** Hook at the end of onCreate; contentLayout is the screen's root content container. */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    /** Hook in onStart. */
    static void onStart(Activity activity) {
    }

    /** Hook at the end of onResume. */
    static void onResume(Activity activity) {
    }

    /** Hook at the start of onPause. */
    static void onPause(Activity activity) {
    }

    /** Hook at the end of onStop. */
    static void onStop(Activity activity) {
    }

    /** Hook at the start of onDestroy. */
    static void onDestroy(Activity activity) {
    }

    /** Hook before the default back handling. */
    static void onBackPressed(Activity activity) {
    }

    /** Hook in onRestart of a screen whose playlist can be expanded. */
    static void onRestart() {
    }
}
