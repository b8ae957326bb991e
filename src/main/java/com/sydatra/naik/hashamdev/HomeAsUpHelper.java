/*
 * Works out once whether the up affordance should be used. The answer is true unless the setting
 * is "none"; in that case it is true only if the activity has a parent intent.
 */
package com.sydatra.naik.hashamdev;

import android.app.Activity;

public final class HomeAsUpHelper {
    private boolean initialized;
    private boolean useHomeAsUp;

    public final boolean shouldUseHomeAsUp(Activity activity, String customUpEnabled) {
        // Once the answer is set, later calls return it unchanged, even with another activity or
        // setting.
        if (!initialized) {
            boolean useHomeAsUp = true;
            if ("none".equals(customUpEnabled)) {
                useHomeAsUp = ActivityUtils.getParentIntent(activity) != null;
            }
            this.useHomeAsUp = useHomeAsUp;
            initialized = true;
        }
        return this.useHomeAsUp;
    }
}
