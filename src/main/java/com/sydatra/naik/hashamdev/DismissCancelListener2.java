package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio60956 audio;

    DismissCancelListener2(Audio60956 audio60956) {
        audio = audio60956;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Cancelling the dialog clears showingTrackInfo, the same as a button press.
        audio.showingTrackInfo = false;
    }
}
