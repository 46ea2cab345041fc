/*
 * Receives the integer accepted by DlgInputValue's OK button.
 */
package com.garriren.dlg;

public interface MyCallbackFunc {
	public void my_func(int result);
}
