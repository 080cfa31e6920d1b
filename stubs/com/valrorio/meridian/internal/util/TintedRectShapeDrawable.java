/*
 * Stands in for the indoor-maps SDK's TintedRectShapeDrawable
 * (com.valrorio.meridian.internal.util): a filled rounded rectangle of one colour.
 */
package com.valrorio.meridian.internal.util;

import android.graphics.drawable.GradientDrawable;

public class TintedRectShapeDrawable extends GradientDrawable {

    /**
     * @param cornerRadius corner radius in pixels
     * @param padding      inner padding in pixels
     */
    public TintedRectShapeDrawable(int color, int cornerRadius, int padding) {
        setShape(RECTANGLE);
        setColor(color);
        setCornerRadius(cornerRadius);
        setPadding(padding, padding, padding, padding);
    }
}
