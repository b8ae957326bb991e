/*
 * Cancel handler, for example on a back press, that marks the Audio60962 track-info dialog as no
 * longer showing.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class ProgressCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio60962 owner;

    ProgressCancelFlagListener(Audio60962 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
