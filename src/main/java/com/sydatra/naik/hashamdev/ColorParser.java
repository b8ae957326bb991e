package com.sydatra.naik.hashamdev;

import android.graphics.Color;

/**
 * Parses colour strings for the screens' text views.
 */
final class ColorParser {

    private ColorParser() {
    }

    /**
     * "#rrggbb", "#aarrggbb" or a colour name; throws IllegalArgumentException otherwise.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
