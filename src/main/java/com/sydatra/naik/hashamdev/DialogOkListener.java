/*
 * Clears the player's showingTrackInfo flag when any of the dialog's buttons is clicked; which
 * button it was is ignored.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio59796 player;

    DialogOkListener(Audio59796 audio) {
        player = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
