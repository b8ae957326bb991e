package com.sydatra.naik.hashamdev;

/**
 * How a built playlist is loaded.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
