/*
 * Checks two helpers used by the screens: TimeFormatter's minute and hour formats, and
 * ProgressController's repeated running of a runnable on the main looper until stop is called.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UiUtilitiesTest {

    @Test
    public void formatsMillisecondsAsMinutesOrHours() {
        assertEquals("0:00", TimeFormatter.format(0));
        // 59999 ms gives 0:59, so partial seconds are dropped rather than rounded.
        assertEquals("0:59", TimeFormatter.format(59999));
        assertEquals("1:01", TimeFormatter.format(61000));
        // From one hour upward, an hours field is added.
        assertEquals("1:00:00", TimeFormatter.format(3600000));
    }

    @Test
    public void progressControllerBlinksUntilStopped() {
        final View timeView = new View(RuntimeEnvironment.getApplication());
        // Like the screens' blink runnables: show or hide by a flag, then flip it.
        final boolean[] show = {false};
        ProgressController controller = new ProgressController(new Runnable() {
            @Override
            public void run() {
                timeView.setVisibility(show[0] ? View.VISIBLE : View.INVISIBLE);
                show[0] = !show[0];
            }
        });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // The first run comes on idle; the flag is false, so the view hides and the flag flips to
        // true.
        controller.start();
        looper.idle();
        assertEquals(View.INVISIBLE, timeView.getVisibility());
        // Each further 500 ms brings one more run, alternating the visibility.
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, timeView.getVisibility());
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, timeView.getVisibility());

        controller.stop();
        // Setting the view visible after stop, then idling three seconds, shows that no runs
        // remain queued.
        timeView.setVisibility(View.VISIBLE);
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, timeView.getVisibility());
    }
}
