/*
 * Any button on the dialog clears the owner's showingTrackInfo flag; the which value is ignored.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
		final Audio60960 audio;
		
		ConfirmDialogListener(Audio60960 audio) {
			this.audio = audio;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			audio.showingTrackInfo = false;
		}
	}
