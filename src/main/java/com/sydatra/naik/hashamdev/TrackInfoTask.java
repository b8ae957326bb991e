package com.sydatra.naik.hashamdev;

import android.os.AsyncTask;

/**
 * Common type of the background tasks that fetch what the track info dialog shows, so a screen
 * can hold whichever one runs in one field and cancel it with cancel(true).
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
