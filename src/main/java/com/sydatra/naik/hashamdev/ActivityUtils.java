package com.sydatra.naik.hashamdev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and options-menu helpers shared by the playlist screens. The app has one theme, so
 * every screen gets theme index 0.
 */
final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * The index of the theme the screen uses; always 0, the app's only theme.
     */
    static int getThemeIndex(Context context) {
        return 0;
    }

    /**
     * The screen's title (its manifest label, else the app's), used when there is no track to name.
     */
    static String getAppTitle(Activity activity, int themeIndex) {
        return String.valueOf(activity.getTitle());
    }

    /**
     * Shows the Up affordance when homeAsUp is set. The second argument is not read.
     */
    static void setupActionBar(ActionBar actionBar, boolean unused, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Hook run after setupActionBar; the action bar already shows the screen's title.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
    }

    /**
     * Hook run on each start; with a single theme there is nothing to re-apply.
     */
    static void refreshActionBar(ActionBar actionBar, int themeIndex) {
    }

    /**
     * Handles the items every screen shares: Up goes back to the start screen, About shows dialog 0.
     * Returns false for any other item.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent up = getParentIntent(activity);
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(up);
            return true;
        }
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }

    /**
     * The screen Up leads to: the start screen.
     */
    static Intent getParentIntent(Activity activity) {
        return new Intent(activity, StartActivity.class);
    }
}
