package com.sydatra.naik.hashamdev;

/**
 * Hook run each time the About dialog is built. The app collects no usage data, so it does nothing.
 */
final class AnalyticsHelper {

    private AnalyticsHelper() {
    }

    static void start() {
    }
}
