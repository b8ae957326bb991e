package com.sydatra.naik.hashamdev;

import android.view.View;

/**
 * Each run shows or hides the time label and flips trackInfoRequested. With no label, nothing
 * changes.
 */
final class BlinkRunnable6 implements Runnable {
    final Audio60968 audio;

    BlinkRunnable6(Audio60968 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean z = true;
        if (this.audio.currentTimeView != null) {
            if (this.audio.trackInfoRequested) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (this.audio.trackInfoRequested) {
                z = false;
            }
            // This stores the negation of the flag's previous value.
            this.audio.trackInfoRequested = z;
        }
    }
}
