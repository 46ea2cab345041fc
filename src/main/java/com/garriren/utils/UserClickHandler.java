/*
 * Callback for a result code and a string; DlgActConfirm sends null.
 */
package com.garriren.utils;

public interface UserClickHandler {
    void onClick(int selectionRes, String mst);
}
