package com.sydatra.naik.hashamdev;

/**
 * The order tracks are played in.
 */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
