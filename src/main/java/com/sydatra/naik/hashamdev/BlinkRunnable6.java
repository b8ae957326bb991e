package com.sydatra.naik.hashamdev;

import android.view.View;

/**
 * Each run shows or hides the time label and flips blinkVisible. With no label, nothing
 * changes.
 */
final class BlinkRunnable6 implements Runnable {
    final Audio60968 audio;

    BlinkRunnable6(Audio60968 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
