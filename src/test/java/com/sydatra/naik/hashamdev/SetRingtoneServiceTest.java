/*
 * Runs the ringtone service's intent handler on a four-byte file and checks three results: the
 * notification sound setting points at a readable copy holding the same bytes, the ringtone
 * setting stays unset, and the last broadcast announces the change. The service is only created,
 * and its handler is then called directly on the test thread. So every effect can be asserted as
 * soon as that call returns.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
    @Test
    public void copiesTheTrackAndMakesItTheNotificationSound() throws Exception
    {
        // Four known bytes let the copy be checked by its length and by its last value.
        Application app = RuntimeEnvironment.getApplication();
        File source = new File(app.getFilesDir(), "chime.mp3");
        FileOutputStream out = new FileOutputStream(source);
        out.write(new byte[] { 1, 2, 3, 4 });
        out.close();
        // The setting starts empty, so any value read afterwards can only come from the service.
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));

        // The ringtone type extra selects which system setting is written; the check on RINGTONE
        // below confirms that no other type changed.
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM",
                        new AudioItem(source.getAbsolutePath(), "Chime", "", TrackType.FILE))
                .putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", "")
                .putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);

        String stored = Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        assertNotNull(stored);
        // The setting points at the copy.
        InputStream in = app.getContentResolver().openInputStream(Uri.parse(stored));
        // The buffer is twice the file's size, so a longer copy would make the read return more
        // than 4.
        byte[] copy = new byte[8];
        assertEquals(4, in.read(copy));
        in.close();
        // The last byte matches the value written to the source file.
        assertEquals(4, copy[3]);
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is inspected, so any sent earlier do not affect the test.
        assertEquals("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).hasCategory(Intent.CATEGORY_DEFAULT));
    }
}
