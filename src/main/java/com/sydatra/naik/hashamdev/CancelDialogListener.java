/*
 * Clears the owner's showingTrackInfo flag whenever the dialog is cancelled rather than dismissed
 * with a button.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
		final Audio60960 audio;
				
		CancelDialogListener(Audio60960 audio) {
			this.audio = audio;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			audio.showingTrackInfo = false;
		}
	}
