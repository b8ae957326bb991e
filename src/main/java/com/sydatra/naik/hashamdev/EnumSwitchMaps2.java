/*
 * Builds, once at class load, tables that map each enum constant's ordinal to a small case number
 * starting at 1, so switches can work on plain ints. Any constant not listed keeps the default 0.
 */
package com.sydatra.naik.hashamdev;

// Ordinal lookup tables for switches over these enums.
final class EnumSwitchMaps2 {
    /**
     * Each table is sized from values(), so every ordinal of its enum is a valid index.
     */
    static final int[] shuffleMode = new int[PlaylistMode.values().length];
    static final int[] playlistError;
    static final int[] playerState;
    static final int[] repeatMode;

    static {
        // Each store sits in its own try, so if a constant is missing at run time
        // (NoSuchFieldError), only that entry stays 0 and the rest still fill.
        try {
            shuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            shuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex2) {
        }
        playlistError = new int[PlaylistStatus.values().length];
        try {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex3) {
        }
        try {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex4) {
        }
        try {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex5) {
        }
        // PlayerState numbers are Preparing 1, Stopped 2, Playing 3 and Paused 4, whatever the
        // constants' ordinals. For example, Paused gives 4 even if it is declared first.
        playerState = new int[PlayerState.values().length];
        try {
            playerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex6) {
        }
        try {
            playerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex7) {
        }
        try {
            playerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex8) {
        }
        try {
            playerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex9) {
        }
        // RepeatMode numbers are OFF 1, ONE_TRACK 2 and ALL_TRACKS 3.
        repeatMode = new int[RepeatMode.values().length];
        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex10) {
        }
        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex11) {
        }
        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex12) {
        }
    }
}
