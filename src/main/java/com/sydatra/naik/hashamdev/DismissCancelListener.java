/*
 * Clears the player's showingTrackInfo flag when the dialog it is attached to is cancelled rather
 * than closed by a button.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio59796 player;

    DismissCancelListener(Audio59796 audio) {
        player = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}
