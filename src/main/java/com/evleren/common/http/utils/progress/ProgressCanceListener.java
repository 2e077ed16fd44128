/*
 * Single-method callback for reacting when a progress operation is cancelled.
 */
package com.evleren.common.http.utils.progress;

public interface ProgressCanceListener {
    void onCancelProgress();
}
