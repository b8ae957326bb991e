/*
 * Prints what a screen shows for manual inspection. Without the screen property it builds only the
 * start screen and lists its rows. With the property it lets ScreenHost open the named screen as a
 * click on the start screen would, then prints the playlist items, the current track, the times,
 * whether the play and pause buttons are visible and the resource names of the indicator images.
 * The host is closed in a finally block, so its server and services are released even if printing
 * fails.
 */
package com.sydatra.naik.hashamdev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here: opens the start screen and, when -Dscreen=AudioNNNNN is given,
 * the playlist screen of that name, and prints what they show. Run with
 * {@code mvn -q test -Dtest=ShowScreen -Dscreen=Audio59797}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen
{
    @Test
    public void show() throws Exception
    {
        String screen = System.getProperty("screen");
        if (screen == null) {
            // This path needs no host, so no server is started.
            ListView list = Robolectric.buildActivity(StartActivity.class).setup().get().getListView();
            System.out.println("Start screen:");
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + list.getItemAtPosition(i));
            }
            return;
        }
        ScreenHost host = new ScreenHost();
        try {
            Activity activity = host.open(screen);
            System.out.println(activity.getTitle() + " (" + screen + ")");
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            // Every adapter entry is cast to AudioItem, and the type name is printed in lower
            // case.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                AudioItem item = (AudioItem) list.getAdapter().getItem(i);
                System.out.println("  " + (i + 1) + ". " + item.getTitle() + " - " + item.getDescription()
                        + " [" + item.getTrackType().name().toLowerCase() + "]");
            }
            System.out.println("Now playing: " + text(activity, R.id.track_title));
            System.out.println("Time: " + text(activity, R.id.time_current) + " / " + text(activity, R.id.time_total));
            System.out.println("Buttons: play " + shown(activity, R.id.play) + ", pause " + shown(activity, R.id.pause)
                    + "; indicators: " + indicator(activity, R.id.indicator_shuffle) + ", "
                    + indicator(activity, R.id.indicator_repeat));
        } finally {
            host.close();
        }
    }

    private static String text(Activity activity, int id)
    {
        // A view that is not found makes this throw a NullPointerException instead of printing.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String indicator(Activity activity, int id)
    {
        // The shadow gives the resource id the drawable was made from, so the output names the
        // image that is set.
        return activity.getResources().getResourceEntryName(shadowOf(
                ((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private static String shown(Activity activity, int id)
    {
        // INVISIBLE and GONE both print as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
