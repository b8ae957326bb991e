package com.sydatra.naik.hashamdev;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Audio60955 audio;

    BlinkRunnable3(Audio60955 audio) {
        this.audio = audio;
    }

    /**
     * Each run toggles the time label between visible and hidden, using stopRequested as the blink
     * phase. It does nothing until the view exists.
     */
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.stopRequested) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio60955 audio = this.audio;
            boolean z = !this.audio.stopRequested ? true : false;
            audio.stopRequested = z;
        }
    }
}
