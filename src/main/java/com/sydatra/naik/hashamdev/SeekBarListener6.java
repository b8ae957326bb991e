/*
 * Seeks the player when the user drags the seek bar; progress changes set by code are ignored.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

		final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
		final Audio60961 audio;
		
		SeekBarListener6(Audio60961 pa) {
			audio = pa;
		}
			
		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser && (audio.audioService != null)) {
				// The time label follows the drag even when no playlist is playing; only the seek
				// itself depends on isPlayingPlaylist.
				if (audio.isPlayingPlaylist())
					audio.audioService.seekTo(progress);
				audio.setCurrentTime(Audio60961.formatTime(progress));
			}
		}

		public final void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		public final void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		}
