package com.sydatra.naik.hashamdev;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Audio60956 audio;

    BlinkRunnableAlt(Audio60956 audio) {
        this.audio = audio;
    }

    /**
     * Each run toggles the time label between visible and hidden, using blinkVisible as the blink
     * phase. It does nothing until the view exists.
     */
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
