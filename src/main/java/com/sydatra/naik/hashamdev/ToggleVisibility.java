package com.sydatra.naik.hashamdev;

/**
 * Main-thread runnable used by {@link Audio60958} to toggle the visibility of
 * the current time view.
 */
final class ToggleVisibility implements Runnable {
    /** Owning audio playback activity. */
    final Audio60958 activity;

    /**
     * @param activity owning audio playback activity
     */
    ToggleVisibility(final Audio60958 activity) {
        this.activity = activity;
    }

    /** Toggles the current time view's visibility. */
    @Override
    public final void run() {
        // Without the time view nothing changes, and the flag is not flipped either.
        if (activity.timeCurrentView != null) {
            // If the flag is set, make visible; otherwise, hide
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(android.view.View.VISIBLE);
            } else {
                // INVISIBLE keeps the label's space, so the layout does not shift while it is
                // hidden.
                activity.timeCurrentView.setVisibility(android.view.View.INVISIBLE);
            }
            // Flipped after each run, so successive runs alternate visible and invisible.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
