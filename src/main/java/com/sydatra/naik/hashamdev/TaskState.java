package com.sydatra.naik.hashamdev;

/**
 * The life of a background file task.
 */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
