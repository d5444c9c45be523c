/*
 * Gets each emergency alert's outcome on the main thread; error is null only on success.
 */
package com.dallarix.realsafetechnology;

public interface RSTEmergencyAlertDelegate {
    void realSafe(RealsafeTechnology technology, boolean success, Error error);
}
