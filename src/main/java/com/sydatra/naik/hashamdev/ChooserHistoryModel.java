/*
 * Keeps one shared model per history name. Each model holds the activities that can handle an
 * intent and a capped, time-stamped history of the choices made among them. It ranks the
 * activities through a ResultsCallback and tells its DataSetObservers when they change.
 * getInstance must come first, because it schedules the history load and sets the flag that
 * addHistoricalRecord requires. Choosing an activity or setting a default appends a record, prunes
 * to the limit, schedules a background save and reranks. Model state is guarded by dataLock and
 * the instance map by instancesLock.
 */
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

class ChooserHistoryModel extends DataSetObservable {

    private static final Object instancesLock = new Object();
    private static final Map instances = new HashMap();
    /**
     * A single shared thread, so loads and saves for every model run one at a time, in the order
     * they were submitted.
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
    /**
     * Set when the records change and cleared when a save is scheduled. getInstance loads only
     * while both this and needsRead are true.
     */
    boolean historyDirty;
    final Handler handler = new Handler();
    static final String TAG = ChooserHistoryModel.class.getSimpleName();

    public static ChooserHistoryModel getInstance(Context context, String name) {
        ChooserHistoryModel dataModel;
        synchronized (instancesLock) {
            dataModel = (ChooserHistoryModel) instances.get(name);
            if (dataModel == null) {
                dataModel = new ChooserHistoryModel(context, name);
                instances.put(name, dataModel);
            }
            synchronized (dataModel.dataLock) {
                // Trace: a new model has needsRead and historyDirty both true, so the first call
                // schedules a load. After a save they are true and false, so later calls load
                // nothing.
                if (dataModel.needsRead && dataModel.historyDirty) {
                    dataModel.needsRead = false;
                    dataModel.historyRead = true;
                    // With a null or empty name no load runs, yet historyRead is still set, so
                    // records can be added.
                    if (!TextUtils.isEmpty(dataModel.historyFileName))
                        executor.execute(new LoadHistoryTask(dataModel));
                }
            }
        }
        return dataModel;
    }

    private ChooserHistoryModel(Context context, String name) {
        historyLimit = 50;
        needsRead = true;
        historyRead = false;
        historyDirty = true;
        persistence = new PlaylistRanker(this);
        // The model lives on in the static map, so it keeps the application context rather than
        // the caller's.
        this.context = context.getApplicationContext();
        // Example: "share" becomes "share.xml", "share.xml" stays as it is, and null or "" are
        // kept unchanged.
        if (TextUtils.isEmpty(name) || name.endsWith(".xml"))
            historyFileName = name;
        else
            historyFileName = name + ".xml";
    }

    private boolean addHistoricalRecord(HistoricalRecord historicalRecord) {
        boolean added;
        synchronized (dataLock) {
            added = historyRecords.add(historicalRecord);
            if (added) {
                historyDirty = true;
                pruneHistory();
                synchronized (dataLock) {
                    // Records can be added only after getInstance has started a load, which is
                    // what sets historyRead.
                    if (!historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // write the changed history in the background
                    if (historyDirty) {
                        historyDirty = false;
                        needsRead = true;
                        if (!TextUtils.isEmpty(historyFileName))
                            executor.execute(new SaveHistoryTask(this));
                    }
                }
                updateModel();
            }
        }
        return added;
    }

    final void updateModel() {
        synchronized (dataLock) {
            // With no activities, for example before any intent is set, nothing is ranked and
            // observers are not notified.
            if (persistence != null && !activities.isEmpty()) {
                // The ranker gets a read-only view of the history, so it cannot change the
                // records.
                persistence.onResults(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    final void pruneHistory() {
        // Records are appended, so index 0 is the oldest. Example: with 53 records and a limit of
        // 50, the first three are removed.
        int excess = historyRecords.size() - historyLimit;
        if (excess > 0) {
            historyDirty = true;
            for (int j = 0; j < excess; j++) {
                historyRecords.remove(0);
            }

        }
    }

    public final int getActivityCount() {
        int count;
        synchronized (dataLock) {
            count = activities.size();
        }
        return count;
    }

    public final int getActivityIndex(ResolveInfo resolveInfo) {
        // Matches by reference without taking dataLock, so only a ResolveInfo instance held in the
        // list is found. Any other value returns -1.
        int count = activities.size();
        for (int i = 0; i < count; i++) {
            if (((ResolveWeight) activities.get(i)).resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        ResolveInfo resolveInfo;
        synchronized (dataLock) {
            resolveInfo = ((ResolveWeight) activities.get(index)).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setIntent(Intent newIntent) {
        synchronized (dataLock) {
            // Compared by reference: passing the same instance again does nothing, while an equal
            // but distinct Intent rebuilds the list.
            if (intent != newIntent) {
                intent = newIntent;
                activities.clear();
                if (intent != null) {
                    List list = context.getPackageManager().queryIntentActivities(newIntent, 0);
                    int count = list.size();
                    int j = 0;
                    for (; j < count; j++) {
                        ResolveInfo resolveInfo = (ResolveInfo) list.get(j);
                        activities.add(new ResolveWeight(this, resolveInfo));
                    }

                    updateModel();
                } else {
                    // A null intent empties the list and notifies observers directly, because
                    // updateModel skips an empty list.
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseListener(ChooseActivityListener listener) {
        this.listener = listener;
    }


    public final Intent chooseActivity(int index) {
        ResolveWeight chosen;
        ComponentName componentName;
        Intent explicitIntent;
        chosen = (ResolveWeight) activities.get(index);
        componentName = new ComponentName(
                chosen.resolveInfo.activityInfo.packageName,
                chosen.resolveInfo.activityInfo.name);
        // The copy gets an explicit component, so it targets only the chosen activity.
        explicitIntent = new Intent(intent);
        explicitIntent.setComponent(componentName);
        if (listener != null) {
            // the listener may take over the choice
            if (listener.onChooseActivity()) {
                return null;
            }
        }
        addHistoricalRecord(
                new HistoricalRecord(componentName, System.currentTimeMillis(), 1.0F));
        return explicitIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo;
        synchronized (dataLock) {
            // The entry at index 0 counts as the default, so the ranking order decides which one
            // it is.
            if (!activities.isEmpty())
                resolveInfo = ((ResolveWeight) activities.get(0)).resolveInfo;
            else
                resolveInfo = null;
        }
        return resolveInfo;
    }

    public final void setDefaultActivity(int index) {
        ResolveWeight first;
        float weight;
        ComponentName componentName;
        ResolveWeight chosen = (ResolveWeight) activities.get(index);
        first = (ResolveWeight) activities.get(0);
        if (first != null) {
            // Example: a first weight of 3.0 and a chosen weight of 1.0 give 3.0 - 1.0 + 5 = 7.0.
            // Choosing index 0 itself gives 5.0.
            weight = (first.weight - chosen.weight) + 5F;
        } else {
            weight = 1.0F;
        }
        componentName = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
        addHistoricalRecord(new HistoricalRecord(componentName, System.currentTimeMillis(), weight));
    }
}
