/*
 * Stands in for the indoor-maps SDK's colour helper (com.valrorio.meridian.internal.util.ColorUtil):
 * tints a view's background or an image view.
 */
package com.valrorio.meridian.internal.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class ColorUtil {

    private ColorUtil() {
    }

    public static void tintBackground(View view, int color) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    /** @param alpha 0-255, replaces the colour's own alpha */
    public static void tintBackground(View view, int color, int alpha) {
        tintBackground(view, Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public static void tintImageView(ImageView view, int color) {
        if (view != null) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
