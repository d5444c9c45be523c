package com.dallarix.realsafetechnology;

public interface RSTUserGuardDelegate {
    /**
     * value is the number of seconds left in the countdown.
     */
    void realSafe(RealsafeTechnology technology, RSTUserGuard guard, int value);
}
