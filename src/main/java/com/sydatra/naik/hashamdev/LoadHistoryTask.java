/*
 * Parses the model's XML history file, turning each historical-record element's activity, time and
 * weight attributes into a HistoricalRecord. The parsed records go in front of the model's current
 * list under dataLock, and pruning and re-ranking then run on the model's handler. A parse or read
 * error, or a file without records, leaves the model untouched.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model's history file and puts its records before any made since the model was created,
 * then has the model trim and re-rank on its handler. A missing file means no history yet.
 */
final class LoadHistoryTask implements Runnable {
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTR_ACTIVITY = "activity";
    static final String ATTR_TIME = "time";
    static final String ATTR_WEIGHT = "weight";

    final ChooserHistoryModel model;

    LoadHistoryTask(ChooserHistoryModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.historyFileName);
        } catch (FileNotFoundException e) {
            return;
        }
        List records = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Only start tags named historical-record count; the enclosing historical-records
            // element and any other tags are passed over.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName())) {
                    records.add(new HistoricalRecord(
                            ComponentName.unflattenFromString(parser.getAttributeValue(null, ATTR_ACTIVITY)),
                            Long.parseLong(parser.getAttributeValue(null, ATTR_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, ATTR_WEIGHT))));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // On a read or parse error the records parsed so far are dropped, so the model never
            // holds a partial file.
            Log.e(ChooserHistoryModel.TAG, "Cannot read " + model.historyFileName, e);
            return;
        } finally {
            try {
                // This runs on every path once the file has opened, the error return above
                // included.
                in.close();
            } catch (IOException e) {
                Log.e(ChooserHistoryModel.TAG, "Cannot close " + model.historyFileName, e);
            }
        }
        if (records.isEmpty()) {
            return;
        }
        synchronized (model.dataLock) {
            // Index 0 puts the file's older records ahead of those added since the model was
            // created; holding dataLock keeps the insert from interleaving with other code that
            // holds it.
            model.historyRecords.addAll(0, records);
        }
        // Posting to the handler moves the trim and re-rank onto the handler's thread instead of
        // this one.
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (model.dataLock) {
                    // Pruning changes historyRecords, so it holds dataLock; updateModel is called
                    // after the lock is released.
                    model.pruneHistory();
                }
                model.updateModel();
            }
        });
    }
}
