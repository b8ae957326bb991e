package com.sydatra.naik.hashamdev;

/**
 * The kind of player a screen asks for.
 */
public enum PlayerType {
    STREAM
}
