/*
 * Sent through the state observer; emergency comes when a countdown reaches zero.
 */
package com.dallarix.realsafetechnology;

public enum RSTState {
    idle,
    monitoring,
    userGuard,
    emergency
}
