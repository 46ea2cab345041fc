/*
 * Callback that receives an integer selection through its single method.
 */
package com.garriren.utils;

public interface PlayListSelectionHandler {
    void function(int selection);
}
