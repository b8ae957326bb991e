/*
 * Dialog click handler that marks the Audio60962 track-info dialog as no longer showing, whichever
 * button was pressed.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DialogOkFlagListenerB implements DialogInterface.OnClickListener {
    final Audio60962 owner;

    DialogOkFlagListenerB(Audio60962 activity) {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
