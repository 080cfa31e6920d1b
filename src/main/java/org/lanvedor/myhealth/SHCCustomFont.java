/*
 * Maps font names to asset files and caches each Typeface after its first successful load, so
 * later calls for the same name return the same object. All cache access goes through the
 * synchronized fromString, which trims and lower-cases the name first. Unknown names and fonts
 * that fail to load fall back to Typeface.DEFAULT and are not cached, so a font that fails is
 * tried again on each call.
 */
package org.lanvedor.myhealth;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts, read from assets/fonts and kept once loaded. Names are the ones layouts and code
 * use ("sanspro_regular", "sanspro_semibold", ...).
 */
public class SHCCustomFont {
    private static final String TAG = "SHCCustomFont";
    private static final String SYMBOL_FONT = "symbol";

    private static final Map<String, String> FONT_FILES = new HashMap<>();
    static {
        FONT_FILES.put("sanspro_regular", "fonts/SourceSansPro-Regular.ttf");
        FONT_FILES.put("sanspro_semibold", "fonts/SourceSansPro-Semibold.ttf");
        FONT_FILES.put("sanspro_bold", "fonts/SourceSansPro-Bold.ttf");
        FONT_FILES.put("sanspro_italic", "fonts/SourceSansPro-Italic.ttf");
        FONT_FILES.put("sanspro_lightitalic", "fonts/SourceSansPro-LightItalic.ttf");
        FONT_FILES.put("yellowtail_regular", "fonts/Yellowtail-Regular.ttf");
        FONT_FILES.put(SYMBOL_FONT, "fonts/Symbol.ttf");
    }

    /**
     * Loaded typefaces by normalized name. It is read and written only inside fromString, under
     * the class lock.
     */
    private static final Map<String, Typeface> sLoaded = new HashMap<>();

    private SHCCustomFont() {
    }

    /**
     * The typeface for a font name, ignoring case. An unknown name, or a font file that can't be
     * read, gives the system default typeface.
     */
    public static synchronized Typeface fromString(String fontName, Context context) {
        // A null name becomes a key that has no file entry, so it gets the default typeface.
        String key = fontName == null ? "" : fontName.trim().toLowerCase();
        Typeface typeface = sLoaded.get(key);
        if (typeface != null) {
            return typeface;
        }
        String file = FONT_FILES.get(key);
        if (file == null) {
            Log.w(TAG, "Unknown font " + fontName);
            return Typeface.DEFAULT;
        }
        try {
            // The assets always come from the application context, whichever context the caller
            // passes.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), file);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot load font " + file, e);
            return Typeface.DEFAULT;
        }
        sLoaded.put(key, typeface);
        return typeface;
    }

    /**
     * Loads the symbol font ahead of its first use, so that screens drawing symbols don't wait for
     * it.
     */
    public static void loadSymbolFont(Context context) {
        // The returned typeface is discarded; only the cache entry it leaves is wanted.
        fromString(SYMBOL_FONT, context);
    }
}
