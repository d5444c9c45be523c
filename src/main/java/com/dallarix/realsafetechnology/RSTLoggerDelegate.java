/*
 * Gets the emergency alert statuses and the failed request messages, on the main thread.
 */
package com.dallarix.realsafetechnology;

public interface RSTLoggerDelegate {
    void realSafe(RealsafeTechnology technology, String message);
}
