/*
 * Callback reporting whether the soft keyboard has just opened (true) or closed (false).
 */
package com.valnerix;

public interface OnKeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean isOpen);
}
