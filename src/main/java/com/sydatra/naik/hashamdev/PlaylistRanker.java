/*
 * Ranks resolved activities by usage history. Each activity's weight is reset to zero, and the
 * history records are summed into the activity of the matching package, with the newest record
 * counting most. The caller's list is then sorted in place.
 */
package com.sydatra.naik.hashamdev;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlaylistRanker implements ResultsCallback {
    final ChooserHistoryModel store;
    /**
     * Maps each package name to its ResolveWeight. It is cleared and refilled on every onResults
     * call. If two activities share a package, the later one replaces the earlier, and only the
     * later one gains weight.
     */
    private final Map rankings;

    PlaylistRanker(ChooserHistoryModel store) {
        this.store = store;
        this.rankings = new HashMap();
    }

    @Override
    public final void onResults(List activities, List records) {
        Map packageMap = this.rankings;
        packageMap.clear();
        int count = activities.size();
        float weight = 1.0F;
        for (int i = 0; i < count; i++) {
            ResolveWeight resolveWeight = (ResolveWeight) activities.get(i);
            resolveWeight.weight = 0.0F;
            packageMap.put(resolveWeight.resolveInfo.activityInfo.packageName, resolveWeight);
        }
        // Newer records count more: each older one is weighted 5% less
        int i = records.size() - 1;
        while (i >= 0) {
            HistoricalRecord record = (HistoricalRecord) records.get(i);
            ResolveWeight matching = (ResolveWeight) packageMap.get(record.componentName.getPackageName());
            if (matching != null) {
                float weightSum = matching.weight;
                matching.weight = ((record.weight * weight) + weightSum);
                // The factor decays only when a record matches, so records with no matching
                // activity do not age the others. Example: three matching records of weight 1,
                // newest first, add 1 + 0.95 + 0.9025 = 2.8525.
                weight *= 0.95F;
            }
            i--;
        }
        // The order comes from ResolveWeight's own compareTo, and the list passed in is reordered.
        Collections.sort(activities);
    }

}
