package com.sydatra.naik.hashamdev;

/**
 * Told before a chosen activity is recorded; returning true takes over the choice, so nothing is
 * recorded or started.
 */
interface ChooseActivityListener {
    boolean onChooseActivity();
}
