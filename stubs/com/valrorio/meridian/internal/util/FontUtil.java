/*
 * Stands in for the indoor-maps SDK's font helper (com.valrorio.meridian.internal.util.FontUtil):
 * the SDK's regular and bold typefaces (the system ones here) and text set in a typeface.
 */
package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

public final class FontUtil {

    private FontUtil() {
    }

    public static Typeface getFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldFont(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    /** The text with the typeface's style applied over its whole length. */
    public static CharSequence typeface(Typeface typeface, CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        int style = typeface == null ? Typeface.NORMAL : typeface.getStyle();
        if (style != Typeface.NORMAL) {
            spannable.setSpan(new StyleSpan(style), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
