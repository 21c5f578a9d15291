/*
 * Implementers get onPressBackTwice only; the interface declares nothing else.
 */
package com.zendevan;

public interface PressBackTwiceCallback {
    void onPressBackTwice();
}
