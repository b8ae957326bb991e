package com.sydatra.naik.hashamdev;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

    final Audio60957 audio;

    BlinkRunnable4(Audio60957 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            // Each run shows or hides the time view according to blinkVisible, then inverts the
            // flag, so repeated runs make it blink. With no view, the flag is left unchanged.
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
