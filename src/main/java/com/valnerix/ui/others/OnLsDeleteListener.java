/*
 * Single-method callback that passes the ls string of the row whose delete action was clicked.
 */
package com.valnerix.ui.others;

public interface OnLsDeleteListener {
    void onLsDeleteClicked(String ls);
}
