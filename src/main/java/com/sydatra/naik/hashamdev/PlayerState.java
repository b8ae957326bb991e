package com.sydatra.naik.hashamdev;

/**
 * What the player is doing; the names travel in broadcasts and are read back with valueOf.
 */
public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}
