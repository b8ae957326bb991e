package com.sydatra.naik.hashamdev;

import android.content.ComponentName;

/**
 * One past choice in a share history: the activity chosen, when, and how much it counts.
 */
final class HistoricalRecord {
    final ComponentName componentName;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName componentName, long time, float weight) {
        this.componentName = componentName;
        this.time = time;
        this.weight = weight;
    }
}
