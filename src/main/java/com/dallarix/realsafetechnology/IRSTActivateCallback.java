/*
 * Receives activate's single result; an empty or missing phone number is answered before any
 * request is made.
 */
package com.dallarix.realsafetechnology;

public interface IRSTActivateCallback {
    void onActivation(RSTActivationState state);
}
