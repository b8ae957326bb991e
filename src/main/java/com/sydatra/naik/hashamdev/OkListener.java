package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog's button is pressed.
 */
final class OkListener implements DialogInterface.OnClickListener {
    final Audio60953 owner;

    OkListener(Audio60953 activity) {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
