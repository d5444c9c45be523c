/*
 * Called on every setState, even when the state has not changed.
 */
package com.dallarix.realsafetechnology;

public interface RSTStateObserverDelegate {
    void realSafe(RealsafeTechnology technology, RSTState state);
}
