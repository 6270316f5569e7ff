/*
 * Callbacks from the counters list, each given the tapped row's position.
 */
package com.valnerix.ui.counters;

public interface OnCounterMytishiClickListener {
    void selectCounter(int position);

    void addCount(int position);
}
