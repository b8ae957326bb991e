package com.sydatra.naik.hashamdev;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, so repeated posting makes it
 * blink.
 */
final class ControlBlinkRunnableAlt implements Runnable {
        final Audio60961 owner;
        
        ControlBlinkRunnableAlt(Audio60961 audio) {
        	owner = audio;
        }

        public final void run() {
        	if (owner.currentTimeView != null) {
        		// Toggle the time view on every run to make it blink
        		if (owner.blinkVisible) {
            		owner.currentTimeView.setVisibility(View.VISIBLE);
            	} else {
            		owner.currentTimeView.setVisibility(View.INVISIBLE);
            	}
        		// blinkVisible acts as the blink phase here; true shows the view on this run.
        		owner.blinkVisible = !owner.blinkVisible;
        	}
        }
	}
