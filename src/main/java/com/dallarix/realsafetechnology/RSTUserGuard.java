package com.dallarix.realsafetechnology;

/**
 * Steps of the countdown that follows a detected crash: activated when it starts, waiting on each
 * second left, end when it runs out and the emergency alert is sent.
 */
public enum RSTUserGuard {
    activated,
    waiting,
    end
}
