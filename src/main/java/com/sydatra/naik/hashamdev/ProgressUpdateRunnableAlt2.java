/*
 * Pushes the player position to the seek bar and time label, and reposts owner.seekUpdateRunnable
 * after 1000 ms only while the service is playing.
 */
package com.sydatra.naik.hashamdev;

final class ProgressUpdateRunnableAlt2 implements Runnable {
        final Audio60961 owner;
        
        ProgressUpdateRunnableAlt2(Audio60961 audio) {
        	owner = audio;
        }

        @Override
		public final void run() {
			if (owner.audioService != null) {
				if (owner.seekBar != null) {
					int time = owner.audioService.getPosition();

					// A position of -1 still goes to the seek bar, but the label shows 0:00
					// instead of a formatted time.
					if (time != -1) {
						owner.seekBar.setProgress(time);
						owner.setCurrentTime(Audio60961.formatTime(time));
					} else {
						owner.seekBar.setProgress(time);
						owner.setCurrentTime("0:00");
					}					

					if (owner.audioService.isPlaying()) {
						owner.seekBar.postDelayed(owner.seekUpdateRunnable, 1000);
					}
				} else {
					Audio60961.tracePositionEnabled();
				}
			}
		}
	}
