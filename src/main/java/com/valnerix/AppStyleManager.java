/*
 * Tints drawable resources with one color, parsed once from a hex string; each getInstance call
 * builds a new manager bound to the given context.
 */
package com.valnerix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class AppStyleManager {
    private final Context context;
    private final int color;

    private AppStyleManager(Context context, String hex) {
        this.context = context;
        // The hex comes without the leading '#', e.g. "FF5722" or "80FF5722"; text that
        // Color.parseColor rejects throws IllegalArgumentException here.
        color = Color.parseColor("#" + hex);
    }

    public static AppStyleManager getInstance(Context context, String hex) {
        return new AppStyleManager(context, hex);
    }

    public Drawable changeDrawableColor(int resId) {
        // mutate() gives this drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource.
        Drawable d = ContextCompat.getDrawable(context, resId).mutate();
        // SRC_IN keeps the drawable's alpha shape and paints it entirely in the one color.
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }
}
