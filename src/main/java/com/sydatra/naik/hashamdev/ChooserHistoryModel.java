package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * For one history file name, keeps the activities that can handle an intent plus a bounded list of
 * past choices. Observers are notified when the ranked list changes.
 */
class ChooserHistoryModel extends DataSetObservable {

    /**
     * Guards the instances map, which holds one model per name.
     */
    private static final Object instancesLock = new Object();
    private static final Map instances = new HashMap();
    /**
     * A single thread runs loads and saves one at a time, in the order they are queued.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    final Object dataLock = new Object();
    private final List activities = new ArrayList();
    final Context context;
    final String historyFileName;
    final List historyRecords = new ArrayList();
    private ResultsCallback persistence;
    private ChooseActivityListener listener;
    private Intent intent;
    private int historyLimit;
    private boolean needsRead;
    private boolean historyRead;
    boolean historyDirty;
    final Handler handler = new Handler();
    static final String TAG = ChooserHistoryModel.class.getSimpleName();

    /**
     * Returns the shared model for this name, creating it once. A background load is queued only
     * while both needsRead and historyDirty are set, which holds for a new model, and only for a
     * non-empty file name.
     */
    public static ChooserHistoryModel getInstance(Context context1, String s) {
        ChooserHistoryModel dataModel;
        synchronized (instancesLock) {
            dataModel = (ChooserHistoryModel) instances.get(s);
            if (dataModel == null) {
                dataModel = new ChooserHistoryModel(context1, s);
                instances.put(s, dataModel);
            }
            synchronized (dataModel.dataLock) {
                if (dataModel.needsRead && dataModel.historyDirty) {
                    dataModel.needsRead = false;
                    dataModel.historyRead = true;
                    if (!TextUtils.isEmpty(dataModel.historyFileName))
                        executor.execute(new LoadHistoryTask(dataModel));
                }
            }
        }
        return dataModel;
    }

    private ChooserHistoryModel(Context context2, String s) {
        // A new model keeps at most 50 records and starts out needing a read.
        historyLimit = 50;
        needsRead = true;
        historyRead = false;
        historyDirty = true;
        persistence = new PlaylistRanker(this);
        context = context2.getApplicationContext();
        // ".xml" is appended unless the name is empty or already ends with it. For example "share"
        // becomes "share.xml", while "share.xml" stays as it is.
        if (TextUtils.isEmpty(s) || s.endsWith(".xml"))
            historyFileName = s;
        else
            historyFileName = (new StringBuilder()).append(s).append(".xml").toString();
    }

    /**
     * Appends the record, trims to the limit, queues a save and re-ranks. Throws
     * IllegalStateException if getInstance has not yet marked the history as read.
     */
    private boolean addHistoricalRecord(HistoricalRecord historicalrecord) {
        boolean flag;
        synchronized (dataLock) {
            flag = historyRecords.add(historicalrecord);
            if (flag) {
                historyDirty = true;
                pruneHistory();
                synchronized (dataLock) {
                    if (!historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // write the changed history in the background
                    if (historyDirty) {
                        // Clearing the dirty flag before queueing means a later change queues
                        // another save. needsRead is set again.
                        historyDirty = false;
                        needsRead = true;
                        if (!TextUtils.isEmpty(historyFileName))
                            executor.execute(new SaveHistoryTask(this));
                    }
                }
                updateModel();
            }
        }
        return flag;
    }

    /**
     * Ranking runs only with a ranker and at least one activity. The ranker gets a read-only view
     * of the history.
     */
    final void updateModel() {
        synchronized (dataLock) {
            if (persistence != null && !activities.isEmpty()) {
                persistence.onResults(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Drops the oldest records from the front. For example, 53 records with a limit of 50 removes
     * three. Called with dataLock held.
     */
    final void pruneHistory() {
        List list = historyRecords;
        int i = list.size() - historyLimit;
        if (i > 0) {
            historyDirty = true;
            for (int j = 0; j < i; j++) {
                list.remove(0);
            }

        }
    }

    public final int getActivityCount() {
        int i;
        synchronized (dataLock) {
            i = activities.size();
        }
        return i;
    }

    /**
     * Matches by reference, not by equality. Returns -1 when absent.
     */
    public final int getActivityIndex(ResolveInfo resolveinfo) {
        List list = activities;
        int j = list.size();
        for (int i = 0; i < j; i++) {
            if (((ResolveWeight) list.get(i)).resolveInfo == resolveinfo) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int i) {
        ResolveInfo resolveinfo;
        synchronized (dataLock) {
            resolveinfo = ((ResolveWeight) activities.get(i)).resolveInfo;
        }
        return resolveinfo;
    }

    /**
     * Passing the same intent reference does nothing. A new intent rebuilds the activity list from
     * the package manager and re-ranks. A null intent clears the list and only notifies.
     */
    public final void setIntent(Intent intent1) {
        synchronized (dataLock) {
            if (intent != intent1) {
                intent = intent1;
                activities.clear();
                if (intent != null) {
                    List list = context.getPackageManager().queryIntentActivities(intent1, 0);
                    int i = list.size();
                    int j = 0;
                    for (; j < i; j++) {
                        ResolveInfo resolveinfo = (ResolveInfo) list.get(j);
                        activities.add(new ResolveWeight(this, resolveinfo));
                    }

                    updateModel();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseListener(ChooseActivityListener chooseactivitylistener) {
        listener = chooseactivitylistener;
    }


    /**
     * Builds an explicit intent for the chosen entry. When the listener returns true, null is
     * returned and no history record is added.
     */
    public final Intent chooseActivity(int i) {
        ResolveWeight resolveweight;
        ComponentName componentname;
        Intent intent1;
        resolveweight = (ResolveWeight) activities.get(i);
        componentname = new ComponentName(
                resolveweight.resolveInfo.activityInfo.packageName,
                resolveweight.resolveInfo.activityInfo.name);
        intent1 = new Intent(intent);
        intent1.setComponent(componentname);
        if (listener != null) {
            new Intent(intent1);
            // the listener may take over the choice
            if (listener.onChooseActivity()) {
                return null;
            }
        }
        addHistoricalRecord(
                new HistoricalRecord(componentname, System.currentTimeMillis(), 1.0F));
        return intent1;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveinfo;
        synchronized (dataLock) {
            if (!activities.isEmpty())
                resolveinfo = ((ResolveWeight) activities.get(0)).resolveInfo;
            else
                resolveinfo = null;
        }
        return resolveinfo;
    }

    /**
     * The weight is chosen so the entry outranks the current first one. For example, a first entry
     * at 3.0 and a chosen entry at 1.0 give 3.0 - 1.0 + 5 = 7.0.
     */
    public final void setDefaultActivity(int i) {
        ResolveWeight resolveweight1;
        List list;
        float f;
        ComponentName componentname;
        ResolveWeight resolveweight = (ResolveWeight) activities.get(i);
        list = activities;
        resolveweight1 = (ResolveWeight) list.get(0);
        if (resolveweight1 != null) {
            f = (resolveweight1.weight - resolveweight.weight) + 5F;
        } else {
            f = 1.0F;
        }
        componentname = new ComponentName(resolveweight.resolveInfo.activityInfo.packageName, resolveweight.resolveInfo.activityInfo.name);
        addHistoricalRecord(new HistoricalRecord(componentname, System.currentTimeMillis(), f));
    }
}
