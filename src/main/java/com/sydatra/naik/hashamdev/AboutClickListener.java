package com.sydatra.naik.hashamdev;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page, the link the About dialog names, when its logo or banner is tapped.
 */
final class AboutClickListener implements View.OnClickListener {
    private static final String DEVELOPER_URL = "http://profiles.example/sampleuser";
    private final Context context;

    AboutClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_URL)));
    }
}
