package com.dallarix.realsafetechnology;

/**
 * In testing mode the emergency alerts are sent flagged as tests and reach no emergency service.
 */
public enum RSTMode {
    live,
    testing
}
