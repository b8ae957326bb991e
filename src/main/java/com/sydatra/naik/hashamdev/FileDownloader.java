package com.sydatra.naik.hashamdev;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads one file per start intent over HTTP, one after another: FROM_URI to TO_PATH, sending
 * ACCEPT_HEADER and refusing a Content-Type listed in UNACCEPTABLE_MIME_TYPES. Reports DOWNLOADING,
 * then DOWNLOADED (with AUTOPLAY), CANCELLED or ERROR (with ERROR_MESSAGE) by broadcast. The data
 * goes to TO_PATH + ".part" and is renamed when complete, so a file at TO_PATH is always whole;
 * unless OVERWRITE is set, such a file is kept and reported as DOWNLOADED at once.
 * CANCEL with FROM_URI stops that url's download, running or queued.
 */
public class FileDownloader extends IntentService {
    /** Urls whose CANCEL arrived; each is dropped when its queued CANCEL intent is handled. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    // CANCEL is seen at once here, on the main thread, while a download runs on the worker.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.sydatra.naik.hashamdev.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String from = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FROM_URI");
        if ("com.sydatra.naik.hashamdev.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Every download queued before this request has seen it by now.
            cancelled.remove(from);
            return;
        }
        if (cancelled.contains(from)) {
            sendBroadcast(result("com.sydatra.naik.hashamdev.FileDownloader.broadcast.CANCELLED", from));
            return;
        }
        String to = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.TO_PATH");
        if (!intent.getBooleanExtra("com.sydatra.naik.hashamdev.extra.OVERWRITE", false) && new File(to).exists()) {
            sendBroadcast(downloaded(intent, from, to));
            return;
        }
        File part = new File(to + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(from).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ACCEPT_HEADER"));
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                sendError(from, "HTTP " + code + " for " + from);
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.sydatra.naik.hashamdev.extra.UNACCEPTABLE_MIME_TYPES");
            if (type != null && unacceptable != null
                    && unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                sendError(from, "Unacceptable content type " + type + " for " + from);
                return;
            }
            Intent downloading = result("com.sydatra.naik.hashamdev.FileDownloader.broadcast.DOWNLOADING", from);
            downloading.putExtra("com.sydatra.naik.hashamdev.extra.TO_PATH", to);
            sendBroadcast(downloading);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; !cancelled.contains(from) && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled.contains(from)) {
                part.delete();
                sendBroadcast(result("com.sydatra.naik.hashamdev.FileDownloader.broadcast.CANCELLED", from));
            } else if (part.renameTo(new File(to))) {
                sendBroadcast(downloaded(intent, from, to));
            } else {
                part.delete();
                sendError(from, "Cannot write " + to);
            }
        } catch (IOException e) {
            part.delete();
            sendError(from, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Intent result(String action, String from) {
        Intent i = new Intent(action);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", from);
        return i;
    }

    private Intent downloaded(Intent request, String from, String to) {
        Intent i = result("com.sydatra.naik.hashamdev.FileDownloader.broadcast.DOWNLOADED", from);
        i.putExtra("com.sydatra.naik.hashamdev.extra.TO_PATH", to);
        i.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY",
                request.getBooleanExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false));
        return i;
    }

    private void sendError(String from, String message) {
        Intent i = result("com.sydatra.naik.hashamdev.FileDownloader.broadcast.ERROR", from);
        i.putExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE", message);
        sendBroadcast(i);
    }
}
