package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled instead of confirmed.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    final Audio60953 owner;

    CancelListener(Audio60953 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
