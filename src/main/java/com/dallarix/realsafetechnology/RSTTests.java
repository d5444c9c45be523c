package com.dallarix.realsafetechnology;

/**
 * Exercises the alert chain without a crash; every alert sent from here is flagged as a test.
 */
public final class RSTTests {
    private RSTTests() {
    }

    public static void sendCrashAlertTest(RealsafeTechnology technology) {
        technology.get(AlertService.class).sendAlert(true);
    }

    public static void userGuardTest(RealsafeTechnology technology, int seconds) {
        technology.startUserGuard(seconds, true);
    }
}
