package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the main thread, then tells its listener.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeletedListener listener;
    private String path;

    DeleteFileTask(FileDeletedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        path = paths[0];
        return new File(path).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.removeFile(deleted, path);
    }
}
