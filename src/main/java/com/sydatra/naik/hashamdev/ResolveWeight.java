/*
 * Pairs a ResolveInfo with a mutable float weight so a list of them sorts by weight, highest
 * first. The weight is set through the public field after construction; ordering, equality and
 * hashing read only that weight, and the model is only stored.
 */
package com.sydatra.naik.hashamdev;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Weight holder for {@link ResolveInfo} sorting.
 */
public final class ResolveWeight implements Comparable {

    final ChooserHistoryModel sorter;

    public float weight;
    public final ResolveInfo resolveInfo;

    public ResolveWeight(final ChooserHistoryModel model, final ResolveInfo info) {
        sorter = model;
        resolveInfo = info;
    }

    // Orders by descending weight.
    @Override
    public final int compareTo(final Object o) {
        // For non-negative floats the raw bit patterns rise with the value, so subtracting this
        // bit pattern from the other's gives descending order: 2.0f (0x40000000) sorts before 1.0f
        // (0x3F800000).
        return Float.floatToIntBits(((ResolveWeight) o).weight)
                - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this != obj) {
            if (obj == null) {
                return false;
            } else if (getClass() != obj.getClass()) {
                return false;
            } else {
                if (Float.floatToIntBits(weight)
                        != Float.floatToIntBits(((ResolveWeight) obj).weight)) {
                    return false;
                }
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(weight) + 31;
    }

    @Override
    public final String toString() {
        final StringBuilder to_string = new StringBuilder();
        to_string.append("[");
        to_string.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value of the float, so 0.1f shows as
        // 0.100000001490116119384765625.
        to_string.append("; weight:").append(new BigDecimal(weight));
        to_string.append("]");
        return to_string.toString();
    }
}
