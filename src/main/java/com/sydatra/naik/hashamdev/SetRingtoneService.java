/*
 * Runs on the IntentService worker thread, one intent at a time. onHandleIntent reads the item,
 * the asset folder and the sound type from the extras and fills the media-store row. It then takes
 * the source stream from open and copies it. On Android 10 and later the copy goes into a row the
 * media store inserted first; on older versions it goes into a file written directly, after which
 * the row is inserted. The default sound is set only after the copy finishes and a row uri exists,
 * and the final broadcast reports the outcome either way.
 */
package com.sydatra.naik.hashamdev;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (a bundled asset, a local file or a downloadable remote file) to the shared
 * Ringtones, Notifications or Alarms folder through the media store, marked as that kind of sound,
 * and makes it the default sound of that type. Broadcasts RINGTONE_SET or ERROR when done.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Extra keys read from the start intent; RINGTONE_SET and ERROR are the two possible actions
     * of the result broadcast.
     */
    private static final String AUDIO_ITEM = "com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM";
    private static final String AUDIO_FOLDER = "com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER";
    private static final String RINGTONE_TYPE = "com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE";
    private static final String RINGTONE_SET = "com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET";
    private static final String ERROR = "com.sydatra.naik.hashamdev.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        final String folder = intent.getStringExtra(AUDIO_FOLDER);
        // A missing type extra means TYPE_RINGTONE.
        final int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Any type other than notification or alarm falls through to the Ringtones folder.
        final String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // The display name and the file name are both the last path segment, so "tones/bell.mp3"
        // gives "bell.mp3".
        final String name = Uri.parse(item.getUri()).getLastPathSegment();
        final ContentResolver resolver = getContentResolver();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The MIME type comes from the name's extension; MimeTypeMap returns null for an unknown
        // extension, which leaves the column null.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        // Stays ERROR unless every step through setting the default succeeds; any caught exception
        // leaves it unchanged.
        String result = ERROR;
        try {
            final InputStream in = open(item, folder);
            try {
                final Uri uri;
                final OutputStream out;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Since Android 10 only the media store writes to the shared folders.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                    // The row is inserted before copying, and openOutputStream then writes into
                    // the file the media store created for it.
                    uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        throw new FileNotFoundException(name);
                    }
                    out = resolver.openOutputStream(uri);
                } else {
                    // Before Android 10 the file goes straight into the public folder, which is
                    // created if missing, and the row only points at it through DATA.
                    final File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                }
                try {
                    final byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closed in finally so the output is released even when a read or a write
                    // fails.
                    out.close();
                }
                // Before Android 10 a failed insert is only detected here, after the file has
                // already been written.
                if (uri == null) {
                    throw new FileNotFoundException(name);
                }
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = RINGTONE_SET;
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            // SecurityException: the user has not let the app modify system settings.
            e.printStackTrace();
        }
        // setPackage keeps the broadcast inside this app; it is sent whatever the outcome.
        sendBroadcast(new Intent(result).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
    }

    /**
     * The asset path is folder + "/" + uri; remote files are downloaded.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        final String uri = item.getUri();
        if (item.isAsset()) {
            // A null or empty folder opens the uri from the assets root.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        } else if (uri.startsWith("http:") || uri.startsWith("https:")) {
            // The http and https prefixes are matched case-sensitively, and the remote file is
            // read straight from the connection.
            return new URL(uri).openStream();
        }
        // Anything else is treated as a local file path.
        return new FileInputStream(uri);
    }
}
