/*
 * Single-method callback that hands over a bill link string when a PDF is to be opened.
 */
package com.valnerix.ui.statement;

public interface OnPdfClickListener {
    void onPdfOpened(String billLink);
}
