/*
 * One-method callback for reacting when a progress operation is cancelled.
 */
package com.bradedor.net.pension.net.progress;

public interface ProgressCancelListener {
    void onCancelProgress();
}
