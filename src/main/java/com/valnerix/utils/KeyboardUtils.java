/*
 * Reports soft-keyboard visibility to a listener each time the activity's content view finishes a
 * global layout pass.
 */
package com.valnerix.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.valnerix.OnKeyboardVisibilityListener;

public class KeyboardUtils {
    public static void setKeyboardVisibilityListener(Activity activity, final OnKeyboardVisibilityListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int height = root.getRootView().getHeight();
            // The keyboard counts as shown when more than 15% of the root height lies below the
            // visible frame: height 2000 and bottom 1600 give 400 > 300, so true.
            listener.onKeyboardVisibilityChanged(height - r.bottom > height * 0.15);
        });
    }
}
