/*
 * Cancel handler, for example on a back press, that marks the Audio60961 track-info dialog as no
 * longer showing.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class PlayerCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio60961 owner;

    PlayerCancelFlagListener(Audio60961 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
