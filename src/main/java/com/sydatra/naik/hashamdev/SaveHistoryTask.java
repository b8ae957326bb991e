/*
 * Copies the model's history records under its data lock, then writes them outside the lock as an
 * XML document. The records element holds one record element per entry, with the flattened
 * component name, time and weight as attributes. Write errors are logged rather than thrown, so
 * run returns normally, and the stream is closed whenever it was opened.
 */
package com.sydatra.naik.hashamdev;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a snapshot of a model's history records to its history file, in the format
 * {@link LoadHistoryTask} reads.
 */
final class SaveHistoryTask implements Runnable {
    final ChooserHistoryModel model;

    SaveHistoryTask(ChooserHistoryModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        List records;
        // Copying under dataLock means other threads can change historyRecords while the slower
        // file write runs on the copy.
        synchronized (model.dataLock) {
            records = new ArrayList(model.historyRecords);
        }
        FileOutputStream out = null;
        try {
            out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // The true argument writes standalone="yes" in the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, LoadHistoryTask.TAG_RECORDS);
            for (int i = 0; i < records.size(); i++) {
                HistoricalRecord record = (HistoricalRecord) records.get(i);
                serializer.startTag(null, LoadHistoryTask.TAG_RECORD);
                serializer.attribute(null, LoadHistoryTask.ATTR_ACTIVITY, record.componentName.flattenToString());
                serializer.attribute(null, LoadHistoryTask.ATTR_TIME, String.valueOf(record.time));
                serializer.attribute(null, LoadHistoryTask.ATTR_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, LoadHistoryTask.TAG_RECORD);
            }
            serializer.endTag(null, LoadHistoryTask.TAG_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ChooserHistoryModel.TAG, "Cannot write " + model.historyFileName, e);
        } finally {
            // Null here means openFileOutput itself failed, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(ChooserHistoryModel.TAG, "Cannot close " + model.historyFileName, e);
                }
            }
        }
    }
}
