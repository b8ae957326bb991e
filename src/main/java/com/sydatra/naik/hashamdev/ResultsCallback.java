/*
 * Receives a raw list of results and a raw list of errors together in one call.
 */
package com.sydatra.naik.hashamdev;

import java.util.List;

public interface ResultsCallback {
    void onResults(List results, List errors);
}
