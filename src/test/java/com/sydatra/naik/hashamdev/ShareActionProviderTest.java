/*
 * Registers two share targets and drives the share provider through freshly built submenus. The
 * prepare helper fills a new submenu from the provider, and the click helper finds an item by its
 * title and performs it. Past choices are counted in an XML history file, and the most chosen
 * target moves to the top. The test polls, with five-second limits, for the saved file and for a
 * second provider's ranking rather than assuming either is ready once a click returns. It then
 * checks that a click starts the share intent through the screen.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The provider's context, as when ABS's menu inflater builds it for a screen. */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void ranksByPastChoicesAndKeepsThemInTheHistoryFile() throws Exception {
        // Each target gets a filter for the same send action, default category and plain-text type
        // as the share intent built in newProvider, so both are offered.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        for (String pkg : new String[]{"org.example.mail", "org.example.chat"}) {
            ComponentName target = new ComponentName(pkg, pkg + ".Send");
            pm.addActivityIfNotPresent(target);
            pm.addIntentFilterForActivity(target, filter);
        }

        // A history file of its own keeps this model's records apart from the one the reloaded
        // provider reads.
        ShareActionProvider provider = newProvider("first_history.xml");
        SubMenu menu = prepare(provider);
        assertEquals(2, menu.size());
        // With no history the package manager's order holds; the second target is chosen twice.
        String once = menu.getItem(0).getTitle().toString();
        String twice = menu.getItem(1).getTitle().toString();
        // Counts become one for the first title and two for the second, so the second must rank
        // first; the three clicks are also the three records awaited below.
        click(provider, once);
        click(provider, twice);
        click(provider, twice);
        assertEquals(twice, prepare(provider).getItem(0).getTitle().toString());
        assertEquals(once, prepare(provider).getItem(1).getTitle().toString());

        // A new model reading a copy of the saved file ranks the same way.
        File saved = new File(app.getFilesDir(), "first_history.xml");
        // Waits for exactly three records and the closing tag, so the copy holds the whole history
        // and not a partly written file.
        long deadline = System.currentTimeMillis() + 5000;
        while (!hasRecords(saved, 3) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Files.copy(saved.toPath(), new File(app.getFilesDir(), "second_history.xml").toPath());
        ShareActionProvider reloaded = newProvider("second_history.xml");
        deadline = System.currentTimeMillis() + 5000;
        // Idling the main looper on each pass lets the reloaded model finish reading its file
        // before the ranking is checked again.
        while (!twice.equals(prepare(reloaded).getItem(0).getTitle().toString())
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(twice, prepare(reloaded).getItem(0).getTitle().toString());

        // Clearing earlier starts makes the next started activity the one from this click.
        shadowOf(screen).clearNextStartedActivities();
        click(reloaded, twice);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        // An activity without a label is listed by its class name.
        assertEquals(twice, started.getComponent().getClassName());
    }

    /**
     * Builds a provider on the screen with the given history file name and a plain-text send
     * intent carrying some text.
     */
    private ShareActionProvider newProvider(String historyFile) {
        ShareActionProvider provider = new ShareActionProvider(screen);
        provider.setShareHistoryFileName(historyFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Listening to a track");
        provider.setShareIntent(share);
        return provider;
    }

    private static SubMenu prepare(ShareActionProvider provider) {
        // A new menu on each call keeps items from an earlier prepare from piling up.
        SubMenu subMenu = new MenuBuilder(RuntimeEnvironment.getApplication()).addSubMenu("Share");
        provider.onPrepareSubMenu(subMenu);
        return subMenu;
    }

    private static void click(ShareActionProvider provider, String title) {
        SubMenu subMenu = prepare(provider);
        for (int i = 0; i < subMenu.size(); i++) {
            if (title.equals(subMenu.getItem(i).getTitle().toString())) {
                // Performs the item by its id; true means the menu handled the action.
                assertTrue(subMenu.performIdentifierAction(subMenu.getItem(i).getItemId(), 0));
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static boolean hasRecords(File file, int count) throws Exception {
        if (!file.exists()) {
            return false;
        }
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of tags; for example, two tags give three pieces.
        return xml.split("<historical-record ", -1).length - 1 == count
                && xml.trim().endsWith("</historical-records>");
    }
}
