/*
 * Cancelling the dialog stops a running metadata task, clears the task and track-info item on the
 * owner, and removes dialog 3.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
		final Audio60960 audio;
		
		CancelTaskDialogListener(Audio60960 audio) {
			this.audio = audio;
		}

		@Override
		public final void onCancel(DialogInterface arg0) {
			// With no task, cancelling does nothing.
			if (audio.metadataTask != null) {
				audio.metadataTask.cancel(true);
				Audio60960.clearMetadataTask(audio);
        		Audio60960.clearTrackInfoItem(audio);
				audio.removeDialog(3);
			}
		}
	}
