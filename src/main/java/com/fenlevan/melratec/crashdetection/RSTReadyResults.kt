package com.fenlevan.melratec.crashdetection

/**
 * The answer of RSTCrashDetection.isReady.
 */
enum class RSTReadyResults {
    SUCCESS,
    NO_SUBSCRIPTION,
    NO_MEDICAL_DATA
}
