package com.sydatra.naik.hashamdev;

/**
 * Told on the main thread when a {@link DeleteFileTask} has finished.
 */
interface FileDeletedListener {
    void removeFile(boolean success, String file);
}
