/*
 * Runs every test once for each playlist screen found in the manifest, with the screen name as the
 * parameter. Each test opens its screen through a ScreenHost, which the tests also use to reach
 * the bound player and cache services, click views, settle pending work, and stop the feed server
 * or recreate the activity. The helpers look up the screen's own track arrays by name, read rows
 * from the list adapter, fire options and context menu items, and read the latest toast or dialog.
 * Checks that need an asset, stream or podcast row are skipped on screens without one, so the same
 * suite fits every screen.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The jobs of every playlist screen, each run as the start screen opens it, with the test
 * playing the host.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistScreenJobsTest
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() throws IOException
    {
        // Every playlist screen the manifest declares.
        List<Object[]> screens = new ArrayList<Object[]>();
        // Matches relative class names of "Audio" plus exactly five digits; for example
        // android:name=".Audio59797" yields "Audio59797". The relative path is resolved against
        // the working directory, so the tests must run from the module folder.
        Matcher m = Pattern.compile("android:name=\"\\.(Audio\\d{5})\"").matcher(new String(
                Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8"));
        while (m.find()) {
            screens.add(new Object[] {m.group(1)});
        }
        return screens;
    }

    /**
     * The screen name, which is also the prefix of its resource arrays, asset folder and saved
     * file.
     */
    private final String screen;
    private ScreenHost host;
    /**
     * Reassigned whenever a test reopens or recreates the screen, so the helpers always read this
     * field and never keep their own copy.
     */
    private Activity activity;

    public PlaylistScreenJobsTest(String screen)
    {
        this.screen = screen;
    }

    @Before
    public void open() throws Exception
    {
        // A new host for each test, closed in close().
        host = new ScreenHost();
        activity = host.open(screen);
    }

    @After
    public void close()
    {
        host.close();
    }

    private String[] array(String name)
    {
        Resources res = activity.getResources();
        // Resource ids differ from screen to screen, so the array is found by name; "Audio59797"
        // and "types" give Audio59797_track_types.
        return res.getStringArray(res.getIdentifier(screen + "_track_" + name, "array",
                activity.getPackageName()));
    }

    /** The titles the list must show: one per entry, a podcast feed's own items in its place. */
    private List<String> expectedTitles()
    {
        List<String> titles = new ArrayList<String>();
        String[] types = array("types");
        String[] names = array("titles");
        // For example, types {asset, podcast, stream} with titles {A, P, S} give [A, Episode 1:
        // Getting Started, Episode 2: Going Further, S]. These two episode titles are what each
        // podcast entry is expected to expand into here.
        for (int i = 0; i < types.length; i++) {
            if ("podcast".equals(types[i])) {
                titles.addAll(Arrays.asList("Episode 1: Getting Started", "Episode 2: Going Further"));
            } else {
                titles.add(names[i]);
            }
        }
        return titles;
    }

    private List<String> shownTitles()
    {
        List<String> titles = new ArrayList<String>();
        // Calls list() on every step, so the count and items come from the current activity.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list().getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private AudioService player()
    {
        return host.service(AudioService.class);
    }

    private ListView list()
    {
        return ((SherlockListActivity) activity).getListView();
    }

    private boolean menuItem(int id)
    {
        // A menu item carrying only the id is enough to select it. Settling afterwards lets the
        // work it posted finish before the caller asserts.
        boolean handled = ((SherlockListActivity) activity).onOptionsItemSelected(
                new ActionMenuItem(activity, 0, id, 0, 0, "item"));
        host.settle();
        return handled;
    }

    private Menu optionsMenu()
    {
        // Both create and prepare run, so the items that prepare hides or adds are reflected in
        // the returned menu.
        MenuBuilder menu = new MenuBuilder(activity);
        ((SherlockListActivity) activity).onCreateOptionsMenu(menu);
        ((SherlockListActivity) activity).onPrepareOptionsMenu(menu);
        return menu;
    }

    private void contextItem(int group, int position)
    {
        // The item id is the row position, and the group picks the action. In the tests below, 2
        // sets the notification sound, 3 the alarm sound, 4 shares and 6 shows track info.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        host.settle();
    }

    private void tap(int row)
    {
        // Clicks the row through the list's shadow, then settles so that playback has started
        // before any check.
        shadowOf(list()).performItemClick(row);
        host.settle();
    }

    /** The row of the first track of a kind, or -1. */
    private int rowOf(TrackType type)
    {
        // Returns the first match in list order; callers skip their check on -1.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (((AudioItem) list().getAdapter().getItem(i)).getTrackType() == type) {
                return i;
            }
        }
        return -1;
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensFromTheStartScreenAndUpReturnsThere()
    {
        assertEquals("com.sydatra.naik.hashamdev." + screen, activity.getClass().getName());
        // The home item must be handled, and it must start the start screen.
        assertTrue(menuItem(android.R.id.home));
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsItsTracksAndRefreshesAFeed() throws Exception
    {
        assertEquals(expectedTitles(), shownTitles());
        // The refresh item must be there exactly when the screen has a podcast entry; the
        // assertion checks both directions.
        boolean feed = Arrays.asList(array("types")).contains("podcast");
        Menu menu = optionsMenu();
        assertEquals(feed, menu.findItem(R.id.refresh) != null);
        if (feed) {
            // Opening a screen that has a feed writes the expanded list to the screen's own JSON
            // file.
            File saved = activity.getFileStreamPath(screen + "_playlist.json");
            assertTrue(saved.exists());
            // The file is deleted first, so its reappearance proves that the refresh wrote it
            // again.
            assertTrue(saved.delete());
            assertTrue(menuItem(R.id.refresh));
            assertTrue(saved.exists());
            // A feed that cannot be had ends the refresh spinner.
            host.server.stop();
            ((SherlockListActivity) activity).onOptionsItemSelected(menu.findItem(R.id.refresh));
            // Right after the item is selected, the refresh is still pending and the item carries
            // an action view. The failed fetch must remove that view once settled.
            assertNotNull(menu.findItem(R.id.refresh).getActionView());
            host.settle();
            assertNull(menu.findItem(R.id.refresh).getActionView());
            // Reopened within a day, the screen loads the saved list: the feed is not asked again.
            host.controller.pause().stop().destroy();
            activity = host.open(screen);
            assertEquals(expectedTitles(), shownTitles());
        }
    }

    @Test
    public void tappingARowPlaysItAndTheControlsFollow()
    {
        // Taps the last row, so the result cannot be mistaken for the default first track.
        int row = list().getAdapter().getCount() - 1;
        tap(row);
        assertEquals(PlayerState.Playing, player().getState());
        assertEquals(list().getAdapter().getItem(row), player().getCurrentItem());
        assertEquals(player().getNowPlayingText(), text(R.id.track_title));
        assertTrue(host.visible(R.id.pause));
        assertFalse(host.visible(R.id.play));
        // The total time is the host's fixed track duration, shown in the formatter's form.
        assertEquals(TimeFormatter.format(ScreenHost.DURATION_MS), text(R.id.time_total));
    }

    @Test
    public void controlsPauseResumeStopNextPreviousAndSeek()
    {
        // Play on a list with no current track starts its first track.
        host.click(R.id.play);
        // Playing from the index -1 state lands on row 0.
        assertEquals(PlayerState.Playing, player().getState());
        assertEquals(0, player().getPlaylist().getCurrentIndex());
        host.click(R.id.pause);
        assertEquals(PlayerState.Paused, player().getState());
        assertTrue(host.visible(R.id.play));
        host.click(R.id.play);
        assertEquals(PlayerState.Playing, player().getState());
        // From row 0, next goes to row 1; this needs at least two rows on every screen.
        host.click(R.id.next);
        assertEquals(1, player().getPlaylist().getCurrentIndex());
        host.click(R.id.prev);
        assertEquals(0, player().getPlaylist().getCurrentIndex());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // A change flagged as from the user seeks the player: 61000 ms is 61 s, shown as "1:01".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 61000, true);
        host.settle();
        assertEquals(61000, player().getPosition());
        assertEquals("1:01", text(R.id.time_current));
        // Stop is an options menu item, not one of the buttons.
        assertTrue(menuItem(R.id.stop));
        assertEquals(PlayerState.Stopped, player().getState());
    }

    @Test
    public void shuffleAndRepeatAreKeptAndApplied()
    {
        // The first click on the repeat box toasts that the current song repeats. The menu item
        // below then changes the mode to all tracks.
        host.click(R.id.indicator_repeat_box);
        assertEquals(activity.getString(R.string.repeating_current_song), toast());
        host.click(R.id.indicator_shuffle_box);
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), toast());
        menuItem(R.id.repeat_mode_all);
        // Tapping a row starts playback, so the player picks up the list's repeat and shuffle
        // modes.
        tap(0);
        assertEquals(RepeatMode.ALL_TRACKS, player().getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, player().getPlaylistMode());
        // After the screen is destroyed and opened again, its indicator icons must show the modes
        // that were kept.
        host.controller.pause().stop().destroy();
        activity = host.open(screen);
        ImageView repeat = (ImageView) activity.findViewById(R.id.indicator_repeat);
        // Compares the resource id the drawable was created from, rather than the image itself.
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        ImageView shuffle = (ImageView) activity.findViewById(R.id.indicator_shuffle);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsTrackInfoFromTheContextMenu() throws Exception
    {
        int row = rowOf(TrackType.ASSET);
        if (row >= 0) {
            // substring(5) drops "Audio", leaving the digits: "Audio59797" gives
            // ".../playlist_456750_391844_59797/" followed by the track file.
            String path = screen + "/playlist_456750_391844_" + screen.substring(5) + "/"
                    + ((AudioItem) list().getAdapter().getItem(row)).getUri();
            long offset = activity.getAssets().openFd(path).getStartOffset();
            // The key must match the data source the screen's retriever gets for this asset, so it
            // is built from the asset's start offset.
            DataSource source = DataSource.toDataSource("asset@" + offset);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Testers");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
            // Group 6 on the asset row opens the info dialog, which shows the artist and year
            // registered above.
            contextItem(6, row);
            assertEquals("The Testers", dialogText(R.id.artist_text));
            assertEquals("1999", dialogText(R.id.year_text));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        row = rowOf(TrackType.STREAM);
        if (row >= 0) {
            // Robolectric prepares a managed dialog only when it creates it.
            activity.removeDialog(2);
            contextItem(6, row);
            String status = dialogText(R.id.shoutcast_text);
            // The actual status text is passed as the failure message, so a mismatch shows what
            // the dialog said.
            assertTrue(status, status.contains(activity.getString(R.string.metadata_status_online)));
        }
    }

    @Test
    public void trackInfoOfAnAssetSurvivesARotationWhileTheListLoads()
    {
        int row = rowOf(TrackType.ASSET);
        if (row >= 0) {
            RoboMenuItem item = new RoboMenuItem(row);
            item.setGroupId(6);
            // The info request is made and the activity is recreated before any settle, so the
            // request is still pending when the new activity loads its list.
            activity.onContextItemSelected(item);
            activity = host.controller.recreate().get();
            // Robolectric keeps no managed dialog across a recreation; the framework would show
            // the "getting track info" dialog again before the list has loaded.
            activity.showDialog(3);
            host.settle();
            // After the pending work settles, the recreated screen must still show the full list.
            assertEquals(expectedTitles(), shownTitles());
        }
    }

    private String dialogText(int id)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if the dialog was created but never shown.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void setsANotificationSoundAndRefusesALiveStream()
    {
        int row = rowOf(TrackType.STREAM);
        // Picks a row that is not the stream: row 1 when the stream is row 0, otherwise row 0,
        // including when no stream exists.
        contextItem(2, row == 0 ? 1 : 0);
        assertNotNull(Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        if (row >= 0) {
            contextItem(3, row);
            // Setting the alarm sound from a live stream is refused with a toast that names the
            // alarm sound.
            assertEquals(activity.getString(R.string.unable_to_set_live_stream,
                    activity.getString(R.string.alarm_sound)), toast());
        }
    }

    @Test
    public void sharesATrackFromTheContextMenu()
    {
        contextItem(4, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Sharing row 0 starts an ACTION_SEND whose text includes the track title.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        AudioItem item = (AudioItem) list().getAdapter().getItem(0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(item.getTitle()));
        Menu menu = optionsMenu();
        // The options menu also offers sharing, through the app's own ShareActionProvider.
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
    }

    @Test
    public void aboutShowsTheAboutDialog()
    {
        assertTrue(menuItem(R.id.about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The about dialog's version text must contain "1.0".
        assertTrue(((TextView) dialog.findViewById(R.id.app_version)).getText().toString().contains("1.0"));
    }

    @Test
    public void cacheRowsFollowThePlayer()
    {
        // Plays row 0, pauses it, then plays row 1, so the cache must show the first URI as
        // stopped and the second as the active one.
        tap(0);
        host.click(R.id.pause);
        tap(1);
        AudioCacheService cache = host.service(AudioCacheService.class);
        assertEquals(CacheState.STOPPED, cache.getStatus(((AudioItem) list().getAdapter().getItem(0)).getUri()));
        // The expected state for row 1 depends on whether the player reports that it is streaming.
        assertEquals(player().isStreaming() ? CacheState.STREAMING : CacheState.PLAYING,
                cache.getStatus(((AudioItem) list().getAdapter().getItem(1)).getUri()));
    }
}
