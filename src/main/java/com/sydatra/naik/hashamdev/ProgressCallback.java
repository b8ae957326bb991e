package com.sydatra.naik.hashamdev;

import android.view.View;

/**
 * Each run shows or hides the time label and flips blinkVisible. With no label, nothing
 * changes.
 */
final class ProgressCallback implements Runnable {
    final Audio60969 audio;

    ProgressCallback(Audio60969 audio) {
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
